/*
 * Lists the purchase orders (BondCmd) of the configured depot from the bloc web service, narrowed
 * by a start/end date, an order-type spinner and a pointage-state popup, and closes their first or
 * second pointage. onCreate reads the clinic code from the intent, loads the clinic and the active
 * user, prefills the dates from the server clock and wires the drawer, spinner, swipe and search.
 * Every filter change, swipe, picker result and returning screen calls startBigAffiche, which
 * cancels any running BigAfficheListBCc and starts a new one; that task snapshots the filters,
 * fetches the list off the main thread and rebinds a fresh BC2PointageAdapter. Closing is
 * two-step: codePin opens a PIN screen under request 6 or 7, and an OK from either makes
 * onActivityResult call cloturer, which acts on the adapter's selected row. The static fields
 * fulldate, codeCli and isPanier_Pan_Anest are written here, and fulldate and isPanier_Pan_Anest
 * are also copied into ListBCActivity's statics.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.BC2PointageAdapter;
import com.ixsalin.clinisys.panierbloc.adapter.DiffPointageAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.DemandeDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.helper.PointageFunction;
import com.ixsalin.clinisys.panierbloc.model.Authentification;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.DiffPointage;
import com.ixsalin.clinisys.panierbloc.model.EtatPointage;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.param.Config;
import com.ixsalin.clinisys.panierbloc.param.EtatPointageConfig;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public  class ListBC2PointageActivity  extends AppCompatActivity {


    //declaration des variables pour la date

    public static String fulldate="";

    /**
     * Pulling it starts a reload; its spinner is switched on in onPreExecute and off in
     * onPostExecute of each load.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * rvBC holds the order list; rvDiffP is bound only inside the difference dialog built by
     * showAlerteDiffPointage.
     */
    RecyclerView rvBC,rvDiffP;
    /**
     * Shared by both date pickers; each call of getDateDu or getDateFin replaces it with a new
     * dialog.
     */
    DatePickerDialog datePickerDialog;
    /**
     * Hold the last dates chosen in each picker and give the picker its opening day; they start at
     * the device clock, not at the server date written into the text fields in onCreate.
     */
    Calendar calendarDD, calendarDF;


    /**
     * txtTitleDepot shows the depot description from configuration; txtTitleFilter shows the
     * chosen pointage state in that state's color.
     */
    TextView  txtTitleDepot,txtTitleFilter;
    SearchBox search;
    View btnMenu;
    /**
     * The load task sends the text of these fields, not the calendars, as its du and au bounds; a
     * field emptied with "Vider" is sent as an empty string.
     */
    EditText textdatedu, textdateFin;
    Toolbar toolbar;
    Spinner spnFiltre;
    /**
     * Set in onCreate from the server code "Panier_Pan_Anest": true only when it equals "1"
     * ignoring case.
     */
    public static  Boolean isPanier_Pan_Anest=true;



    //les objet Dao
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    DemandeDAO demandeDAO;
    /**
     * Replaced by a new adapter at the start and end of each load; cloturer and the search read
     * items and the selected position from whichever adapter is current.
     */
    BC2PointageAdapter bc2PointageAdapter;
    /**
     * Built for each difference dialog over the list passed to showAlerteDiffPointage.
     */
    DiffPointageAdapter diffPointageAdapter;



    //les objets :
    User user=new User();
    /**
     * Replaced in onCreate by the lookup on the intent's clinic code; its URLs choose which web
     * service endpoint each call connects to.
     */
    Clinique clinique=new Clinique();
    /**
     * Both codCli and the static codeCli hold the intent's "codCli" extra; codePin and its PIN
     * screens use codeCli, the drawer and load code use codCli.
     */
    String codCli="";
    public static String codeCli;

    /**
     * Keeps the last started load so startBigAffiche can cancel it before starting another,
     * leaving at most one load whose result reaches the list.
     */
    BigAfficheListBCc bigAfficheListBCc=null;

    //la liste des demandes
    ArrayList<BondCmd> bonCmds=new ArrayList<BondCmd>();

    //variable de chois etat ( pointage)
    String selectedEtat="";

    /**
     * Assigned when the configuration dialog is built and read by its OK button; null until that
     * dialog has been opened once.
     */
    EditText txtUsername=null,txtPassword=null;

    //liste des demandes
    public ArrayList<String> listDemandes= new ArrayList<>() ;
    //code depot
    public String code_depot="";

    //filtre du type de BC
    String filtre="";

    //objet pour la verification de changement PIN
    Authentification authentification=new Authentification();


    //Diff Pointage
    private ArrayList<DiffPointage> diffPointageArrayList=new ArrayList<>();
    //view drawer
    Drawer result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.activity_list_bc_pointage);
        OtherFunction.strictMode();
        //initialisation des objets
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        search = (SearchBox) findViewById(R.id.searchbox);
        btnMenu=findViewById(R.id.btnMenu);
        txtTitleDepot=(TextView) findViewById(R.id.txtTitleDepot);
        txtTitleFilter=(TextView) findViewById(R.id.txtTitleFilter);
        textdatedu = (EditText) findViewById(R.id.textdatedu);
        textdateFin = (EditText) findViewById(R.id.textdateFin);
        rvBC=(RecyclerView) findViewById(R.id.rvBC);
        demandeDAO = new DemandeDAO(getBaseContext());
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        spnFiltre=(Spinner) findViewById(R.id.spnFiltre);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Only action_search opens the search box; any other toolbar item is still reported as
        // handled by returning true.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId()==R.id.action_search){
                    openSearch();
                }
                return true;
            }
        });

        //initialisation du calendrier du depart

        calendarDD = Calendar.getInstance();
        calendarDF = Calendar.getInstance();
        //Recuperation de code client depuis l'intent
        codCli= getIntent().getExtras().get("codCli").toString();
        codeCli= getIntent().getExtras().get("codCli").toString();

        //Instiation des objets DAO
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // recuperation du clinique par code client
        clinique = cliniqueDAO.getCliniqueByCodeCli(codCli);
        //recpuration de l'utilisateur active
        user = userDAO.getUserActive();
        //-Menu drawer
        getMenuDrawer(savedInstanceState);

        Log.d("LogPointage","O");

        // Prefills the range from the server clock: end is the server day, start is three days
        // earlier, with Calendar.add rolling back across a month or year start (day 2 gives the
        // 30th or 31st of the previous month). If the server call fails, both fields stay empty
        // and the first load is sent with no bounds.
        try {
            DossierSoinWSService.Connection(clinique.getUrlCli());
            // The server date is stored both here and in ListBCActivity.fulldate.
            fulldate= ListBCActivity.fulldate= DossierSoinWSService.GetFullDate();
            Calendar calendar = DateFunction.getDateCalender(DateFunction.getDate(fulldate));
            calendar.add(Calendar.DAY_OF_MONTH, -3);
            textdatedu.setText(DateFunction.getDateString(calendar));
            textdateFin.setText(DateFunction.getDate(fulldate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Setting the spinner adapter normally makes the Spinner report its first item once laid
        // out, which sets filtre to "1" and starts a load of its own.
        setupFiltreSpinner();


        // Any value other than "1" (ignoring case) turns the flag off; the result is mirrored into
        // ListBCActivity.
        if (DossierSoinWSService.findByCode("Panier_Pan_Anest").equalsIgnoreCase("1")){
            isPanier_Pan_Anest=ListBCActivity.isPanier_Pan_Anest=true;
        }
        else {
            isPanier_Pan_Anest=ListBCActivity.isPanier_Pan_Anest=false;
        }

        // First load; if the spinner's initial selection also starts one, startBigAffiche cancels
        // this one first.
        startBigAffiche();


        // A pull of 300 pixels is needed before a refresh is triggered.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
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
        getMenuInflater().inflate(R.menu.search_menu, menu);

        return true;
    }



    @Override
    public void onResume() {
        super.onResume();
        try {
            // The depot category is read on each resume so cloturer sends the current value even
            // after the configuration screen changed it.
            code_depot= PanierBlocFunction.getConfigurationByCode(this,"catDep").getValeur();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each step has its own try so a failure in one does not skip the others. An empty depot
        // description means the app is not configured, so the admin login dialog opens to reach
        // the configuration screen.
        try {
            Configuration config= PanierBlocFunction.getConfigurationByCode( this,"descDep");
            if(config.getValeur()!=null && config.getValeur().length()>0)
                txtTitleDepot.setText(config.getValeur());
            else
                showAlerteAuthentification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 99 is the "Accueil" identifier, which the drawer click switch does not handle, so
            // the home entry is highlighted and the drawer closed when returning here.
            result.setSelection(99L);
            result.closeDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 3, 4 and 12 (12 is the change-PIN screen opened from the drawer) reload the
        // list whether the screen returned OK or was cancelled.
        if(requestCode==3 || requestCode==4 || requestCode==12){
            if(resultCode==RESULT_OK){
                startBigAffiche();
            }

            if(resultCode==RESULT_CANCELED){
                startBigAffiche();
            }
        }
        // Requests 6 and 7 are the add-PIN and validate-PIN screens opened by codePin: OK means
        // the PIN passed, so the selected pointage is closed; cancel only reloads. Any other
        // result code does nothing.
        if(requestCode==6 || requestCode==7){
            if(resultCode==RESULT_OK){
                cloturer();
            }

            if(resultCode==RESULT_CANCELED){
                startBigAffiche();
            }


        }

    }

    public void setupFiltreSpinner(){
        // The order of these labels matters: the listener maps position 0, 1, 2 to filtre "1",
        // "2", "3", which the load task sends as the order-type filter.
        final List<String> list = new ArrayList<String>();
        list.add("BC Avec Réservation");
        list.add("BC Libre");
        list.add("Tous");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnFiltre.setAdapter(dataAdapter);
        spnFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    case 0:
                        filtre="1";
                        break;
                    case 1:
                        filtre="2";
                        break;
                    case 2:
                        filtre="3";
                        break;
                }
                // Each selection starts a new load with the new filtre.
                startBigAffiche();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }




//Region Demande
    //fonction de lazyLoading de la list de  bc du pan anes
    public void startBigAffiche(){
        try {
            // Cancelling the previous task stops an older, slower load from rebinding the list
            // after a newer one; a cancelled AsyncTask skips onPostExecute.
            if(bigAfficheListBCc != null){
                cancelBigAffiche();
            }
            // A new task is needed each time because an AsyncTask can be executed only once, and
            // its field initializers capture the filters as they are now.
            bigAfficheListBCc=new BigAfficheListBCc();
            bigAfficheListBCc.execute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelBigAffiche(){
        // Throws when no task has been created yet; the exception is caught and only logged.
        try {
            bigAfficheListBCc.cancel(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



        public void openDrawer(View v) {
        result.openDrawer();
    }


    /**
     * Fonction pour appeller le Menu Drawer
     *
     * @param savedInstanceState
     */
    public void getMenuDrawer(Bundle savedInstanceState) {
        // The drawer header shows the user name as the profile name and the clinic name in the
        // email slot.
        IProfile profile = new ProfileDrawerItem().withName(user.getUserName())
                .withIcon(getResources().getDrawable(R.drawable.user_img_profile))
                .withEmail(clinique.getNomCli());

        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.bg_drawer)
                .withTextColor(Color.parseColor("#FFFFFF"))
                .addProfiles(
                        profile
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        // Returning false lets the header keep its default behaviour on a profile
                        // click.
                        return false;
                    }
                })
                .build();


        //Instation des item de Menu Drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withFullscreen(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Accueil").withIcon(FontAwesome.Icon.faw_home).withIdentifier(99),
                        new PrimaryDrawerItem().withName("Paramétrage").withIcon(FontAwesome.Icon.faw_cog).withIdentifier(0),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.changerPin)).withIcon(FontAwesome.Icon.faw_user_secret).withIdentifier(1),
                        new PrimaryDrawerItem().withName("Déconnexion").withIcon(FontAwesome.Icon.faw_sign_out_alt).withIdentifier(2)


                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()       {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers: 0 opens the admin login dialog, 1 the change-PIN screen
                        // (request 12, which reloads on return), 2 logs out; 99 "Accueil" falls
                        // through to false.
                        switch ((int) drawerItem.getIdentifier()) {

                            case 0:
                                showAlerteAuthentification();

                                return true;

                            case 1:
                                Intent intent = new Intent(ListBC2PointageActivity.this, ChangerPinActivity.class);
                                intent.putExtra("userName", user.getUserName().toString());
                                intent.putExtra("codCli", clinique.getCodCli());
                                startActivityForResult(intent, 12);
                                return true;

                            case 2:
                                // Logout removes the stored user of this clinic before opening the
                                // login screen, then finishes so Back cannot return here.
                                userDAO.deleteUserByCodeCli(codCli);
                                Intent in = new Intent(ListBC2PointageActivity.this, LoginActivity.class);
                                in.putExtra("codCli", codCli);
                                startActivity(in);
                                finish();
                                return true;
                        }

                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    public void getMenuFilterP(final View v){
        try{

            PopupMenu popupMenu = new PopupMenu(this, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.filter_menu_p, popupMenu.getMenu());
            // Item i of filter_menu_p gets the description and color of entry i of the configured
            // state list, so the menu resource must have at least as many items as the list; if
            // not, getItem throws and the exception is logged without showing the popup.
            ArrayList<EtatPointage> listTypePointage=EtatPointageConfig.getListTypePointage( getBaseContext() );

            for (int i=0;i<listTypePointage.size();i++){
                MenuItem item = popupMenu.getMenu().getItem(i);
                SpannableString spanString = new SpannableString(listTypePointage.get(i).getDescription());
                spanString.setSpan(new ForegroundColorSpan(listTypePointage.get(i).getColor()), 0, spanString.length(), 0);
                item.setTitle(spanString);
            }


            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    txtTitleFilter.setText(item.getTitle() );

                    // The click is matched on the title text, so a state description that differs
                    // from these four literals only changes txtTitleFilter and starts no load.
                    switch (item.getTitle().toString()) {

                        case "1er Pointage":

                            txtTitleFilter.setText("1er Pointage");
                            txtTitleFilter.setTextColor( PointageFunction.getColorByEtat(ListBC2PointageActivity.this,EtatPointageConfig.CODE_1ER_POINTAGE) );
                            // "PP", "DP" and "P" are the state codes sent to the service as etat;
                            // "Tous" sends an empty string to request every state.
                            selectedEtat="PP";
                            startBigAffiche();

                            break;

                        case "2éme Pointage":
                            txtTitleFilter.setText("2éme Pointage");
                            txtTitleFilter.setTextColor( PointageFunction.getColorByEtat(ListBC2PointageActivity.this,EtatPointageConfig.CODE_2EME_POINTAGE) );
                            selectedEtat="DP";
                            startBigAffiche();
                            break;

                        case "Préparées":
                            txtTitleFilter.setText("Préparées");
                            txtTitleFilter.setTextColor( PointageFunction.getColorByEtat(ListBC2PointageActivity.this,EtatPointageConfig.CODE_PREPAREES) );
                            selectedEtat="P";
                            startBigAffiche();
                            break;

                        case "Tous":
                            txtTitleFilter.setText("Tous");
                            txtTitleFilter.setTextColor( Color.parseColor("#3693D0") );
                            selectedEtat="";
                            startBigAffiche();
                            break;

                    }
                    // Returning false leaves the click unconsumed, so the popup still closes on
                    // its own.
                    return false;
                }
            });
            popupMenu.show(); //création du popup à partir du layout et l'affichage

        }
        catch (Exception e){
            MessageLog.CatchMessage(new Exception().getStackTrace(),e);
        }
    }

    /**
     * Fonction pour avoir la date de debut                                                         :
     * @param v                                                                                     :
     */
    public void getDateDu(final View v) {

        // The picker opens on calendarDD, so it shows the last picked start date or the device's
        // today, not the prefilled server date.
        ListBC2PointageActivity.this.datePickerDialog = DatePickerDialog.newInstance(

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        ListBC2PointageActivity.this.calendarDD.set(year, monthOfYear, dayOfMonth);
                        textdatedu.setText(ListBC2PointageActivity.getDateString(ListBC2PointageActivity.this.calendarDD));
                        startBigAffiche();
                    }
                },
                calendarDD.get(Calendar.YEAR),
                calendarDD.get(Calendar.MONTH),
                calendarDD.get(Calendar.DAY_OF_MONTH)
        );

        // The cancel button is relabelled "Vider": cancelling clears the start field and reloads
        // without a lower bound, while calendarDD keeps its last value.
        ListBC2PointageActivity.this.datePickerDialog.setCancelText("Vider");

        ListBC2PointageActivity.this.datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                textdatedu.setText("");
                startBigAffiche();

            }
        });

        ListBC2PointageActivity.this.datePickerDialog.setThemeDark(false);
        ListBC2PointageActivity.this.datePickerDialog.showYearPickerFirst(false);
        ListBC2PointageActivity.this.datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        ListBC2PointageActivity.this.datePickerDialog.setTitle("Choisir Date");
        ListBC2PointageActivity.this.datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }


    /**
     * Fonction pour avoir la date de fin                                                           :
     * @param v                                                                                     :
     */
    public void getDateFin(final View v) {

        // Same flow as getDateDu but for the end bound and calendarDF.
        datePickerDialog = DatePickerDialog.newInstance(

                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        ListBC2PointageActivity.this.calendarDF.set(year, monthOfYear, dayOfMonth);
                        ListBC2PointageActivity.this.textdateFin.setText(ListBC2PointageActivity.getDateString(ListBC2PointageActivity.this.calendarDF));
                        startBigAffiche();
                    }
                },
                calendarDF.get(Calendar.YEAR),
                calendarDF.get(Calendar.MONTH),
                calendarDF.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setCancelText("Vider");
        //Listener  de vider dans la date picker
        ListBC2PointageActivity.this.datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the end field reloads without an upper bound.
                textdateFin.setText("");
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
     * Fonction pour parser une date du calendar vers string
     * @param calendar                                                                              :
     * @return                                                                                      :
     */
    public static String getDateString(Calendar calendar) {
        // Builds "dd/MM/yyyy": day and month are padded to two digits and the month gets +1
        // because Calendar months start at 0, so day 5 of month index 2 gives "05/03/"; "00" only
        // sets a minimum width, so a four-digit year keeps all four digits. On an exception the
        // empty string is returned.
        String date = "";
        try {

            NumberFormat formatter = new DecimalFormat("00");
            date = "" + formatter.format(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + formatter.format(calendar.get(Calendar.MONTH) + 1) + "/" + formatter.format(calendar.get(Calendar.YEAR));
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(),e);

        }
        return date;
    }

    public void openSearch() {
        // The search box expands from the toolbar's search item.
        search.revealFromMenuItem(R.id.action_search, this);
        search.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {

            }

        });
        search.setSearchListener(new SearchBox.SearchListener() {



            @Override
            public void onSearchOpened() {
                //Use this to tint the screen

                final ArgbEvaluator evaluator = new ArgbEvaluator();
                // Fades the toolbar from the primary color to white over 500 ms while the search
                // box is open; onSearchClosed sets the primary color back.
                ValueAnimator viewAnimator = new ValueAnimator();
                viewAnimator.setIntValues(getResources().getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF"));
                viewAnimator.setEvaluator(evaluator);
                viewAnimator.setDuration(500);

                viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int color = (Integer) animator.getAnimatedValue();
                        toolbar.setBackgroundColor(color);


                    }
                });
                viewAnimator.start();
            }

            @Override
            public void onSearchClosed() {
                //Use this to un-tint the screen

                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeSearch();

            }

            @Override
            public void onSearchTermChanged(String term) {

                // Each keystroke filters the current adapter with the lowercased term, using the
                // device locale for the lowercasing.
                rechercheString(term.toLowerCase(Locale.getDefault()));


            }

            @Override
            public void onSearch(String searchTerm) {

            }

            @Override
            public void onResultClick(SearchResult result) {
            }

            @Override
            public void onSearchCleared() {

            }

        });
    }

    public void showAlerteAuthentification(){
        // Admin gate to the configuration screen. autoDismiss(false) keeps the dialog open after a
        // wrong login so the user can retry; only a successful admin login or Annuler dismisses
        // it.
        MaterialDialog alerteDialog = new MaterialDialog.Builder(this)
                .title("Configuration : ")
                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK")
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_login, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                       // --------------- add test if authent OK & is Admin --------------------//
                        DossierSoinWSService.Connection(clinique.getUrlServer(user));
                        Authentification authent = DossierSoinWSService.GetAuthentification(txtUsername.getText().toString(),txtPassword.getText().toString());
                        // The account counts as active when getActif is "1" or "true" ignoring
                        // case; a null value goes to the credentials message.
                        if (authent.getActif()!=null && (authent.getActif().equalsIgnoreCase("1") || authent.getActif().equalsIgnoreCase("true"))) {
                            // Admin rights come from either the group "admin" or the user nature
                            // "Administrateur".
                            if (authent.getGrp().equalsIgnoreCase("admin") || authent.getNatureUserDS().equalsIgnoreCase("Administrateur")) {
                                Intent intent = new Intent(ListBC2PointageActivity.this, ParametrageActivity.class);
                                intent.putExtra("codCli", codCli);
                                startActivity(intent);
                                // This activity finishes when the configuration screen opens, so
                                // coming back from it starts a new instance.
                                finish();
                                if (result != null) {
                                    result.closeDrawer();
                                }
                                dialog.dismiss();
                            } else {
                                Alerte.getAlerte(ListBC2PointageActivity.this, false, "Vous n'êtes pas autorisé !");
                            }
                        } else
                            Alerte.getAlerte(ListBC2PointageActivity.this,false,"Veuillez vérifier votre nom d'utilisateur et mot de passe");

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (result != null) {
                            result.closeDrawer();
                        }
                        dialog.dismiss();
                    }
                })
                .build();
        // The fields are looked up after build() because the custom view exists only then, and the
        // OK handler reads them when clicked.
        txtUsername = (EditText) alerteDialog.getView().findViewById(R.id.txtUsername);
        txtPassword = (EditText) alerteDialog.getView().findViewById(R.id.txtPassword);
        alerteDialog.show();
    }



    public void showAlerteDiffPointage( ArrayList<DiffPointage>  diffPointageArrayList,final String numbon,final String userName, final String codeDepot) {

        // Shows the items that differ between the two pointages of an order and lets the user
        // close the second pointage anyway. cancelable(false) means only the two buttons close it.
        MaterialDialog alerteDialog = new MaterialDialog.Builder(this)
                .title("Différence entre les deux pointages : ")
                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("Cloturer")
                .cancelable(false)
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_diff_pointage, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The service returns the string "true" on success and otherwise a message
                        // that is shown as-is; the dialog is dismissed in both cases.
                        String resultat= BlocWSService.ClotureDeuxiemePointage(numbon,userName,codeDepot);
                        if(resultat.equalsIgnoreCase("true")) {
                            Alerte.getAlerte(ListBC2PointageActivity.this, true, "L'action effectuée avec succès");
                            startBigAffiche();
                        }
                        else
                            Alerte.getAlerte(ListBC2PointageActivity.this,false,resultat);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (result != null) {
                            result.closeDrawer();
                        }
                        dialog.dismiss();
                    }
                })
                .build();
        rvDiffP = (RecyclerView) alerteDialog.getView().findViewById(R.id.rvDiffP);
        diffPointageAdapter = new DiffPointageAdapter(diffPointageArrayList, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        rvDiffP.setLayoutManager( mLayoutManager );
        rvDiffP.setAdapter(diffPointageAdapter);
        // Shrinks the dialog window to its content rather than the default width.
        alerteDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alerteDialog.show();
    }


    protected void closeSearch() {

        search.hideCircularly(this);

        // When nothing was typed, the toolbar title is cleared as well.
        if (search.getSearchText().isEmpty()) toolbar.setTitle("");

    }
    /**
     * Class BigafficheListBC pour l'affichage de la liste des bc
     */
    private class BigAfficheListBCc extends AsyncTask<Void, Integer, Void> {

        /**
         * Field initializers run when the task is created on the main thread, so the depot code,
         * second-pointage setting, dates and state are captured at that moment; filtre is not
         * captured and is read in the background when the request is made.
         */
        String codDep= PanierBlocFunction.getConfigurationByCode( ListBC2PointageActivity.this,"catDep").getValeur();
        Boolean hasDeuxiemePointage=PanierBlocFunction.getConfigurationPointage(ListBC2PointageActivity.this);
        String du=textdatedu.getText().toString();
        String au=textdateFin.getText().toString();
        String etat=selectedEtat;

        /**
         * The list is emptied and an empty adapter bound before fetching, so old rows disappear
         * and the refresh spinner shows while the request runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("selected",ListBC2PointageActivity.this.selectedEtat);
            swipeRefreshLayout.setRefreshing(true);
            bonCmds.clear();
            bc2PointageAdapter =new BC2PointageAdapter(bonCmds,ListBC2PointageActivity.this,ListBC2PointageActivity.this,codCli);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvBC.setLayoutManager(mLayoutManager);
            rvBC.setAdapter(bc2PointageAdapter);
        }
        protected Void doInBackground(Void... arg0)
        {
            // A task cancelled before it starts skips the request.
            if (!this.isCancelled()) {
                //Connection au webService
                BlocWSService.Connection(clinique.getUrlCli());
                // The second-pointage setting is sent as 1 when enabled and 0 otherwise.
                int deuxiemePointage=0;
                if(hasDeuxiemePointage){
                    deuxiemePointage=1;
                }
                // Replaces the bonCmds field with the service's new list; the adapter bound in
                // onPreExecute still holds the old, cleared list.
                bonCmds = BlocWSService.ListeBondCmd(codDep,du,au,etat,filtre,deuxiemePointage);
                Log.d("aaaaaa","\ncodeDEp : "+codDep+"\ndu : "+du+"\nau : "+au+"\netat : "+etat+"\nfiltre : "+filtre+"\nhasP : "+deuxiemePointage);

                }
           return null;
        }
        protected void onPostExecute(Void result) {
            //avoir la liste des demande de paniers dans une arraylist
            listDemandes =demandeDAO.getAllDemandeByCodCliAndUser(clinique.getCodCli(), user.getUserName());

            Log.d("loggloog",bonCmds.toString());
            // A new adapter over the new list, so any search filter typed before is not applied to
            // it.
            bc2PointageAdapter =new BC2PointageAdapter(bonCmds,ListBC2PointageActivity.this,ListBC2PointageActivity.this,codCli);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvBC.setLayoutManager(mLayoutManager);
            rvBC.setAdapter(bc2PointageAdapter);
            swipeRefreshLayout.setRefreshing(false);

        }

    }

    public void  rechercheString(String query){
    // Filtering runs asynchronously through the adapter's Filter; nothing is done when it
    // completes.
    bc2PointageAdapter.getFilter().filter(query, new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int i) {

        }
    });
    }

    public  void codePin(){
        // Seconds, to compare with getDateBlockage plus TEMPS_BLOCAGE, which the code treats as
        // seconds.
        Long currentTime = System.currentTimeMillis()/1000;
        user =userDAO.getUserByCodeCli(codeCli);
        // This is computed from the user just reloaded. The sum is multiplied by 1000 because
        // getDatePin gets milliseconds.
        String date =DateFunction.getDatePin((user.getDateBlockage() + Config.TEMPS_BLOCAGE)*1000);

        // Continues unless the user is blocked and the block has not expired. With a block stored
        // at 1000 and a block time of 300, a call at 1200 shows the "bloqué" toast, while a call
        // at 1300 continues because 1300 is not greater than 1300, and the flag is then cleared
        // and saved.
        if(!(   (user.getBlocked()) && ((user.getDateBlockage() + Config.TEMPS_BLOCAGE) > currentTime)))
        {
            user.setBlocked(false);
            userDAO.updateUser(user);
            DossierSoinWSService.Connection(clinique.getUrlServer(user));
            // Re-authenticates with the stored credentials; a null user name in the reply is
            // treated as a failed connection, which removes the stored user of this clinic.
            authentification =DossierSoinWSService.GetAuthentification(user.getUserName(), user.getPassWord());
            if(authentification.getUserName()!=null)
            {
                // After removing the literal "anyType{}", an empty PIN means none is set yet, so
                // the add-PIN screen opens under request 6; otherwise the validate-PIN screen
                // opens under request 7 with the expected PIN. Both results return through
                // onActivityResult.
                if((authentification.getCodePin().replace("anyType{}", "")).equalsIgnoreCase(""))
                {
                    Intent intent = new Intent(this, AjoutPinActivity.class);
                    intent.putExtra("userName", user.getUserName());
                    intent.putExtra("codCli",codeCli);
                    startActivityForResult(intent,6);
                }else
                {
                    Intent intent = new Intent(this, ValidationPinActivity.class);
                    intent.putExtra("codCli", codeCli);
                    intent.putExtra("userName", user.getUserName());
                    intent.putExtra("codePin",authentification.getCodePin());
                    startActivityForResult(intent,7);
                }
            }else
            {
                userDAO.deleteUserByCodeCli(codeCli);
                Toast.makeText(this, "Merci de vérifier votre connexion !", Toast.LENGTH_LONG).show();
            }
        }else
        {
            Toast.makeText(this, "Vous êtes bloqué jusqu'à "+date, Toast.LENGTH_LONG).show();
        }
    }


    /**        *
    cloturer le premier pointage ou le deuxieme
     */
    public void cloturer(){
        // The position comes from the adapter, so it indexes the adapter's displayed list, which a
        // search may have filtered.
        ArrayList<BondCmd> bonCmds = bc2PointageAdapter.getItems();
        // Logged so the chosen index can be checked.
        Integer pos= bc2PointageAdapter.getPosition();
        Log.d("posLog",pos.toString());

        // "PP" closes the first pointage directly with the depot category read in onResume; the
        // service returns "true" on success and otherwise a message that is shown.
        if(bonCmds.get(pos).getSatisf().equalsIgnoreCase("PP")){
            String resultat=BlocWSService.CloturePremierPointage(bonCmds.get(pos).getNumbon(),user.getUserName(),code_depot);
            if(resultat.equalsIgnoreCase("true")) {
                Alerte.getAlerte(ListBC2PointageActivity.this, true, "L'action effectuée avec succès");
                startBigAffiche();
            }
            else
                Alerte.getAlerte(ListBC2PointageActivity.this,false,resultat);
        }
        else if(bonCmds.get(pos).getSatisf().equalsIgnoreCase("DP")){

            // For "DP" the differences between the two pointages are fetched first: none closes
            // the second pointage at once, otherwise the difference dialog lets the user confirm.
            // Any other state does nothing.
            diffPointageArrayList=BlocWSService.GetDiffPointage(bonCmds.get(pos).getNumbon());
            Log.d("diffPointageArrayList",diffPointageArrayList.toString());
            if(diffPointageArrayList.size()==0) {
                String resultat = BlocWSService.ClotureDeuxiemePointage(bonCmds.get(pos).getNumbon(), user.getUserName(), code_depot);
                if (resultat.equalsIgnoreCase("true")) {
                    Alerte.getAlerte(ListBC2PointageActivity.this, true, "L'action effectuée avec succès");
                    startBigAffiche();
                } else
                    Alerte.getAlerte(ListBC2PointageActivity.this, false, "Une erreur est survenue !");
            }
            else{
                showAlerteDiffPointage(diffPointageArrayList,bonCmds.get(pos).getNumbon(),user.getUserName(),code_depot);
            }
        }
    }

}
