/*
 * Shows a refreshable list of BondCmd records fetched from the clinic's web service for the clinic
 * code passed as the "codCli" intent extra, with date range, state and spinner filters plus live
 * text search. onCreate loads the clinic and active user from local DAOs, builds the drawer,
 * presets the dates from the server date and starts the first load. Filter changes, swipe refresh
 * and returns from request codes 1 or 2 go through startBigAffiche, which cancels any running
 * BigAfficheListBCc and starts a new one. Opening settings requires server credentials with admin
 * rights, and logging out deletes the locally stored user.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.BCAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.DemandeDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Authentification;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSService;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ListBCActivity extends AppCompatActivity {

    SearchBox search;
    Drawer result;
    View btnMenu;
    EditText textdatedu,textdateFin;
    BCAdapter bcAdapter;
    TextView txtTitleFilter,txtTitleDepot;
    /**
     * Placeholders until onCreate replaces them with the active user and the clinic from local
     * storage; getMenuDrawer reads both, so it must run after those lookups.
     */
    User user = new User();
    Clinique clinique = new Clinique();
    String codCli="";
    /**
     * The load in flight, or the last one started; null only before the first load. It is kept so
     * that a new load can cancel the previous one.
     */
    BigAfficheListBCc bigAfficheListBCc = null;
    ArrayList<DetailBonCmd> detailbonCmds = new ArrayList<>();
    ArrayList<BondCmd> bonCmds = new ArrayList<>();

    CliniqueDAO cliniqueDAO;
    DemandeDAO demandeDAO;
    UserDAO userDAO ;
    /**
     * Raw server date string from GetFullDate, stored statically so it outlives this instance; it
     * stays empty if the server call fails.
     */
    public static String fulldate="";
    Toolbar toolbar;
    DatePickerDialog datePickerDialog;
    Calendar calendarDD,calendarDF;
    RecyclerView rvBC;
    /**
     * State filter sent to the service: empty for all states, or "NST" or "P", set from the popup
     * filter menu.
     */
    String selectedEtat = "" ;
    Spinner spnFiltre;
    EditText txtUsername = null;
    EditText txtPassword = null;
    public ArrayList<String> listDemandes = new ArrayList<>();

    /**
     * Static flag shared by all instances, set in onCreate from the server configuration code
     * Panier_Pan_Anest: true only when it reads "1", ignoring case.
     */
    public static Boolean isPanier_Pan_Anest = true;

    /**
     * Filled from the local catDep configuration on each resume; each load reads that
     * configuration again itself rather than using this field.
     */
    public String code_depot = "" ;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Spinner filter sent with each load: "1", "2" or "3" for positions 0 to 2, and empty until
     * the spinner reports a selection. Unlike the dates and the state, the load reads this field
     * when it runs, not when it is created.
     */
    String filtre = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_bc);
        OtherFunction.strictMode();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        search = (SearchBox) findViewById(R.id.searchbox);
        btnMenu =   findViewById(R.id.btnMenu);
        txtTitleDepot =   (TextView)findViewById(R.id.txtTitleDepot);
        txtTitleFilter  = (TextView)findViewById(R.id.txtTitleFilter);
        textdatedu = (EditText)findViewById(R.id.textdatedu);
        textdateFin = (EditText)findViewById(R.id.textdateFin);
        rvBC = (RecyclerView)findViewById(R.id.rvBC);
        demandeDAO =  new DemandeDAO(getBaseContext());
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        spnFiltre = (Spinner)findViewById(R.id.spnFiltre);

        setSupportActionBar(toolbar);
        // The toolbar serves as the action bar with its built-in title hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only the search action is handled, yet every item click is reported as consumed.
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_search)
                            openSearch();
                        return true;
                    }
                });

        calendarDD = Calendar.getInstance();
        calendarDF = Calendar.getInstance();
        // Throws if the activity was started without a codCli extra; the value keys the clinic
        // lookup, the logout and every activity this one launches.
        codCli = getIntent().getExtras().get("codCli").toString();

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        clinique = cliniqueDAO.getCliniqueByCodeCli(codCli);

        user = userDAO.getUserActive();
        // Must follow the user and clinic lookups, since the drawer header shows the user name and
        // the clinic name.
        getMenuDrawer(savedInstanceState);

        Log.d("LogPointage", "N");
        // Presets the range to the three days ending at the server date. Any failure here, such as
        // an unreachable server, is only printed, so both date fields stay empty and the first
        // load is sent without dates.
        try{

            DossierSoinWSService.Connection(clinique.getUrlCli());

            fulldate = DossierSoinWSService.GetFullDate();
            Calendar calendar = DateFunction.getDateCalender(DateFunction.getDate(fulldate));
            // Calendar.add rolls across months: a server date on the 2nd becomes the 30th of a
            // preceding 31-day month.
            calendar.add(Calendar.DATE,-3);
            textdatedu.setText(DateFunction.getDateString(calendar));
            textdateFin.setText(DateFunction.getDate(fulldate));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        setupFiltreSpinner();
        if (DossierSoinWSService.findByCode("Panier_Pan_Anest").equalsIgnoreCase("1")){
            isPanier_Pan_Anest = true;
        }
        else{
            isPanier_Pan_Anest = false;
        }

        // First load. The spinner set up above may report its initial selection and start another
        // load, which cancels this one.
        startBigAffiche();

        // Raises the pull distance needed before a refresh fires; a refresh reloads with the
        // current filters.
        swipeRefreshLayout.setDistanceToTriggerSync(300);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startBigAffiche();
            }
        });

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer(v);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failure reading catDep is printed, and code_depot keeps its previous value.
        try {
            code_depot = PanierBlocFunction.getConfigurationByCode(this,"catDep").getValeur();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        try {

            // An empty descDep means the depot title is not configured, so the settings login
            // dialog is shown instead; it shows again on every resume until a value exists.
            Configuration conf = PanierBlocFunction.getConfigurationByCode(this,"descDep");
            if(conf.getValeur()!=null && conf.getValeur().length()>0 ){
                txtTitleDepot.setText(conf.getValeur());
            }
            else {
                showAlerteAuthentification();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            // Resets the drawer highlight to Accueil (identifier 99) and closes the drawer so that
            // returning from another screen shows the home entry; errors are only printed.
            result.setSelection(99L);
            result.closeDrawer();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads when the child screen returns with either OK or cancelled, so changes made there
        // show up; other request codes and result codes are ignored.
        if (requestCode ==1 || requestCode ==2){
            if (resultCode == Activity.RESULT_OK) {
                startBigAffiche();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                startBigAffiche();
            }

        }
    }

    /**
     * Fills the spinner with three fixed choices whose positions map to filtre codes, so the order
     * of this list must match the switch below.
     */
    public void setupFiltreSpinner(){
        List<String> list = new ArrayList<String>();
        list.add("BC Avec Réservation");
        list.add("BC Libre");
        list.add("Tous");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFiltre.setAdapter(dataAdapter);
        spnFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // For example, position 1 (BC Libre) gives "2". An unknown position leaves filtre
                // unchanged but still reloads.
                switch (i){
                    case 0 :  filtre = "1";break;
                    case 1 :  filtre = "2";break;
                    case 2 :  filtre = "3";break;
                }


                startBigAffiche();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * An AsyncTask instance can execute only once, so each reload builds a new task. Any
     * exception, including one thrown while the task's fields are initialised, is printed and no
     * new load starts.
     */
    public void startBigAffiche(){
        try{
            if(bigAfficheListBCc != null){
                cancelBigAffiche();
            }
            bigAfficheListBCc  = new BigAfficheListBCc();
            bigAfficheListBCc.execute();
        }
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * cancel(true) keeps the old task's onPostExecute from running, so it will not rebind the list
     * after the newer task has started.
     */
    public void cancelBigAffiche(){
        try{bigAfficheListBCc.cancel(true);}
        catch (Exception ex){ex.printStackTrace();}
    }

    public void openDrawer(final View view){
        result.openDrawer();
    }

    /**
     * Builds the navigation drawer with a header showing the active user's name and the clinic
     * name. Items are told apart by identifier: 99 is home, 0 opens the settings login dialog and
     * 1 logs out. Passing savedInstanceState lets the library restore the drawer state after
     * recreation.
     */
    public void getMenuDrawer(Bundle savedInstanceState){
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.bg_drawer)
                .withTextColor(Color.parseColor("#FFFFFF"))
                .addProfiles(
                        new ProfileDrawerItem().withName(user.getUserName()).withIcon(this.getResources().getDrawable(R.drawable.user_img_profile))
                                .withEmail(clinique.getNomCli())

                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {

                        // Returning false leaves profile changes to the library; only one profile
                        // is added.
                        return false;
                    }
                })
                .build();

        result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withFullscreen(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Accueil").
                                withIcon(FontAwesome.Icon.faw_home).withIdentifier(99),
                        new PrimaryDrawerItem().withName("Paramétrage").
                                withIcon(FontAwesome.Icon.faw_cog).withIdentifier(0) ,
                        new PrimaryDrawerItem().withName("Déconnexion").
                                withIcon(FontAwesome.Icon.faw_sign_out_alt).withIdentifier(1)
                )

                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifier 99 and any other item fall through to false, so the click is
                        // not reported as consumed.
                        switch ((int)drawerItem.getIdentifier()){
                            case 0 :
                                showAlerteAuthentification();
                                return true;
                                case 1 :
                                    // Logout removes the stored user for this clinic before
                                    // opening the login screen with the same clinic code; finish
                                    // takes this screen off the back stack.
                                    userDAO.deleteUserByCodeCli(codCli);
                                    Intent intent = new Intent(ListBCActivity.this,LoginActivity.class);
                                    intent.putExtra("codCli",codCli);
                                    startActivity(intent);
                                    finish();
                                    return true;

                        }
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

    }

    /**
     * Shows the state filter popup. Items are matched by their exact title text, so titles in the
     * menu resource must equal the three cases below, and each match sets selectedEtat and
     * reloads.
     */
    public void getMenuFilter(View view){
        try{
            PopupMenu popup = new PopupMenu(ListBCActivity.this, view);

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.filter_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The label is set first, so a title matching no case is still shown but
                    // triggers no reload.
                    txtTitleFilter.setText(item.getTitle());
                    switch (item.getTitle().toString()){
                        case "Tous" :
                            txtTitleFilter.setText("Tous");
                            selectedEtat = "";
                            startBigAffiche();
                            break;
                        case "Non Préparées" :
                            txtTitleFilter.setText("Non Préparées");
                            selectedEtat = "NST";
                            startBigAffiche();
                            break;
                        case "Préparées" :
                            txtTitleFilter.setText("Préparées");
                            selectedEtat = "P";
                            startBigAffiche();
                            break;
                    }

                    return false;
                }
            });

            popup.show();

        }
        catch (Exception ex){
            MessageLog.CatchMessage( new Exception().getStackTrace(),ex);
        }
    }

    /**
     * Opens a date picker for the start date, preset from calendarDD. calendarDD begins at the
     * device's current date rather than the server date written into the field in onCreate, and it
     * changes only when a date is picked.
     */
    public void getDateDu(final View view){

        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it is passed straight
                        // through; getDateString adds one when formatting.
                        calendarDD.set(year, monthOfYear, dayOfMonth);
                        textdatedu.setText(getDateString(calendarDD));
                        startBigAffiche();
                    }
                },
                calendarDD.get(Calendar.YEAR),
                calendarDD.get(Calendar.MONTH),
                calendarDD.get(Calendar.DAY_OF_MONTH)
        );
        // The cancel button is relabelled Vider. Cancelling clears the start date, so the reload
        // is sent with an empty start date.
        datePickerDialog.setCancelText("Vider");
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                textdatedu.setText("");
                startBigAffiche();
            }
        });
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");


    }

    /**
     * Same flow as getDateDu for the end date, using calendarDF.
     */
    public void getDateFin(View view){

        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        calendarDF.set(year, monthOfYear, dayOfMonth);
                        textdateFin.setText(getDateString(calendarDF));
                        startBigAffiche();
                    }
                },
                calendarDF.get(Calendar.YEAR),
                calendarDF.get(Calendar.MONTH),
                calendarDF.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setCancelText("Vider");
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                textdateFin .setText("");
                startBigAffiche();

            }
        });
        datePickerDialog.setThemeDark(false);
        // The end date cannot precede the start date shown in its field; with none shown there is no
        // minimum.
        if (textdatedu.getText().length() > 0) {
            datePickerDialog.setMinDate(DateFunction.getDateCalender(textdatedu.getText().toString()));
        }
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");


    }

    /**
     * Formats as day/month/year with each part padded to at least two digits; Calendar.MONTH is
     * zero-based, hence the +1. For day 5 and MONTH 2 the result starts with 05/03/, and a
     * four-digit year is printed in full. On error the result is an empty string.
     */
    public static String getDateString(Calendar calendar){
        String dateStr = "";
        try{

            DecimalFormat formatter = new DecimalFormat( "00" );
            dateStr = formatter.format(calendar.get(Calendar.DAY_OF_MONTH))           + "/" +
                    formatter.format(calendar.get(Calendar.MONTH) + 1)      + "/" +
                    formatter.format(calendar.get(Calendar.YEAR));
        }
        catch (Exception ex){
            MessageLog.CatchMessage( new Exception().getStackTrace(),ex);
        }
        return  dateStr;
    }

    /**
     * Reveals the search box from the toolbar's search action and wires its callbacks; only
     * opening, closing and term changes have any effect.
     */
    public void openSearch() {
        search.revealFromMenuItem(R.id.action_search, this);
        search.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                //Hamburger has been clicked
            }

        });
        search.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
                // Fades the toolbar from the primary colour to white over 500 ms; ArgbEvaluator
                // blends each colour channel, so the frames in between are true mixes of the two
                // colours.
                ArgbEvaluator evaluator = new ArgbEvaluator();
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setIntValues(getResources().getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF"));
                valueAnimator.setEvaluator(evaluator);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int color = (Integer) valueAnimator.getAnimatedValue();
                        toolbar.setBackgroundColor(color);
                    }
                });

                valueAnimator.start();
            }

            @Override
            public void onSearchClosed() {
                // Restores the primary colour directly, since the opening animation leaves the
                // toolbar white.
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeSearch();
            }

            // Filters the current list on each term change, lower-casing the term with the device
            // locale.
            @Override
            public void onSearchTermChanged(String s) {
                //React to the search term changing
                rechercheString(s.toLowerCase(Locale.getDefault()));
            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onResultClick(SearchResult searchResult) {
            }

            @Override
            public void onSearch(String s) {

            }

        });
    }


    /**
     * Login dialog that guards the settings screen. autoDismiss(false) keeps it open after a
     * button press, so a wrong password or a refused user shows an alert and leaves the dialog up
     * for another try; only a successful admin login or Annuler closes it.
     */
    public void showAlerteAuthentification(){


        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Configuration : ")

                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK")
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_login, true)

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        // Authenticates against the address from clinique.getUrlServer(user), not
                        // the getUrlCli address used to load the list.
                        DossierSoinWSService.Connection(clinique.getUrlServer(user));
                        Authentification authentification = DossierSoinWSService.GetAuthentification(txtUsername.getText().toString(),txtPassword.getText().toString());
                        // The account counts as active only when getActif is "1" or "true",
                        // ignoring case; a null flag counts as inactive.
                        if( (authentification.getActif()!= null) && (authentification.getActif().equalsIgnoreCase("1") || authentification.getActif().equalsIgnoreCase("true"))){

                            // Access needs either the admin group or the Administrateur nature; a
                            // user with neither is refused.
                            if( !authentification.getGrp().equalsIgnoreCase("admin") && !authentification.getNatureUserDS().equalsIgnoreCase("Administrateur")){
                                Alerte.getAlerte(ListBCActivity.this,false,"Vous n'êtes pas autorisé !");
                            }
                            else{
                                Intent intent = new Intent(ListBCActivity.this,ParametrageActivity.class);
                                intent.putExtra("codCli",codCli);
                                startActivity(intent);
                                // This screen finishes, so it is no longer on the back stack
                                // behind the settings screen.
                                finish();
                                if (result != null) {
                                    result.closeDrawer();
                                }
                                dialog.dismiss();
                            }
                        }
                        else{
                            Alerte.getAlerte(ListBCActivity.this,false,"Veuillez vérifier votre nom d'utilisateur et mot de passe");
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (result != null) {
                            result.closeDrawer();
                        }
                        dialog.dismiss();
                    }
                })
                .build();




        // The fields are looked up after build and before show, and they are stored because the
        // positive callback reads them only when pressed.
        txtUsername = (EditText)materialDialog.getView().findViewById(R.id.txtUsername);
        txtPassword = (EditText)materialDialog.getView().findViewById(R.id.txtPassword);

        materialDialog.show();

    }

    /**
     * Hides the box with the reverse reveal and clears the toolbar title when no search text is
     * left.
     */
    protected void closeSearch() {
        search.hideCircularly(this);
        if (search.getSearchText().isEmpty()) toolbar.setTitle("");
    }

    /**
     * Filters whichever bcAdapter is bound now. Each load replaces the adapter, and the first one
     * is set by the load started in onCreate. Filtering is asynchronous, and the completion
     * listener does nothing.
     */
    public void rechercheString (String query){
        bcAdapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {

            }
        });

    }


    /**
     * Loads the list in the background. Field initialisers run on the UI thread when
     * startBigAffiche creates the task, so they capture the depot code, the second-pointage
     * setting, both date texts and the state at that moment, and later edits do not affect a load
     * already created.
     */
    private class BigAfficheListBCc extends AsyncTask<Void,Integer,Void> {

        String codDep = PanierBlocFunction.getConfigurationByCode(ListBCActivity.this,"catDep").getValeur();
        Boolean hasDeuxiemePointage = PanierBlocFunction.getConfigurationPointage(ListBCActivity.this);
        String  du =   textdatedu.getText().toString();
        String  au =   textdateFin.getText().toString();
        String  etat =   selectedEtat;


        @Override
        protected void onPreExecute() {
            // Shows the refresh indicator and binds a new adapter over the emptied list, so old
            // rows disappear while the new data loads.
            super.onPreExecute();

            Log.e("selected",selectedEtat);
            swipeRefreshLayout.setRefreshing(true);
            bonCmds.clear();
            bcAdapter = new BCAdapter(bonCmds, ListBCActivity.this, ListBCActivity.this,codCli);
            Context context = getApplicationContext();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            rvBC.setLayoutManager( linearLayoutManager);
            rvBC.setAdapter(bcAdapter);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked only once, before the request starts.
            if (!isCancelled()){
                BlocWSService.Connection(clinique.getUrlCli());
                // The boolean pointage setting is sent as 1 or 0.
                int hasPointage = hasDeuxiemePointage ? 1 : 0 ;
                // Replaces the activity's bonCmds field from the background thread; onPostExecute
                // then binds that list.
                bonCmds = BlocWSService.ListeBondCmd(codDep,du,au,etat,filtre,hasPointage);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Refreshes listDemandes from local storage for this clinic and user, then binds a new
            // adapter to the fetched list and stops the refresh indicator.
            listDemandes = demandeDAO.getAllDemandeByCodCliAndUser(clinique.getCodCli(), user.getUserName());
            bcAdapter = new BCAdapter(bonCmds, ListBCActivity.this, ListBCActivity.this, codCli);
            Context context = getApplicationContext();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            rvBC.setLayoutManager(linearLayoutManager);
            rvBC.setAdapter(bcAdapter);
            swipeRefreshLayout.setRefreshing(false);
        }
    }



}
