/*
 * Activity where a user records the articles used against one order: it loads the order's rows
 * from the server or from a local draft, takes entries from a scanned "code;date" string or from
 * search results and dialogs, and sends the entered lines back to the server. Each entry goes
 * through validateListeDetailsByCode or validateListeDetailsByCode_, which split the amount
 * between the anesthésiste share, the panseur share and the hors panier count. Those methods then
 * call saisiePanseur or saisieAnesthesiste, which update the row's counters and its per-date
 * lines. The shared list detailBonCmds is what every step works on: the adapter displays it, and
 * orderListByValidatedAndNotifyDataSetChanged sorts it, refreshes the list and rewrites the local
 * draft after each change. setEnregistrer turns it into ListeArticle records. The dialog fields
 * such as txtdatePeremp are activity fields rebound each time a dialog is built, so the date
 * pickers and callbacks act on the most recently built dialog.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.DetailsBCAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.DemandeDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.DetailBCComparator;
import com.ixsalin.clinisys.panierbloc.helper.DetailBCFamArtComparator;
import com.ixsalin.clinisys.panierbloc.helper.DetailBCValideComparator;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.helper.StringFunction;
import com.ixsalin.clinisys.panierbloc.model.Article;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.ListeArticle;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSService;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DetailsBCActivity extends AppCompatActivity{
    TextView txtDescrip, titleAnesth, txtTitleQte,txtminDatePeremp;
    RecyclerView rvDetails;
    /**
     * Bound to views inside the add or saisie dialog each time one of those dialogs is built; they
     * are null until then, and afterwards they point at the most recently built dialog.
     */
    EditText txtFamArticle, txtDesignation, txtQte, txtQtePanseur, txtQteAFacture, txtQteReste, txtdatePeremp;
    LinearLayout container1, container0, container2, linQtePans, element1, linQtePansAlerte;
    EditText txtQteAnesthesiste = null;
    EditText txtCodeBarre = null;
    EditText txtCodeBarreAjout = null;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced in onCreate by the order passed as the "bonCmd" intent extra. Its satisf value "P",
     * compared ignoring case, turns off the local draft and the cancel confirmation, and for depot
     * "99" hides the validate button.
     */
    BondCmd bondCmd = new BondCmd();
    Clinique clinique = new Clinique();
    public static final String ACTION_SAISIE_ARTICLE = "do_saisie_article";
    public static final String ACTION_ADD_ARTICLE = "do_add_article";
    public DemandeDAO demandeDAO;
    /**
     * Working list of order rows. The adapter shows it, each entry mutates its rows in place, and
     * onCreate and BigAfficheListBCc replace the reference with the draft or server result.
     */
    ArrayList<DetailBonCmd> detailBonCmds = new ArrayList<>();
    /**
     * Posts the delayed forced keyboard display when a dialog opens.
     */
    private Handler mHandler = new Handler();
    BigAfficheListBCc bigAfficheListBCc = null;
    DetailsBCAdapter detailsBCAdapter;
    UserDAO userDAO;
    CliniqueDAO cliniqueDAO;
    /**
     * Server date from ListBCActivity.fulldate, read once in onCreate; it is the lower bound for
     * every expiry check and the minimum date of both pickers.
     */
    String dateServeur = "";
    DatePickerDialog datePickerDialog;
    /**
     * Kept between picker openings, so each picker starts on the last date chosen.
     */
    Calendar calendar;
    User user = new User();
    /**
     * Depot code read from the "catDep" configuration; it is sent with each server fetch and save,
     * and it is compared with the first fetched row's depot.
     */
    String code_depot = "";
    /**
     * Set true only by configurationPharmacieCentre for depot "99" and handed to each adapter
     * built here.
     */
    Boolean isPharmacieCentrale = false;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_bc);

        txtDescrip = (TextView) findViewById(R.id.txtDescrip);
        rvDetails = (RecyclerView) findViewById(R.id.rvDetails);
        titleAnesth = (TextView) findViewById(R.id.titleAnesth);
        txtCodeBarre = (EditText) findViewById(R.id.txtCodeBarre);
        txtCodeBarreAjout = (EditText) findViewById(R.id.txtCodeBarreAjout);
        element1 = (LinearLayout) findViewById(R.id.element1);
        container0 = (LinearLayout) findViewById(R.id.container0);
        container1 = (LinearLayout) findViewById(R.id.container1);
        container2 = (LinearLayout) findViewById(R.id.container2);
        linQtePans = (LinearLayout) findViewById(R.id.linQtePans);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        demandeDAO = new DemandeDAO(getBaseContext());
        // The clinic is looked up from the active user's clinic code; its code selects the special
        // quantity rules in the saisie dialog.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        // The caller must put a BondCmd under "bonCmd"; the log on the next line dereferences it
        // right away.
        bondCmd = (BondCmd) getIntent().getSerializableExtra("bonCmd");
        Log.e("numeroBon", bondCmd.getNumbon());
        // configurationPharmacieCentre reads code_depot and bondCmd, so it runs only after both
        // are set; it runs again after each server load.
        code_depot = PanierBlocFunction.getConfigurationByCode(this, "catDep").getValeur();
        configurationPharmacieCentre(code_depot);
        calendar = Calendar.getInstance();
        dateServeur = ListBCActivity.fulldate;

        // Without separate panseur and anesthésiste columns, the panseur column is collapsed and
        // the remaining column is titled "Q.D".
        if (!ListBCActivity.isPanier_Pan_Anest) {
            hideView(linQtePans);
            titleAnesth.setText("Q.D");
        }
        // Header with the patient name passed through StringFunction.subString with 20, the
        // dossier, the room, the order number with "CBCB" replaced by "CB", and the order date.
        txtDescrip.setText(OtherFunction.fromHtml("<b>" + StringFunction.subString(bondCmd.getClient().getNomCli(), 20)
                + "</b><br>N° Doss : <b>" + bondCmd.getClient().getNumDoss() + "</b> CH : <b> "
                + bondCmd.getNumCha() + "</b><br>N° BC : <b>" + bondCmd.getNumbon().replace("CBCB", "CB") + " </b>" + DateFunction.getDate(bondCmd.getDatbon())));
        //click sur button retour
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // click sur button Annuler
        findViewById(R.id.btnAnnuler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orders whose satisf is not "P" have a local draft, so leaving asks first; in
                // both branches the draft rows for this order, user and clinic are deleted before
                // finish.
                if (!bondCmd.getSatisf().equalsIgnoreCase("P")) {
                    new AlertDialog.Builder(DetailsBCActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Voulez vous annuler la saisie de l'acte " + bondCmd.getLiblele() + "?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());
                                    finish();
                                }})
                            .setNegativeButton("Non", null).show();
                } else {
                    demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());
                    finish();
                }
            }
        });
        //click sur button Ajout Article
        findViewById(R.id.btnAjoutArticle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAjoutArticle(view);
            }
        });
        //click sur button recherche Article
        findViewById(R.id.btnRecherche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opened to record a quantity on an existing row; the current rows are
                // passed along and the result comes back under request code 2.
                Intent intent = new Intent(DetailsBCActivity.this, RechercheArticleActivity.class);
                intent.setAction(ACTION_SAISIE_ARTICLE);
                intent.putExtra("detailBonCmds", detailBonCmds);
                startActivityForResult(intent, 2);
            }
        });
        //click sur button validation saisie bon de commande
        findViewById(R.id.btnValider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEnregistrer(v);
            }
        });
        //click sur recherche d'un article à ajouter
        findViewById(R.id.txtRechercheAjout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opened to add an article; request code 1 returns the article and whether
                // it is already in the list.
                Intent intent = new Intent(DetailsBCActivity.this, RechercheArticleActivity.class);
                intent.setAction(ACTION_ADD_ARTICLE);
                intent.putExtra("detailBonCmds", detailBonCmds);
                startActivityForResult(intent, 1);
            }
        });

        // Draft restore: for non-"P" orders the rows saved locally by updateDemandeSqlLite are
        // reloaded, so entries survive leaving the screen. A failure is only printed and leaves
        // the list empty.
        try {
            if (!bondCmd.getSatisf().equalsIgnoreCase("p")) {
                detailBonCmds = demandeDAO.getDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), user.getCodeCli());
            }
        }catch (Exception e){
            e.printStackTrace();

        }

        // An empty list, from a failed restore, a "P" order or an absent draft, triggers a server
        // fetch; otherwise the draft is shown as is, without the merge and depot checks of
        // onPostExecuteDetailBonCmds.
        if (detailBonCmds.size() == 0) {
            startBigAffiche();
        } else {
            getlistDetailsBc();
        }
        // Both load paths disable this layout once the list is shown, so a pull can start a
        // refetch only while it is still enabled.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startBigAffiche();
            }
        });

        // Focusing the scan field does not open the soft keyboard on API 21 and above;
        // setShowSoftInputOnFocus does not exist below that level.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txtCodeBarre.setShowSoftInputOnFocus(false);
        }

        txtCodeBarre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping and retaking focus with select-all makes the next input replace the
                // whole previous scan.
                txtCodeBarre.clearFocus();
                txtCodeBarre.requestFocus();
                txtCodeBarre.setSelectAllOnFocus(true);
                txtCodeBarre.selectAll();
            }
        });

        txtCodeBarre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                Log.d("coooode",code);
                try {
                    // Input is expected as article code, ';', expiry date; until a ';' arrives the
                    // text is left alone.
                    if(code.contains(";")){

                        // The markers "DEMO" and "demo" and any newlines are stripped. Example:
                        // "A12;" followed by a 10-character date and a newline gives codeArt "A12"
                        // and that date. With nothing after ';', split drops the empty tail, index
                        // 1 throws, and the catch below leaves the text to grow.
                        String code_ = code.trim().replace("DEMO","").replace("demo","").replace("\n","");
                        String codeArt = code_.split(";")[0].trim();
                        String datePeremp = code_.split(";")[1];
                        // A shorter date is a scan still arriving: it is not checked and the text is
                        // not reselected, so the next character adds to it instead of replacing it.
                        if(datePeremp.length() < 10){
                            return;
                        }
                        // The scanned code must match a row already in the order. A match needs a
                        // non-empty code and a date of exactly 10 characters, so a longer date
                        // reaches neither branch and raises no alert.
                        DetailBonCmd detailBonCmd = DetailBonCmd.findDetailsCmdByCode(detailBonCmds, codeArt);
                        if(detailBonCmd.getCodart() != null && detailBonCmd.getCodart().length() > 0 && datePeremp.length() == 10){
                            if(DateFunction.isDateValid(datePeremp)){
                                long dateMin = DateFunction.convertStringToTimestamp(dateServeur);
                                long dateSaisie = DateFunction.convertStringToTimestamp(datePeremp);
                                // Only a date strictly before the server date is refused here; the
                                // saisie dialog later also refuses a date equal to it.
                                if(dateSaisie < dateMin){
                                    Alerte.getAlerte(DetailsBCActivity.this,false,"Article Périmé");
                                }else{
                                    // This Article only carries the code, description and date
                                    // into the saisie dialog; its quantity "100" is not read
                                    // there.
                                    Article article = new Article();
                                    article.setCodart(codeArt);
                                    article.setDesart(detailBonCmd.getDesart());
                                    article.setDatPer(DateFunction.getStringToDate(datePeremp));
                                    article.setQte("100");
                                    showAlerteDialogSaisieArticle(article,detailBonCmd);
                                }
                            }else{
                                Alerte.getAlerte(DetailsBCActivity.this,false,"Date Invalide");
                            }
                        }else{
                            if(codeArt.length() > 0 && datePeremp.length() == 10){
                                Alerte.getAlerte(DetailsBCActivity.this,false,"Article n'existe pas");
                            }
                        }
                        // The listener is removed while the cleaned text is written back, so
                        // setText does not re-enter this method. The text is then selected so the
                        // next scan replaces it.
                        txtCodeBarre.removeTextChangedListener(this);
                        txtCodeBarre.setText(code_);
                        txtCodeBarre.setSelection(txtCodeBarre.getText().length());
                        txtCodeBarre.selectAll();
                        txtCodeBarre.addTextChangedListener(this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        txtCodeBarreAjout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                try {
                    if(code.contains(";")){
                        // Same parsing as the scan field above, but the code is looked up on the
                        // server among the articles of code_depot rather than in the order.
                        String code_ = code.trim().replace("DEMO","").replace("demo","").replace("\n","");
                        String codeArt = code_.split(";")[0].trim();
                        String datePeremp = code_.split(";")[1];
                        // A shorter date is a scan still arriving: it is not checked and the text is
                        // not reselected, so the next character adds to it instead of replacing it.
                        if(datePeremp.length() < 10){
                            return;
                        }
                        // Unlike the scan field, a date longer than 10 characters is passed to
                        // isDateValid here.
                        if(DateFunction.isDateValid(datePeremp)){
                            long dateMin = DateFunction.convertStringToTimestamp(dateServeur);
                            long dateSaisie = DateFunction.convertStringToTimestamp(datePeremp);
                            if(dateSaisie < dateMin){
                                Alerte.getAlerte(DetailsBCActivity.this,false,"Article Périmé");
                            }else{
                                // Only the first article returned is used; existe tells the dialog
                                // whether to create a new row or to book onto the existing one.
                                ArrayList<Article> articles = BlocWSService.ListeArticleByCodDep(code_depot,codeArt,"");
                                if(articles.size() > 0){
                                    Boolean existe = DetailBonCmd.findDetailsByCode(detailBonCmds, articles.get(0).getCodart());
                                    showAlerteDialogAjoutArticle(articles.get(0),existe);
                                }else{
                                    Alerte.getAlerte(DetailsBCActivity.this,false,"Article non disponible");
                                }
                            }
                        }else{
                            Alerte.getAlerte(DetailsBCActivity.this,false,"Date Invalide");
                        }
                        // The text is written back and selected as in the scan field, for the same
                        // reason.
                        txtCodeBarreAjout.removeTextChangedListener(this);
                        txtCodeBarreAjout.setText(code_);
                        txtCodeBarreAjout.setSelection(txtCodeBarreAjout.getText().length());
                        txtCodeBarreAjout.selectAll();
                        txtCodeBarreAjout.addTextChangedListener(this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Focus is taken and then dropped and the keyboard hidden, so returning to the screen
            // does not leave a keyboard over the list.
            txtCodeBarre.requestFocus();
            txtCodeBarre.clearFocus();
            hidekeybord(txtCodeBarre);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the add search and 2 from the saisie search; data is read only
        // on RESULT_OK, and other results are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Article article = (Article) data.getSerializableExtra("article");
                Boolean existe = data.getBooleanExtra("existe", false);
                Log.e("EXISTE1", String.valueOf(existe));
                showAlerteDialogAjoutArticle(article, existe);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Article article = (Article) data.getSerializableExtra("article");
                // The search result is matched to its order row by code, and the dialog computes
                // the remaining quantity from that row.
                DetailBonCmd detailBonCmd = DetailBonCmd.findDetailsCmdByCode(detailBonCmds, article.getCodart());
                showAlerteDialogSaisieArticle(article,detailBonCmd);
            }
        }
    }

    /**
     * Replaces the local draft with the whole current list by deleting and then inserting, so the
     * stored draft matches detailBonCmds after each change that reaches here. "P" orders keep no
     * draft, and errors are only printed.
     */
    public void updateDemandeSqlLite() {
        try {
            if (!bondCmd.getSatisf().equalsIgnoreCase("p")) {
                demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());
                demandeDAO.addDemande(detailBonCmds, user.getUserName(), bondCmd.getNumbon(), clinique.getCodCli());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the add panel by giving container0 its content height and collapsing container1 and
     * container2 to height 0; container2 receives the same params object as container1. Both scan
     * fields are emptied and focus goes to the add scan field, so the next scan lands there.
     */
    public void showAjoutArticle(View view) {
        ViewGroup.LayoutParams layoutParams;
        layoutParams = container0.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container0.setLayoutParams(layoutParams);
        txtCodeBarreAjout.setText("");
        layoutParams = container1.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container1.setLayoutParams(layoutParams);
        container2.setLayoutParams(layoutParams);
        txtCodeBarre.setText("");
        txtCodeBarreAjout.requestFocus();

    }

    /**
     * Reverse of showAjoutArticle: collapses the add panel, restores the list containers and
     * returns focus to the saisie scan field. It runs after the add dialog closes by either
     * button.
     */
    public void hideAjoutArticle(View view) {
        ViewGroup.LayoutParams layoutParams;
        layoutParams = container0.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container0.setLayoutParams(layoutParams);
        layoutParams = container1.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container1.setLayoutParams(layoutParams);
        container2.setLayoutParams(layoutParams);
        txtCodeBarre.setText("");
        txtCodeBarre.requestFocus();
    }

    /**
     * Asks for confirmation, then builds the payload from detailBonCmds and sends it from the
     * dialog's positive button.
     */
    public void setEnregistrer(final View view) {

        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Voulez vous enregistrer la demande de l'acte " + bondCmd.getLiblele() + "?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String response = "";
                        Boolean success = false;
                        ArrayList<ListeArticle> listeArticles = new ArrayList<>();
                        Log.e("ListeArticle1", gson.toJson(detailBonCmds).toString());
                        // nbValide counts rows marked valid; saving requires every row to be
                        // valid, and saisiePanseur and saisieAnesthesiste set that flag on each
                        // entry.
                        int nbValide = 0;
                        for (int i = 0; i < detailBonCmds.size(); i++) {
                            if(detailBonCmds.get(i).getValide()){
                                nbValide++;
                            }
                            // A row with per-date lines yields one ListeArticle per line, carrying
                            // that line's entered counters; lines with no entered quantity are
                            // skipped.
                            ArrayList<DetailBonCmd> detailBonCmdsDG = detailBonCmds.get(i).getDetails();
                            if (detailBonCmdsDG.size() > 0) {
                                for (int j = 0; j < detailBonCmdsDG.size(); j++) {
                                    DetailBonCmd detailBonCmd = detailBonCmdsDG.get(j);
                                    ListeArticle listeArticle = new ListeArticle();
                                    listeArticle.setCod(detailBonCmd.getCodart());
                                    listeArticle.setDatPer(detailBonCmd.getDatePer());
                                    listeArticle.setLibelle(detailBonCmd.getDesart());
                                    listeArticle.setQte(String.valueOf(detailBonCmd.getQuantiteSaisie()));
                                    listeArticle.setQteAnesth(String.valueOf(detailBonCmd.getQteAnestSaisie()));
                                    listeArticle.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
                                    listeArticle.setQtecom(String.valueOf(detailBonCmd.getQtecom()));
                                    listeArticle.setQtehorspanier(String.valueOf(detailBonCmd.getQtehorspanier()));
                                    if(detailBonCmd.getQuantiteSaisie() > 0){
                                        listeArticles.add(listeArticle);
                                    }
                                }
                            } else {
                                // A row without per-date lines sends its ordered quantities
                                // instead of entered ones, and its date only when something was
                                // entered. Like the lines above, it is left out when its entered
                                // total is 0.
                                DetailBonCmd detailBonCmd = detailBonCmds.get(i);
                                ListeArticle listeArticle = new ListeArticle();
                                listeArticle.setCod(detailBonCmd.getCodart());
                                if(detailBonCmd.getQuantiteSaisie() > 0){
                                    listeArticle.setDatPer(detailBonCmd.getDatePer());
                                }else{
                                    listeArticle.setDatPer("");
                                }
                                listeArticle.setLibelle(detailBonCmd.getDesart());
                                listeArticle.setQte(detailBonCmd.getQuantite());
                                listeArticle.setQteAnesth(detailBonCmd.getQteAnest());
                                listeArticle.setQtePans(detailBonCmd.getQtePans());
                                listeArticle.setQtecom(String.valueOf(detailBonCmd.getQtecom()));
                                listeArticle.setQtehorspanier(String.valueOf(detailBonCmd.getQtehorspanier()));
                                if(detailBonCmd.getQuantiteSaisie() > 0) {
                                    listeArticles.add(listeArticle);
                                }
                            }
                        }

                        Log.e("ListeArticle2", gson.toJson(listeArticles).toString());
                        // Example: three rows with two valid gives "Veuillez valider tous les
                        // articles !" whatever was entered. All rows valid but nothing entered
                        // sends nothing and shows the same message.
                        if (detailBonCmds.size() == nbValide && listeArticles.size() != 0) {
                            String num = bondCmd.getNumbon();
                            String usr = user.getUserName();
                            String cha = bondCmd.getNumCha();
                            String doss = bondCmd.getClient().getNumDoss();
                            // Sent with status "P". Only a response of "true", trimmed and
                            // ignoring case, counts as success; any other response is shown to the
                            // user as returned.
                            response = BlocWSService.updateListeArticleBonCmd(listeArticles, num, code_depot, usr, cha, doss, "P");
                            if (response.trim().equalsIgnoreCase("true")) {
                                Alerte.getAlerte(DetailsBCActivity.this, true, "Enregistrement effectué avec succès !");
                                Intent intent = new Intent();
                                // RESULT_OK tells the caller to refresh. finish only schedules
                                // closing, so the draft deletion on the following line still runs.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());
                            } else {
                                view.setEnabled(true);
                                Alerte.getAlerte(DetailsBCActivity.this, success, response);
                            }
                        } else {
                            Alerte.getAlerte(DetailsBCActivity.this, success, "Veuillez valider tous les articles !");
                            view.setEnabled(true);
                        }
                    }
                })
                .setNegativeButton("Non", null).show();
    }

    /**
     * Shows a list restored from the local draft: the refresh spinner is stopped, pull-to-refresh
     * is turned off, and a new adapter is bound over detailBonCmds.
     */
    public void getlistDetailsBc() {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        detailsBCAdapter = new DetailsBCAdapter(detailBonCmds, this,this, isPharmacieCentrale);
        detailsBCAdapter.setHasStableIds(false);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvDetails.setLayoutManager(mLayoutManager);
        rvDetails.setAdapter(detailsBCAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvDetails.getContext(), DividerItemDecoration.VERTICAL);
        rvDetails.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Runs on the UI thread after BigAfficheListBCc has loaded detailBonCmds from the server. An
     * empty result or a first row from another depot ends the screen with RESULT_OK and an alert.
     * Otherwise rows sharing a code are merged and, for "P" orders, the quantities already
     * recorded are replayed.
     */
    public void onPostExecuteDetailBonCmds() {
        if (detailBonCmds.size() > 0) {
            if(detailBonCmds.get(0).getCoddep().equalsIgnoreCase(code_depot)){
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                detailsBCAdapter = new DetailsBCAdapter(detailBonCmds, this, DetailsBCActivity.this, isPharmacieCentrale);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                rvDetails.setLayoutManager(mLayoutManager);
                rvDetails.setItemAnimator(new DefaultItemAnimator());
                rvDetails.setAdapter(detailsBCAdapter);
                // For a "P" order each fetched row is saved as an ArticleSaisie before merging.
                // Merging folds quantities into the first row of each code, and the replay below
                // needs each row's own quantity, date, hors panier and qtecom.
                ArrayList<ArticleSaisie> articleSaisies = new ArrayList<>();
                if (detailBonCmds.size() > 0) {
                    if (detailBonCmds.get(0).getSatisf().equalsIgnoreCase("P")) {
                        ArrayList<DetailBonCmd> detailBonCmdsFiltred = new ArrayList();
                        boolean exist;
                        for (int i = 0; i < detailBonCmds.size(); i++) {
                            articleSaisies.add(new ArticleSaisie(detailBonCmds.get(i).getCodart(), String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQuantite())), DateFunction.getDate(detailBonCmds.get(i).getDatePer()), String.valueOf(detailBonCmds.get(i).getQtehorspanier()), String.valueOf(detailBonCmds.get(i).getQtecom())));
                            exist = false;
                            // Rows with the same code, ignoring case, are merged into the first
                            // one kept, whose quantite, qteAnest and qtePans become the sums.
                            // Example: two rows of code A with quantite 2 and 3 leave one row A
                            // with quantite 5.
                            for (int j = 0; j < detailBonCmdsFiltred.size(); j++) {
                                if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(detailBonCmdsFiltred.get(j).getCodart())) {
                                    detailBonCmdsFiltred.get(j).setQuantite(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQuantite()) + NumberFuntion.stringToIntQte(detailBonCmdsFiltred.get(j).getQuantite())));
                                    detailBonCmdsFiltred.get(j).setQteAnest(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQteAnest()) + NumberFuntion.stringToIntQte(detailBonCmdsFiltred.get(j).getQteAnest())));
                                    detailBonCmdsFiltred.get(j).setQtePans(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQtePans()) + NumberFuntion.stringToIntQte(detailBonCmdsFiltred.get(j).getQtePans())));
                                    exist = true;
                                }
                            }
                            if (!exist) {
                                detailBonCmdsFiltred.add(detailBonCmds.get(i));
                            }
                        }
                        // clear then addAll keeps the same list object that the adapter was given
                        // above.
                        detailBonCmds.clear();
                        detailBonCmds.addAll(detailBonCmdsFiltred);
                        orderListByValidatedAndNotifyDataSetChanged();
                        // Replay: each saved row with a non-empty date is booked again through
                        // validateListeDetailsByCode, rebuilding the entered counters and per-date
                        // lines. Example: qte 5 with 2 hors panier books 3 normally and 2 as hors
                        // panier, and qtecom is passed to the per-date lines.
                        for(int i = 0; i < articleSaisies.size(); i++){
                            if(articleSaisies.get(i).getDatPer().length() > 0){
                                if(NumberFuntion.stringToIntQte(articleSaisies.get(i).getQteHorsPanier()) > 0){
                                    int qteAvecP = NumberFuntion.stringToIntQte(articleSaisies.get(i).getQte()) - NumberFuntion.stringToIntQte(articleSaisies.get(i).getQteHorsPanier());
                                    validateListeDetailsByCode(articleSaisies.get(i).getCodeArt(),String.valueOf(qteAvecP),articleSaisies.get(i).getDatPer(),false, NumberFuntion.stringToIntQte(articleSaisies.get(i).getQteCom()));
                                    validateListeDetailsByCode(articleSaisies.get(i).getCodeArt(),articleSaisies.get(i).getQteHorsPanier(),articleSaisies.get(i).getDatPer(),true, NumberFuntion.stringToIntQte(articleSaisies.get(i).getQteCom()));
                                }else{
                                    validateListeDetailsByCode(articleSaisies.get(i).getCodeArt(),articleSaisies.get(i).getQte(),articleSaisies.get(i).getDatPer(),false, NumberFuntion.stringToIntQte(articleSaisies.get(i).getQteCom()));
                                }
                            }
                        }
                    } else {
                        // Other orders only get the merge; nothing is replayed, and entries come
                        // from later scans or dialogs.
                        ArrayList<DetailBonCmd> detailBonCmdsFiltred = new ArrayList();
                        boolean exist;
                        for (int i = 0; i < detailBonCmds.size(); i++) {
                            exist = false;
                            for (int j = 0; j < detailBonCmdsFiltred.size(); j++) {
                                if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(detailBonCmdsFiltred.get(j).getCodart())) {
                                    detailBonCmdsFiltred.get(j).setQuantite(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQuantite()) + (NumberFuntion.stringToIntQte(detailBonCmdsFiltred.get(j).getQuantite()))));
                                    detailBonCmdsFiltred.get(j).setQteAnest(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQteAnest()) + (NumberFuntion.stringToIntQte(detailBonCmdsFiltred.get(j).getQteAnest()))));
                                    detailBonCmdsFiltred.get(j).setQtePans(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmds.get(i).getQtePans()) + (NumberFuntion.stringToIntQte(detailBonCmdsFiltred.get(j).getQtePans()))));
                                    Log.e("filtreddd", detailBonCmdsFiltred.get(j).toString());
                                    exist = true;
                                }
                            }
                            if (!exist) {
                                detailBonCmdsFiltred.add(detailBonCmds.get(i));
                            }
                        }
                        Log.e("articleSaisies", gson.toJson(articleSaisies).toString());
                        detailBonCmds.clear();
                        detailBonCmds.addAll(detailBonCmdsFiltred);
                        Log.e("detailBonCmdsAvant", detailBonCmds.toString());
                    }
                }
            }else{
                // The first row belongs to another depot than code_depot: the screen closes with
                // RESULT_OK.
                Alerte.getAlerte(this, false, "Bon de commande transféré !");
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }else{
            // No rows came back for this order: the screen closes with RESULT_OK.
            Alerte.getAlerte(this, false, "Bon de commande facturé !");
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        // Re-applied after each load, which calls the parameter web service again; it also runs
        // when finish was requested above.
        configurationPharmacieCentre(code_depot);
    }

    /**
     * Starts a fresh server load, cancelling a running one first; failures are only printed.
     */
    public void startBigAffiche() {
        try {
            if (bigAfficheListBCc != null) {
                cancelBigAffiche();
            }
            bigAfficheListBCc = new BigAfficheListBCc();
            bigAfficheListBCc.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests cancellation of the running load with interruption allowed; any exception is
     * printed.
     */
    public void cancelBigAffiche() {
        try {
            bigAfficheListBCc.cancel(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background load of the order's rows. doInBackground replaces detailBonCmds with the server
     * result and sorts it, and onPostExecute hands over to onPostExecuteDetailBonCmds.
     */
    private class BigAfficheListBCc extends AsyncTask<Void, Integer, Void> {

        String dep = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cancellation is checked once, before the request; a task cancelled after this point
            // still assigns the list.
            if (!isCancelled()) {
                detailBonCmds = BlocWSService.detailBonCmd(bondCmd.getNumbon(), code_depot);
                // On the first load detailsBCAdapter is still null, so the notify call inside
                // throws and is caught, which also skips the draft save for that call.
                orderListByValidatedAndNotifyDataSetChanged();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostExecuteDetailBonCmds();
        }
    }

    /**
     * Hides the soft keyboard for the window holding view; any exception, such as from a null
     * view, is only printed.
     */
    public void hidekeybord(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Date picker for the add dialog, so that dialog's fields must already be bound. Focus moves
     * to its panseur field and the keyboard is hidden. The picker opens on the last chosen date,
     * dates before the server date cannot be picked, and the choice is written into txtdatePeremp
     * as DateFunction.getDateString formats it.
     */
    public void setupDate(View view) {
        txtQtePanseur.requestFocus();
        hidekeybord(txtQtePanseur);
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // calendar is the shared field, so the chosen date also becomes the starting point
                // of the next picker.
                calendar.set(year, monthOfYear, dayOfMonth);
                txtdatePeremp.setText(DateFunction.getDateString(calendar));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar instance = Calendar.getInstance();
        // The minimum is the server date, matching the expiry checks made when the dialog's OK is
        // pressed.
        instance.setTimeInMillis(DateFunction.convertStringToTimestamp(dateServeur));
        datePickerDialog.setMinDate(instance);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Same picker for the saisie dialog. Focus goes to its quantity field inside a try because
     * that field is null until the saisie dialog has been built.
     */
    public void setupDate_(View view) {
        try {
            txtQteAFacture.requestFocus();
            hidekeybord(txtQteAFacture);
        }catch (Exception e){
            e.printStackTrace();
        }
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                txtdatePeremp.setText(DateFunction.getDateString(calendar));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(DateFunction.convertStringToTimestamp(dateServeur));
        datePickerDialog.setMinDate(instance);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Dialog that adds a scanned or searched article, or books more onto its existing row when
     * existe is true. autoDismiss is off, so a failed check leaves the dialog open; it closes only
     * on success or Annuler.
     */
    public void showAlerteDialogAjoutArticle(final Article article, final Boolean existe) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Ajout Article : ")
                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK").autoDismiss(false)
                .customView(R.layout.alerte_dialog_ajout_article, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        Boolean success = false;
                        // Checks run in this order: a valid date, a date after the server date (an
                        // equal date is refused), both quantity fields non-empty, a total above 0,
                        // and a total not above the article's available quantity.
                        boolean isValidDate = DateFunction.isDateValid(txtdatePeremp.getText().toString());
                        if(isValidDate){
                            long dateMin = DateFunction.convertStringToTimestamp(dateServeur);
                            long dateSaisie = DateFunction.convertStringToTimestamp(txtdatePeremp.getText().toString());
                            if(dateSaisie <= dateMin){
                                Alerte.getAlerte(DetailsBCActivity.this, success, "Article Périmé");
                            }else{
                                if (txtQteAnesthesiste.getText().toString().length() != 0 && txtQtePanseur.getText().toString().length() != 0) {
                                    // Example: anesthésiste 2 and panseur 3 give qtt 5, which is
                                    // refused if the article's quantity is 4.
                                    int qtt = NumberFuntion.stringToIntQte(txtQteAnesthesiste.getText().toString()) + NumberFuntion.stringToIntQte(txtQtePanseur.getText().toString());
                                    if (qtt == 0) {
                                        Alerte.getAlerte(DetailsBCActivity.this, success, "Veuillez saisir une quantité supérieur  à 0");
                                    } else {
                                        if (qtt > NumberFuntion.stringToIntQte(article.getQte())) {
                                            Alerte.getAlerte(DetailsBCActivity.this, success, "Veuillez saisir une quantité supérier à la quantité de l'article ");
                                        } else {
                                            Log.e("EXISTE", String.valueOf(existe));
                                            if (!existe) {
                                                // New row at the top: the ordered total and the
                                                // shares are the entered figures, the entered
                                                // counters start at 0 and satisf is "NST"; it is
                                                // sorted into place right away.
                                                DetailBonCmd detailBonCmd = new DetailBonCmd();
                                                detailBonCmd.setCodart(article.getCodart());
                                                detailBonCmd.setDesart(article.getDesart());
                                                detailBonCmd.setQuantite(String.valueOf(qtt));
                                                detailBonCmd.setQteAnest(txtQteAnesthesiste.getText().toString());
                                                detailBonCmd.setQtePans(txtQtePanseur.getText().toString());
                                                detailBonCmd.setSatisf("NST");
                                                if (txtFamArticle.getText().toString().equalsIgnoreCase("")) {
                                                    detailBonCmd.setFamArt("");
                                                } else {
                                                    detailBonCmd.setFamArt(txtFamArticle.getText().toString());
                                                }
                                                detailBonCmd.setQuantiteSaisie(0);
                                                detailBonCmd.setQteAnestSaisie(0);
                                                detailBonCmd.setQtePansSaisie(0);
                                                detailBonCmds.add(0,detailBonCmd);
                                                orderListByValidatedAndNotifyDataSetChanged();
                                                // The new row is then booked with horsPanier true,
                                                // so its whole quantity also counts as hors panier.
                                                // Example: anesthésiste 2 and panseur 3 are booked
                                                // as 2 and 3, and the ordered total 5 is not raised.
                                                validateListeDetailsByCode(article.getCodart(),String.valueOf(qtt), txtdatePeremp.getText().toString(),true,0);
                                            } else {
                                                // Existing row: the panseur and anesthésiste amounts
                                                // are booked separately against that row's own
                                                // remaining shares.
                                                validateListeDetailsByCode_(article.getCodart(),txtQtePanseur.getText().toString(),txtQteAnesthesiste.getText().toString(),txtdatePeremp.getText().toString());
                                            }
                                            hideAjoutArticle(null);
                                            dialog.dismiss();
                                        }
                                    }
                                } else {
                                    Alerte.getAlerte(DetailsBCActivity.this, success, "Veuillez saisir une quantité");
                                }
                            }
                        }else{
                            Alerte.getAlerte(DetailsBCActivity.this, success, "Date Invalide !!");
                        }
                        hidekeybord(txtQteAnesthesiste);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hideAjoutArticle(null);
                        dialog.dismiss();
                    }
                }).build();

        // The dialog's views are stored in activity fields so that the callbacks above and
        // setupDate can reach them; building the saisie dialog later rebinds txtDesignation and
        // txtdatePeremp.
        txtFamArticle = (EditText) materialDialog.getView().findViewById(R.id.txtFamArticle);
        txtDesignation = (EditText) materialDialog.getView().findViewById(R.id.txtDesignation);
        txtQtePanseur = (EditText) materialDialog.getView().findViewById(R.id.txtQtePanseur);
        linQtePansAlerte = (LinearLayout) materialDialog.getView().findViewById(R.id.linQtePans);
        txtQteAnesthesiste = (EditText) materialDialog.getView().findViewById(R.id.txtQteAnesthesiste);
        txtdatePeremp = (EditText) materialDialog.getView().findViewById(R.id.txtdatePeremp);
        txtTitleQte = (TextView) materialDialog.getView().findViewById(R.id.txtTitleQte);
        // Pre-filled with the article's expiry date as text.
        txtdatePeremp.setText(DateFunction.getDate(article.getDatPer()));
        txtQte = (EditText) materialDialog.getView().findViewById(R.id.txtQte);
        txtDesignation.setText(article.getDesart());
        txtQtePanseur.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtQteAnesthesiste.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The quantities start at 0, and the two watchers below recompute the total field.
        txtQte.setText("0");
        txtQtePanseur.setText("0");
        txtQteAnesthesiste.setText("0");
        // la quantité totale suit la somme panseur + anesthésiste
        txtQtePanseur.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try{
                    int qtt = NumberFuntion.stringToIntQte(txtQteAnesthesiste.getText().toString()) + NumberFuntion.stringToIntQte( txtQtePanseur.getText().toString());
                    txtQte.setText(String.valueOf(qtt));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        txtQteAnesthesiste.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int qtt = NumberFuntion.stringToIntQte(txtQteAnesthesiste.getText().toString()) + NumberFuntion.stringToIntQte( txtQtePanseur.getText().toString());
                    txtQte.setText(String.valueOf(qtt));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The anesthésiste field gets focus with its text selected. After 500 ms, by which time
        // show() below has run, the keyboard is forced open.
        txtQteAnesthesiste.requestFocus();
        txtQteAnesthesiste.selectAll();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                txtQteAnesthesiste.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.toggleSoftInputFromWindow(txtQteAnesthesiste.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);
        // Without separate shares the panseur row is collapsed and one quantity is shown; the
        // panseur value stays "0", so the whole entry goes to the anesthésiste field.
        if (!ListBCActivity.isPanier_Pan_Anest) {
            hideView(linQtePansAlerte);
            txtTitleQte.setText("Quantité");
        }
        materialDialog.show();
    }

    /**
     * Dialog that records a quantity on an existing row, from a scan or the saisie search. It
     * shows the remaining quantity, books the entry in panier up to that remainder, and books the
     * rest as hors panier.
     */
    public void showAlerteDialogSaisieArticle(final Article article, final DetailBonCmd detailBonCmd) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Saisie Article : ")
                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK").autoDismiss(false)
                .customView(R.layout.alerte_dialog_saisie_article, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        Boolean success = false;
                        if (txtQteAFacture.getText().toString().length() == 0) {
                            Alerte.getAlerte(DetailsBCActivity.this, success, "Veuillez saisir une quantité");
                        }else{
                            // txtQteReste holds the remainder written as an int further down in
                            // this method, so it parses back to an int.
                            int qteReste = Integer.parseInt(txtQteReste.getText().toString());
                            int qtt = NumberFuntion.stringToIntQte(txtQteAFacture.getText().toString());
                            if(qtt == 0){
                                Alerte.getAlerte(DetailsBCActivity.this, success,"Veuillez saisir une quantité supérieur à 0");
                            }else{
                            // For clinic code "PAS01" the entry may not exceed the remainder;
                            // other clinics can go over it, and the excess is booked as hors
                            // panier.
                            if (clinique.getCodCli().equalsIgnoreCase("PAS01")) {
                                if (qteReste < qtt) {
                                    Alerte.getAlerte(DetailsBCActivity.this, success,"Veuillez saisir une quantité inférieure ou égale à la quantité commander");
                                    return;
                                }
                            }
                                try {
                                    boolean isValidDate = DateFunction.isDateValid(txtdatePeremp.getText().toString());
                                    if(isValidDate){
                                        long dateMin = DateFunction.convertStringToTimestamp(dateServeur);
                                        long dateSaisie = DateFunction.convertStringToTimestamp(txtdatePeremp.getText().toString());
                                        // A date equal to the server date is refused here, unlike
                                        // in the scan check.
                                        if(dateSaisie <= dateMin){
                                            Alerte.getAlerte(DetailsBCActivity.this, success, "Article Périmé");
                                        }else{
                                            // Example: ordered 5 with 3 already entered leaves 2;
                                            // an entry of 5 books 2 normally and 3 as hors panier.
                                            int qteRestante = NumberFuntion.stringToIntQte(detailBonCmd.getQuantite()) - detailBonCmd.getQuantiteSaisie();
                                            if (NumberFuntion.stringToIntQte(txtQteAFacture.getText().toString()) <= qteRestante) {
                                                validateListeDetailsByCode(article.getCodart(), txtQteAFacture.getText().toString(), txtdatePeremp.getText().toString(),false,0);
                                            } else {
                                                validateListeDetailsByCode(article.getCodart(), String.valueOf(qteRestante), txtdatePeremp.getText().toString(),false,0);
                                                int qtl = NumberFuntion.stringToIntQte(txtQteAFacture.getText().toString()) - qteRestante;
                                                validateListeDetailsByCode(article.getCodart(), String.valueOf(qtl), txtdatePeremp.getText().toString(),true,0);
                                            }
                                            hidekeybord(txtQteAFacture);
                                            // The emptied scan field contains no ';', so its
                                            // watcher does nothing and the next scan starts from
                                            // empty text.
                                            txtCodeBarre.setText("");
                                            dialog.dismiss();
                                        }
                                    }else{
                                        Alerte.getAlerte(DetailsBCActivity.this, success, "Date Invalide !!");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        hidekeybord(txtQteAFacture);
                        dialog.dismiss();
                    }
                }).build();
        txtDesignation = (EditText) materialDialog.getView().findViewById(R.id.txtDesignation);
        txtQteAFacture = (EditText) materialDialog.getView().findViewById(R.id.txtQteAFacture);
        txtQteReste = (EditText) materialDialog.getView().findViewById(R.id.txtQteReste);
        txtminDatePeremp = (TextView) materialDialog.getView().findViewById(R.id.txtminDatePeremp);
        txtdatePeremp = (EditText) materialDialog.getView().findViewById(R.id.txtdatePeremp);
        txtdatePeremp.setText(DateFunction.getDate(article.getDatPer()));
        txtDesignation.setText(article.getDesart());
        // The remainder is the ordered total minus the entered total, computed the same way as in
        // the OK callback.
        int qteReste = NumberFuntion.stringToIntQte(detailBonCmd.getQuantite()) - detailBonCmd.getQuantiteSaisie();
        txtQteReste.setText(String.valueOf(qteReste));
        // Each entry defaults to 1. For clinic codes "MED01" and "VA011" the field is disabled, so
        // each scan books exactly 1.
        txtQteAFacture.setText("1");
        if (clinique.codCli.equalsIgnoreCase("MED01") || clinique.codCli.equalsIgnoreCase("VA011")) {
            txtQteAFacture.setEnabled(false);
            hidekeybord(txtQteAFacture);
        } else {
            txtQteAFacture.setEnabled(true);
            txtQteAFacture.requestFocus();
            txtQteAFacture.selectAll();
        }
        // The keyboard is forced open after 500 ms, including when the quantity field is disabled.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.toggleSoftInputFromWindow(txtQteAFacture.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);
        materialDialog.show();
    }

    /**
     * Books rqte units of codeArt on every matching row. It tries the anesthésiste share first if
     * the amount fits, then the panseur share, and otherwise fills the anesthésiste remainder and
     * gives the rest to panseur. rqte must parse as an int. When the entry would pass the ordered
     * total, it is booked as hors panier whatever horsPanier says, filling the panseur remainder
     * first.
     */
    public void validateListeDetailsByCode(String codeArt, String rqte, String date,Boolean horsPanier, int qteCom) {
        Log.e("demandeRecuperation 1", detailBonCmds.toString());
        for (int i = 0; i < detailBonCmds.size(); i++) {
            if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(codeArt)) {
                DetailBonCmd detailBonCmd = detailBonCmds.get(i);
                // Example: ordered 5, shares anesthésiste 2 and panseur 3, nothing entered, rqte
                // 4. 4 fits the total but passes both shares, so 2 go to anesthésiste and 2 to
                // panseur.
                if (detailBonCmd.getQuantiteSaisie() + Integer.valueOf(rqte) <= NumberFuntion.stringToIntQte(detailBonCmd.getQuantite())) {
                    int anth = detailBonCmd.getQteAnestSaisie() + Integer.valueOf(rqte);
                    int pans = detailBonCmd.getQtePansSaisie() + Integer.valueOf(rqte);
                    if (anth <= NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest())) {
                        saisieAnesthesiste(detailBonCmd, Integer.valueOf(rqte), date,horsPanier, qteCom);
                    } else {
                        if (pans <= NumberFuntion.stringToIntQte(detailBonCmd.getQtePans())) {
                            saisiePanseur(detailBonCmd, Integer.valueOf(rqte), date,horsPanier, qteCom);
                        } else {
                            int qteAn = NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()) - detailBonCmd.getQteAnestSaisie();
                            saisieAnesthesiste(detailBonCmd, qteAn, date,horsPanier, qteCom);
                            int qteP = Integer.valueOf(rqte) - qteAn;
                            saisiePanseur(detailBonCmd, qteP, date,horsPanier, qteCom);
                        }
                    }
                } else {
                    // Example: ordered 5 all entered with the panseur share full, rqte 1. The 1
                    // goes to anesthésiste as hors panier, and saisieAnesthesiste raises that
                    // share and the ordered total by 1.
                    if (NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) == detailBonCmd.getQtePansSaisie()) {
                        saisieAnesthesiste(detailBonCmd, Integer.valueOf(rqte), date,true, qteCom);
                    } else {
                        int qtePans = NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) - detailBonCmd.getQtePansSaisie();
                        saisiePanseur(detailBonCmd, qtePans, date,true, qteCom);
                        int qteQ = Integer.valueOf(rqte) - qtePans;
                        saisieAnesthesiste(detailBonCmd, qteQ, date,true, qteCom);
                    }
                }
            }
        }
        // Sorting, refresh and draft save run once, after all matching rows are updated.
        orderListByValidatedAndNotifyDataSetChanged();
        Log.e("demandeRecuperation 2", detailBonCmds.toString());
    }

    /**
     * Used when an article from the add dialog already has a row. The panseur and anesthésiste
     * amounts are booked separately, each against its own remaining share: what fits is booked in
     * the share and the rest hors panier. A panseur amount of 0 is skipped; the anesthésiste amount
     * is booked even when it is 0.
     */
    public void validateListeDetailsByCode_(String code, String rqteP, String rqteA,String datePeremp) {
        Log.e("demandeRecuperation 1", detailBonCmds.toString());
        Boolean horsPanier = false;
        for (int i = 0; i < detailBonCmds.size(); i++) {
            if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(code)) {
                DetailBonCmd detailBonCmd = detailBonCmds.get(i);
                int pans = NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) - detailBonCmd.getQtePansSaisie(); // qt restante du panseur
                if (Integer.valueOf(rqteP) > 0) { // si le panseur saisit une qt
                    if (Integer.valueOf(rqteP) <= pans ) {
                        saisiePanseur(detailBonCmd, Integer.valueOf(rqteP), datePeremp,horsPanier,0);
                    } else {
                        // Example: panseur remainder 1 and rqteP 3 book 1 in the share and 2 as
                        // hors panier.
                        int qteP = Integer.valueOf(rqteP) - pans;
                        saisiePanseur(detailBonCmd, pans, datePeremp,horsPanier,0);
                        saisiePanseur(detailBonCmd, qteP, datePeremp,true, 0);
                    }
                }
                // Computed after the panseur booking, which leaves the anesthésiste counters
                // unchanged.
                int anth = NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()) - detailBonCmd.getQteAnestSaisie();
                if (Integer.valueOf(rqteA) <= anth ) {
                    saisieAnesthesiste(detailBonCmd, Integer.valueOf(rqteA), datePeremp,horsPanier, 0);
                } else {
                    int qteA = Integer.valueOf(rqteA) - anth;
                    saisieAnesthesiste(detailBonCmd, anth, datePeremp,horsPanier, 0);
                    saisieAnesthesiste(detailBonCmd, qteA, datePeremp,true, 0);
                }
            }
        }
        orderListByValidatedAndNotifyDataSetChanged();
        Log.e("demandeRecuperation 2", detailBonCmds.toString());
    }

    /**
     * Adds q to the row's panseur and total entered counters. The hors panier counter grows only
     * when horsPanier is true. If the entered panseur total goes above the ordered share, the
     * panseur share is raised to the entered figure and the ordered total by as much, so later
     * splits treat the entered units as covered.
     */
    public void saisiePanseur(DetailBonCmd detailBonCmd, int q, String date,Boolean horsPanier, int qC) {
        // qualQTHP is the part of q that counts as hors panier: all of q or none of it.
        int qualQTHP = q;
        if(!horsPanier){
            qualQTHP = 0;
        }else{
            qualQTHP = q;
        }
        detailBonCmd.setValide(true);// set valider l'article
        detailBonCmd.setQtePansSaisie(detailBonCmd.getQtePansSaisie() + q);
        detailBonCmd.setQuantiteSaisie(detailBonCmd.getQuantiteSaisie() + q);
        detailBonCmd.setQtehorspanier(detailBonCmd.getQtehorspanier() + qualQTHP);
        // Example: panseur share 3, ordered 5, entered panseur 4 after this call. The ordered
        // total becomes 5 + 4 - 3 = 6 and the share becomes 4.
        if (NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
            detailBonCmd.setQuantite(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmd.getQuantite()) + detailBonCmd.getQtePansSaisie() - NumberFuntion.stringToIntQte(detailBonCmd.getQtePans())));
            detailBonCmd.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
        }
        // The row keeps only the latest date entered; the per-date lines keep one entry per
        // distinct date.
        detailBonCmd.setDatePer(date);
        // The first entry creates the first per-date line, with the row's shares and this call's
        // amounts.
        if (detailBonCmd.getDetails().size() == 0) {
            DetailBonCmd detailBonCmd_ = new DetailBonCmd();
            detailBonCmd_.setCodart(detailBonCmd.getCodart());
            detailBonCmd_.setDesart(detailBonCmd.getDesart());
            if (NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
                detailBonCmd_.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
            } else {
                detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
            }
            detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
            detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
            detailBonCmd_.setQuantiteSaisie(q);
            detailBonCmd_.setQtePansSaisie(q);
            // This first line takes the row's whole anesthésiste entered count, while a line for a
            // new date further down starts it at 0.
            detailBonCmd_.setQteAnestSaisie(detailBonCmd.getQteAnestSaisie());
            detailBonCmd_.setQtehorspanier(qualQTHP);
            detailBonCmd_.setDatePer(date);
            detailBonCmd_.setQtecom(qC);
            detailBonCmd_.setValide(true);
            detailBonCmd.getDetails().add(detailBonCmd_);
        } else {
            // Otherwise the first line with the same date, ignoring case, is replaced by a fresh
            // object that adds q to its entered and hors panier counts and takes the row's current
            // shares and total.
            boolean exist = false;
            for (int i = 0; i < detailBonCmd.getDetails().size(); i++) {
                if (!exist && detailBonCmd.getDetails().get(i).getDatePer().equalsIgnoreCase(date)) {
                    DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                    detailBonCmd_.setCodart(detailBonCmd.getCodart());
                    detailBonCmd_.setDesart(detailBonCmd.getDesart());
                    if (NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
                        detailBonCmd_.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
                    } else {
                        detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                    }
                    detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                    detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
                    detailBonCmd_.setQuantiteSaisie(detailBonCmd.getDetails().get(i).getQuantiteSaisie() + q);
                    detailBonCmd_.setQtePansSaisie(detailBonCmd.getDetails().get(i).getQtePansSaisie() + q);
                    detailBonCmd_.setQteAnestSaisie(detailBonCmd.getDetails().get(i).getQteAnestSaisie());
                    detailBonCmd_.setDatePer(date);
                    // A positive qC replaces the line's qtecom and 0 keeps the earlier value, so
                    // the 0 passed by dialog entries keeps a replayed qtecom.
                    if(qC > 0){
                        detailBonCmd_.setQtecom(qC);
                    }else{
                        detailBonCmd_.setQtecom(detailBonCmd.getDetails().get(i).getQtecom());
                    }
                    detailBonCmd_.setQtehorspanier(detailBonCmd.getDetails().get(i).getQtehorspanier() + qualQTHP);
                    detailBonCmd_.setValide(true);
                    detailBonCmd.getDetails().set(i, detailBonCmd_);
                    exist = true;
                }
            }
            // No line has this date, so a new one is appended holding only this call's amounts.
            if (!exist) {
                DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                detailBonCmd_.setCodart(detailBonCmd.getCodart());
                detailBonCmd_.setDesart(detailBonCmd.getDesart());
                if (NumberFuntion.stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
                    detailBonCmd_.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
                } else {
                    detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                }
                detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
                detailBonCmd_.setQuantiteSaisie(q);
                detailBonCmd_.setQtePansSaisie(q);
                detailBonCmd_.setQteAnestSaisie(0);
                detailBonCmd_.setQtehorspanier(qualQTHP);
                detailBonCmd_.setDatePer(date);
                detailBonCmd_.setQtecom(qC);
                detailBonCmd_.setValide(true);
                detailBonCmd.getDetails().add(detailBonCmd_);
            }
        }
    }

    /**
     * Mirror of saisiePanseur for the anesthésiste share. The entered counters grow by q, and the
     * anesthésiste share is raised to the entered figure, the ordered total by as much, when the
     * entered anesthésiste total passes the share. Per-date lines are merged on the first matching
     * date, ignoring case.
     */
    public void saisieAnesthesiste(DetailBonCmd detailBonCmd, int q, String date, Boolean horsPanier,int qC) {
        // As in saisiePanseur, qualQTHP is q only for hors panier entries.
        int qualQTHP = 0;
        if(!horsPanier){
            qualQTHP = 0;
        }else{
            qualQTHP = q;
        }
        detailBonCmd.setValide(true);// set valider l'article
        detailBonCmd.setQteAnestSaisie(detailBonCmd.getQteAnestSaisie() + q);
        detailBonCmd.setQuantiteSaisie(detailBonCmd.getQuantiteSaisie() + q);
        detailBonCmd.setQtehorspanier(detailBonCmd.getQtehorspanier() + qualQTHP);
        // Example: anesthésiste share 2, ordered 5, entered anesthésiste 3 after this call. The
        // ordered total becomes 6 and the share becomes 3.
        if (NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
            detailBonCmd.setQuantite(String.valueOf(NumberFuntion.stringToIntQte(detailBonCmd.getQuantite()) + detailBonCmd.getQteAnestSaisie() - NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest())));
            detailBonCmd.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
        }
        detailBonCmd.setDatePer(date);
        // The first line copies the row's panseur entered count and takes this call's q as its
        // anesthésiste count.
        if (detailBonCmd.getDetails().size() == 0) {
            DetailBonCmd detailBonCmd_ = new DetailBonCmd();
            detailBonCmd_.setCodart(detailBonCmd.getCodart());
            detailBonCmd_.setDesart(detailBonCmd.getDesart());
            detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
            if (NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
                detailBonCmd_.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
            } else {
                detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
            }
            detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
            detailBonCmd_.setQuantiteSaisie(q);
            detailBonCmd_.setQtePansSaisie(detailBonCmd.getQtePansSaisie());
            detailBonCmd_.setQteAnestSaisie(q);
            detailBonCmd_.setQtehorspanier(qualQTHP);
            detailBonCmd_.setQtecom(qC);
            detailBonCmd_.setDatePer(date);
            detailBonCmd_.setValide(true);
            detailBonCmd.getDetails().add(detailBonCmd_);
        } else {
            boolean exist = false;
            for (int i = 0; i < detailBonCmd.getDetails().size(); i++) {
                if (!exist && detailBonCmd.getDetails().get(i).getDatePer().equalsIgnoreCase(date)) {
                    DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                    detailBonCmd_.setCodart(detailBonCmd.getCodart());
                    detailBonCmd_.setDesart(detailBonCmd.getDesart());
                    detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                    if (NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
                        detailBonCmd_.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
                    } else {
                        detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                    }
                    detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
                    detailBonCmd_.setQuantiteSaisie(detailBonCmd.getDetails().get(i).getQuantiteSaisie() + q);
                    detailBonCmd_.setQtePansSaisie(detailBonCmd.getDetails().get(i).getQtePansSaisie());
                    detailBonCmd_.setQteAnestSaisie(detailBonCmd.getDetails().get(i).getQteAnestSaisie() + q);
                    detailBonCmd_.setDatePer(date);
                    // qtecom is replaced only by a positive qC, as in saisiePanseur.
                    if(qC > 0){
                        detailBonCmd_.setQtecom(qC);
                    }else{
                        detailBonCmd_.setQtecom(detailBonCmd.getDetails().get(i).getQtecom());
                    }
                    detailBonCmd_.setQtehorspanier(detailBonCmd.getDetails().get(i).getQtehorspanier() + qualQTHP);
                    detailBonCmd_.setValide(true);
                    detailBonCmd.getDetails().set(i, detailBonCmd_);
                    exist = true;
                }
            }
            if (!exist) {
                DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                detailBonCmd_.setCodart(detailBonCmd.getCodart());
                detailBonCmd_.setDesart(detailBonCmd.getDesart());
                detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                if (NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
                    detailBonCmd_.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
                } else {
                    detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                }
                detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
                detailBonCmd_.setQuantiteSaisie(q);
                detailBonCmd_.setQtePansSaisie(0);
                detailBonCmd_.setQteAnestSaisie(q);
                detailBonCmd_.setQtehorspanier(qualQTHP);
                detailBonCmd_.setQtecom(qC);
                detailBonCmd_.setDatePer(date);
                detailBonCmd_.setValide(true);
                detailBonCmd.getDetails().add(detailBonCmd_);
            }
        }
    }

    /**
     * Collapses a view by giving it 0 by 0 LinearLayout params instead of changing its visibility,
     * so it takes no space.
     */
    void hideView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    /**
     * Reads the "PanierBloc_SansTransfertBloc" parameter from DossierSoinWSService on each call.
     * Only depot "99" changes anything: it sets isPharmacieCentrale, hides the add button unless
     * the parameter is "O", and hides the validate and add buttons for "P" orders. INVISIBLE keeps
     * the buttons' space, and other depots leave the flag as it was.
     */
    public void configurationPharmacieCentre(String coddep) {
        String transf_bloc_facture = DossierSoinWSService.GetParamDMIByCode("PanierBloc_SansTransfertBloc");
        Log.d("SansTransfertBloc", transf_bloc_facture);
        if (coddep.equalsIgnoreCase("99")) {
            isPharmacieCentrale = true;
            if (!transf_bloc_facture.equalsIgnoreCase("O")) {
                findViewById(R.id.btnAjoutArticle).setVisibility(View.INVISIBLE);
            }
            if (bondCmd.getSatisf().equalsIgnoreCase("P")) {
                findViewById(R.id.btnValider).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnAjoutArticle).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sorts detailBonCmds with a DetailBCComparator built from DetailBCFamArtComparator and
     * DetailBCValideComparator, refreshes the adapter, and rewrites the local draft. A sort
     * failure still lets the refresh run, and a refresh failure skips the draft save.
     */
    public void orderListByValidatedAndNotifyDataSetChanged() {
        try {
            Collections.sort(detailBonCmds, new DetailBCComparator(new DetailBCFamArtComparator(), new DetailBCValideComparator()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            detailsBCAdapter.notifyDataSetChanged();
            updateDemandeSqlLite();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
