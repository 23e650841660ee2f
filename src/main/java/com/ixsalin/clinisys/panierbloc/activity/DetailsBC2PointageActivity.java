/*
 * Shows the lines of one order for a pointage step, lets the user record delivered quantities by
 * barcode scan or article search, and sends them to the server after a PIN check. Lines come
 * either from a local draft held by DemandeDAO or from BlocWSService through the BigAfficheListBCc
 * task, and both paths end in a rebuilt adapter over the shared detailBonCmds list. Every recorded
 * amount goes through validateListeDetailsByCode or validateListeDetailsByCode_, which split it
 * between anesthesiste and panseur quantities and into per-expiry sub-entries through
 * saisieAnesthesiste and saisiePanseur. After each change the list is re-sorted, the adapter
 * refreshed and the draft rewritten. Saving runs codePin, then a PIN activity, then
 * EnregistrerListBC2Pointage on its result.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixsalin.clinisys.panierbloc.adapter.DetailsBC2PointageAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.DemandeDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.DetailBCComparator;
import com.ixsalin.clinisys.panierbloc.helper.DetailBCFamArtComparator;
import com.ixsalin.clinisys.panierbloc.helper.DetailBCValideComparator;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.helper.PointageFunction;
import com.ixsalin.clinisys.panierbloc.helper.StringFunction;
import com.ixsalin.clinisys.panierbloc.model.Article;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;
import com.ixsalin.clinisys.panierbloc.model.Authentification;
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

import static com.ixsalin.clinisys.panierbloc.activity.ListBC2PointageActivity.codeCli;
import static com.ixsalin.clinisys.panierbloc.helper.DateFunction.convertStringToTimestamp;
import static com.ixsalin.clinisys.panierbloc.helper.DateFunction.getDate;
import static com.ixsalin.clinisys.panierbloc.helper.DateFunction.getDatePin;
import static com.ixsalin.clinisys.panierbloc.helper.DateFunction.getDateString;
import static com.ixsalin.clinisys.panierbloc.helper.DateFunction.getStringToDate;
import static com.ixsalin.clinisys.panierbloc.helper.DateFunction.isDateValid;
import static com.ixsalin.clinisys.panierbloc.helper.NumberFuntion.stringToIntQte;
import static com.ixsalin.clinisys.panierbloc.param.Config.TEMPS_BLOCAGE;

public class DetailsBC2PointageActivity extends AppCompatActivity {

    EditText txtFamArticle;
    EditText txtDesignation;
    /**
     * The dialog views from here to txtQteReste are reassigned each time an add or saisie dialog
     * is built, so dialog callbacks, watchers and setupDate act on the most recently built dialog.
     * txtQtePanseur stays null until the first add dialog, so setupDate must not run before one
     * has been built.
     */
    EditText txtQtePanseur = null;
    EditText txtQteAnesthesiste;
    EditText txtQte;
    EditText txtdatePeremp;
    EditText txtQteAFacture;
    EditText txtQteReste;
    EditText txtCodeBarreAjout;
    TextView txtminDatePeremp;
    LinearLayout container1;
    LinearLayout container0;
    TextView txtDescrip;
    View btnRecherche;
    View btnAjoutArticle;
    TextView titleAnesth;
    TextView txtTitleQte;
    RecyclerView rvDetails;
    Button btnValider, btnAnnuler;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout container2;

    /**
     * txtCodeBarre receives scans for lines already on the order, while txtCodeBarreAjout receives
     * scans for articles to add and is focused when showAjoutArticle expands container0.
     */
    EditText txtCodeBarre;
    LinearLayout linQtePans, linQtePansAlerte;

    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    public DemandeDAO demandeDAO;

    /**
     * bondCmd comes from the "bonCmd" intent extra. detailBonCmds is the working list the adapter
     * shows. The background fetch replaces it with a new list, and every other step edits it in
     * place. That is why the adapter is rebuilt after a fetch instead of only being notified.
     */
    BondCmd bondCmd = new BondCmd();
    Clinique clinique = new Clinique();
    ArrayList<DetailBonCmd> detailBonCmds = new ArrayList<>();
    DatePickerDialog datePickerDialog;
    /**
     * Closure flags of the order's pointage, copied from bondCmd in onCreate. Being static, they
     * keep the values of the last order opened. getSatisf, the lock check in BigAfficheListBCc and
     * the draft decisions read them.
     */
    public static Boolean p1, p2;
    Calendar calendar;
    /**
     * Actions sent to RechercheArticleActivity so it knows whether the pick is an article to add
     * (request 1) or a line to record (request 2).
     */
    public static final String ACTION_ADD_ARTICLE = "do_add_article";
    public static final String ACTION_SAISIE_ARTICLE = "do_saisie_article";
    /**
     * Used only to open the soft keyboard 500 ms after a dialog is built, once the dialog window
     * exists.
     */
    private Handler mHandler = new Handler();
    LinearLayout element1;
    /**
     * The running fetch task, kept so startBigAffiche can cancel it before starting another.
     */
    BigAfficheListBCc bigAfficheListBCc = null;
    DetailsBC2PointageAdapter detailsBC2PointageAdapter;
    public static Boolean pointageBloc = false;
    /**
     * Reference date for every expiry check and the minimum of the date pickers. It is copied from
     * ListBCActivity.fulldate in onCreate and compared through convertStringToTimestamp.
     */
    String dateServeur ="";
    User user = new User();
    /**
     * Depot code read from the "catDep" configuration. It selects the lines fetched, the article
     * lookup on scans, the depot check after loading and the depot sent on save.
     */
    String code_depot ="";
    Authentification authentification=new Authentification();
    /**
     * Set by configurationPharmacieCentre and handed to the adapter constructor, so it must be set
     * before an adapter is built. onCreate does this before loading any list.
     */
    Boolean isPharmacieCentrale = false;
    Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_bc);

        txtDescrip = findViewById(R.id.txtDescrip);
        rvDetails = findViewById(R.id.rvDetails);
        titleAnesth = findViewById(R.id.titleAnesth);
        txtCodeBarre = findViewById(R.id.txtCodeBarre);
        txtCodeBarreAjout =  findViewById(R.id.txtCodeBarreAjout);
        element1 = findViewById(R.id.element1);
        container0 = findViewById(R.id.container0);
        container1 = findViewById(R.id.container1);
        container2 = findViewById(R.id.container2);
        linQtePans = findViewById(R.id.linQtePans);
        btnValider = findViewById(R.id.btnValider);
        btnAnnuler = findViewById(R.id.btnAnnuler);
        btnRecherche = findViewById(R.id.btnRecherche);
        btnAjoutArticle = findViewById(R.id.btnAjoutArticle);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        demandeDAO = new DemandeDAO(getBaseContext());

        // The active user decides the clinic, and both are used as keys for the local draft and
        // for the server URL in codePin.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        // The order is required, since the following lines dereference it at once.
        bondCmd = (BondCmd) getIntent().getSerializableExtra("bonCmd");

        Log.e("numeroBon", bondCmd.getNumbon());

        p1 = bondCmd.getPointage().getPremierCloture();
        p2 = bondCmd.getPointage().getDeuxiemeCloture();

        Log.d("P1P2Log",p1+" "+p2);
        // Depot and central-pharmacy settings are applied before the list is loaded, because the
        // adapter built afterwards takes isPharmacieCentrale.
        code_depot =PanierBlocFunction.getConfigurationByCode(this,"catDep").getValeur();
        configurationPharmacieCentre(code_depot);

        calendar = Calendar.getInstance();
        dateServeur = ListBCActivity.fulldate;

        pointageBloc = PanierBlocFunction.getConfigurationPointage(this);
        Log.d("SatisftBon", bondCmd.getSatisf());
        Log.d("SatisfEtat",getSatisf());
        // When the panier has no separate panseur and anesthesiste quantities, the panseur column
        // is collapsed to zero size and the remaining quantity title becomes "Q.D".
        if (!ListBCActivity.isPanier_Pan_Anest) {
            hideView(linQtePans);
            titleAnesth.setText("Q.D");
        }

        // The header shows the client name cut to 20 characters, the dossier and room numbers, and
        // the order number with a doubled "CBCB" reduced to "CB", followed by the order date.
        txtDescrip.setText(OtherFunction.fromHtml(
                "<b>" + StringFunction.subString(bondCmd.getClient().getNomCli(), 20) + "</b>" + "<br>" + "N° Doss" + " : " + "<b>" + bondCmd.getClient().getNumDoss() + "</b>" + " CH : " + "<b> " + bondCmd.getNumCha() + "</b>" + "<br>"
                        + "N° BC" + " : " + "<b>" + bondCmd.getNumbon().replace("CBCB","CB")+ " </b>" + DateFunction.getDate(bondCmd.getDatbon())));

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unless the order is at status "P", discarding asks for confirmation first. In
                // both branches the local draft for this order, user and clinic is deleted before
                // the screen closes.
                if (!bondCmd.getSatisf().equalsIgnoreCase("P")) {
                    new AlertDialog.Builder(DetailsBC2PointageActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Voulez vous annuler la saisie de l'acte "+bondCmd.getLiblele()+"?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());
                                    finish();
                                }
                            })
                            .setNegativeButton("Non", null)
                            .show();
                }else {
                    demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());
                    finish();

                }
            }
        });

        btnAjoutArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAjoutArticle(v);
            }
        });

        // Search for a line already on the order. The current lines are passed along, and the
        // picked article comes back in onActivityResult as request 2.
        btnRecherche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsBC2PointageActivity.this, RechercheArticleActivity.class);
                intent.setAction(ACTION_SAISIE_ARTICLE);
                intent.putExtra("detailBonCmds", detailBonCmds);
                startActivityForResult(intent, 2);

            }
        });

        btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnEnregistrer(v);
            }
        });

        // Search for an article to add. The result comes back as request 1 with an "existe" flag
        // telling whether the article is already on the order.
        findViewById(R.id.txtRechercheAjout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsBC2PointageActivity.this, RechercheArticleActivity.class);
                intent.setAction(ACTION_ADD_ARTICLE);
                intent.putExtra("detailBonCmds", detailBonCmds);
                startActivityForResult(intent, 1);
            }
        });


        // Outside the "p", "dp" and "pp" pointage modes, compared without regard to case, a saved
        // local draft replaces the empty list. A failure while reading it leaves the list empty,
        // which then triggers a server fetch.
        try {
            String pointage = PointageFunction.getPointage(this, p1, p2, bondCmd.getSatisf());
            if (!pointage.equalsIgnoreCase("p") && !pointage.equalsIgnoreCase("dp") && !pointage.equalsIgnoreCase("pp")) {
                detailBonCmds = demandeDAO.getDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), user.getCodeCli());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // An empty list is fetched from the server. A draft is shown directly through
        // getlistDetailsBc, which also turns pull-to-refresh off so the draft is not replaced by a
        // pull.
        if (detailBonCmds.size() == 0) {
            startBigAffiche();
        } else {
            getlistDetailsBc();
        }

        // A pull of 300 pixels is needed to trigger a refetch, which rebuilds the list from the
        // server through BigAfficheListBCc.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startBigAffiche();
            }
        });

        // Tapping the field refocuses it and selects its whole text, so the next scan replaces the
        // previous code instead of being appended to it.
        txtCodeBarre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCodeBarre.clearFocus();
                txtCodeBarre.requestFocus();
                txtCodeBarre.setSelectAllOnFocus(true);
                txtCodeBarre.selectAll();
            }
        });

        // The soft keyboard is kept from opening on focus, so scanner input does not bring it up.
        // The call exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txtCodeBarre.setShowSoftInputOnFocus(false);
        }

        // A scan arrives as characters, and the watcher acts only once a ';' is present. The
        // product code is the text before the first ';', and the expiry date is the text after it.
        txtCodeBarre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String code = editable.toString();
                    Log.d("coooode", code);
                    if (code.contains(";")) {

                        String codeFormate = code.trim().replace("DEMO", "").replace("demo","").replace("\n","");
                        // The text is trimmed, and "DEMO", "demo" and line breaks are removed
                        // before splitting. While nothing follows the ';', split drops the empty
                        // trailing part, so reading index 1 throws and the catch below waits for
                        // more characters.
                        String codeProd = codeFormate.split(";")[0].trim();
                        String datePer = codeFormate.split(";")[1];
                        // A shorter date is a scan still arriving: it is not checked and the text is
                        // not reselected, so the next character adds to it instead of replacing it.
                        if (datePer.length() < 10) {
                            return;
                        }

                        // The line found for the scanned code decides the path. A found line with
                        // an exactly 10-character date is checked. A longer date on a found line
                        // is not checked, but the text is still reselected.
                        DetailBonCmd detailBonCmd = DetailBonCmd.findDetailsCmdByCode(detailBonCmds, codeProd);

                        if (detailBonCmd.getCodart() != null && detailBonCmd.getCodart().length() > 0) {
                            if (datePer.length() == 10) {
                                if (isDateValid(datePer)) {
                                    // An expiry strictly before the server date is refused here. A
                                    // date equal to the server date passes, but the saisie
                                    // dialog's own <= check refuses it on OK.
                                    if (convertStringToTimestamp(datePer) < convertStringToTimestamp(dateServeur)) {

                                        Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Article Périmé");

                                    } else {

                                        // The scanned code, the line's designation and the parsed
                                        // date feed the saisie dialog. That dialog reads the
                                        // article's code, designation and date, and takes the
                                        // remaining amount from the line itself.
                                        Article article = new Article();
                                        article.setCodart(codeProd);
                                        article.setDesart(detailBonCmd.getDesart());
                                        article.setDatPer(getStringToDate(datePer));
                                        article.setQte("100");
                                        showAlerteDialogSaisieArticle(article,detailBonCmd);
                                    }

                                } else {
                                    Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Date Invalide");

                                }
                            }

                        } else {
                            // An unknown code is reported only when the date is exactly 10
                            // characters, so partial or overlong scans stay silent.
                            if (codeProd.length() > 0 && datePer.length() == 10) {
                                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Article n'existe pas");
                            }
                        }

                        // The listener is removed while the cleaned text is written back, since
                        // setText would otherwise fire this watcher again. The text is then
                        // selected, so the next scan overwrites it.
                        txtCodeBarre.removeTextChangedListener(this);
                        txtCodeBarre.setText(codeFormate);
                        txtCodeBarre.setSelection(txtCodeBarre.getText().length());
                        txtCodeBarre.selectAll();

                        txtCodeBarre.addTextChangedListener(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Same scan format as above, but for adding articles. It has no exactly-10 check, so any
        // date of 10 characters or more goes to isDateValid, and an article lookup on the server
        // follows a valid, unexpired date.
        txtCodeBarreAjout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String code = editable.toString();

                    if (code.contains(";")) {

                        String codeFormate = code.trim().replace("DEMO", "").replace("demo","").replace("\n","");
                        String codeProd = codeFormate.split(";")[0].trim();
                        String datePer = codeFormate.split(";")[1];
                        // A shorter date is a scan still arriving: it is not checked and the text is
                        // not reselected, so the next character adds to it instead of replacing it.
                        if (datePer.length() < 10) {
                            return;
                        }

                        if (isDateValid(datePer)) {
                            if (convertStringToTimestamp(datePer) < convertStringToTimestamp(dateServeur)) {

                                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Article Périmé");

                            } else {

                                // The depot's articles matching the scanned code are queried. Only
                                // the first match is used.
                                ArrayList<Article> articles = BlocWSService.ListeArticleByCodDep(code_depot, codeProd, "");

                                if (articles.size() > 0) {

                                    // existe tells showAlerteDialogAjoutArticle whether to create
                                    // a new line or add to the existing one through
                                    // validateListeDetailsByCode_.
                                    Boolean existe = DetailBonCmd.findDetailsByCode(detailBonCmds, articles.get(0).getCodart());
                                    showAlerteDialogAjoutArticle(articles.get(0),existe);
                                } else {
                                    Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Article non disponible");
                                }

                            }

                        } else {
                            Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Date Invalide");

                        }

                        txtCodeBarreAjout.removeTextChangedListener(this);
                        txtCodeBarreAjout.setText(codeFormate);
                        txtCodeBarreAjout.setSelection(txtCodeBarreAjout.getText().length());
                        txtCodeBarreAjout.selectAll();

                        txtCodeBarreAjout.addTextChangedListener(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Focus is given to the scan field and then cleared, with the keyboard hidden, so returning to
     * the screen does not leave the soft keyboard open.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            txtCodeBarre.requestFocus();
            txtCodeBarre.clearFocus();
            hidekeybord(txtCodeBarre);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1 and 2 carry an Article back from RechercheArticleActivity. Requests 10 and 11
        // come from the PIN activities started by codePin, and only a RESULT_OK from them leads to
        // the save confirmation.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Article article = (Article) data.getSerializableExtra("article");

                Boolean existe = data.getBooleanExtra("existe", false);
                Log.e("EXISTE1", String.valueOf(existe));
                showAlerteDialogAjoutArticle(article,existe);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Article article = (Article) data.getSerializableExtra("article");
                // For a saisie pick, the matching order line gives the remaining amount that the
                // dialog shows and splits against.
                DetailBonCmd detailBonCmd = DetailBonCmd.findDetailsCmdByCode(detailBonCmds, article.getCodart());
                showAlerteDialogSaisieArticle(article,detailBonCmd);
            }

        } else if (requestCode == 10 || requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                EnregistrerListBC2Pointage();
            }
        }

    }


    /**
     * In non-pointage modes the stored draft is replaced by deleting then re-adding every current
     * line, so it always mirrors detailBonCmds. In the "p", "dp" and "pp" modes nothing is written
     * locally.
     */
    public void updateDemandeSqlLite(){
        try {
            String pointage = PointageFunction.getPointage(this, p1, p2, bondCmd.getSatisf());
            if (!pointage.equalsIgnoreCase("p") &&
                    !pointage.equalsIgnoreCase("dp") &&
                    !pointage.equalsIgnoreCase("pp")) {
                demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon (), user.getUserName (), clinique.getCodCli ());
                demandeDAO.addDemande(detailBonCmds, user.getUserName(), bondCmd.getNumbon(), clinique.getCodCli());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expands the add panel and collapses the normal panels by changing their heights instead of
     * visibility. Both scan fields are cleared, so leftover text cannot match a pending ';'.
     */
    public void showAjoutArticle(View view) {
        ViewGroup.LayoutParams params = container0.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        container0.setLayoutParams(params);

        txtCodeBarreAjout.setText("");

        params = container1.getLayoutParams();
        params.height = 0;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        container1.setLayoutParams(params);
        // container2 receives the same LayoutParams object as container1, so the two always share
        // one height.
        container2.setLayoutParams(params);
        txtCodeBarre.setText("");

        txtCodeBarreAjout.requestFocus();

    }

    /**
     * Reverses showAjoutArticle, returning focus to the normal scan field. Both add-dialog buttons
     * call it.
     */
    public void hideAjoutArticle(View view) {
        ViewGroup.LayoutParams params = container0.getLayoutParams();
        params.height = 0;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        container0.setLayoutParams(params);

        params = container1.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        container1.setLayoutParams(params);
        container2.setLayoutParams(params);
        txtCodeBarre.setText("");

        txtCodeBarre.requestFocus();

    }

    /**
     * Saving starts with the validation and PIN flow in codePin, and the server update runs only
     * after a PIN activity returns RESULT_OK.
     */
    public void setBtnEnregistrer(View view) {
        codePin();
    }

    /**
     * Builds the adapter over the draft list without merging or replaying it, and turns
     * pull-to-refresh off for the rest of the screen's life.
     */
    public void getlistDetailsBc() {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        detailsBC2PointageAdapter = new DetailsBC2PointageAdapter(detailBonCmds, this, DetailsBC2PointageActivity.this, isPharmacieCentrale);
        detailsBC2PointageAdapter.setHasStableIds(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvDetails.setLayoutManager(layoutManager);
        rvDetails.setAdapter(detailsBC2PointageAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvDetails.getContext(),DividerItemDecoration.VERTICAL);
        rvDetails.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Runs after every server fetch. An empty result means the order is closed and is reported as
     * billed. A first line from another depot is reported as transferred. Either way the screen
     * finishes with RESULT_OK.
     */
    public void onPostExecuteDetailBonCmds() {

        if (detailBonCmds.size() > 0) {
            if (detailBonCmds.get(0).getCoddep().equalsIgnoreCase(code_depot)){

                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                detailsBC2PointageAdapter = new DetailsBC2PointageAdapter(detailBonCmds, this, DetailsBC2PointageActivity.this, isPharmacieCentrale);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                rvDetails.setLayoutManager(layoutManager);
                rvDetails.setItemAnimator(new DefaultItemAnimator());
                rvDetails.setAdapter(detailsBC2PointageAdapter);


                ArrayList <ArticleSaisie> articleSaisies = new ArrayList<>();
                if (detailBonCmds.size() > 0) {
                    // The mode is computed from the order's closure flags and the first line's
                    // status. Both branches merge lines that share an article code, but only the
                    // pointage branch replays earlier entries.
                    String pointage = PointageFunction.getPointage(this, bondCmd.getPointage().getPremierCloture(), bondCmd.getPointage().getDeuxiemeCloture(), detailBonCmds.get(0).getSatisf());
                    if (!pointage.equalsIgnoreCase("p") && !pointage.equalsIgnoreCase("dp") && !pointage.equalsIgnoreCase("pp")) {
                        Boolean existe = false;

                        ArrayList<DetailBonCmd> detailBonCmdsFiltred = new ArrayList<>();
                        // Duplicate codes, compared without regard to case, are folded into the
                        // first line with that code by summing the total, anesthesiste and panseur
                        // quantities. For example, two lines of 2 and 3 become one line of 5.
                        for (int i = 0; i < detailBonCmds.size(); i++) {
                             existe = false;
                            for (int index = 0; index < detailBonCmdsFiltred.size(); index++) {
                                if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(detailBonCmdsFiltred.get(index).getCodart())) {
                                    detailBonCmdsFiltred.get(index).setQuantite(String.valueOf(stringToIntQte(detailBonCmds.get(i).getQuantite()) + stringToIntQte(detailBonCmdsFiltred.get(index).getQuantite())));
                                    detailBonCmdsFiltred.get(index).setQteAnest(String.valueOf(stringToIntQte(detailBonCmds.get(i).getQteAnest()) + stringToIntQte(detailBonCmdsFiltred.get(index).getQteAnest())));
                                    detailBonCmdsFiltred.get(index).setQtePans(String.valueOf(stringToIntQte(detailBonCmds.get(i).getQtePans()) + stringToIntQte(detailBonCmdsFiltred.get(index).getQtePans())));
                                    existe = true;
                                    Log.e("filtreddd",detailBonCmdsFiltred.get(index).toString());
                                }
                            }
                            if (!existe) {
                                detailBonCmdsFiltred.add(detailBonCmds.get(i));
                            }
                        }

                        Log.e("articleSaisies",gson.toJson(articleSaisies).toString());
                        detailBonCmds.clear();
                        detailBonCmds.addAll(detailBonCmdsFiltred);
                        Log.e("detailBonCmdsAvant",detailBonCmds.toString());

                    } else {

                        Boolean existe = false;

                        ArrayList<DetailBonCmd> detailBonCmdsFiltred = new ArrayList<>();
                        for (int i = 0; i < detailBonCmds.size(); i++) {

                            // In pointage modes each original line is first copied into an
                            // ArticleSaisie with its quantity, expiry, hors-panier and command
                            // quantities. The copy is taken before any merge changes the line, so
                            // it keeps the per-line values.
                            articleSaisies.add(new ArticleSaisie(detailBonCmds.get(i).getCodart(),
                                    String.valueOf(stringToIntQte(detailBonCmds.get(i).getQuantite())),
                                    getDate(detailBonCmds.get(i).getDatePer()),String.valueOf(detailBonCmds.get(i).getQtehorspanier()),
                                    String.valueOf(detailBonCmds.get(i).getQtecom())));


                            existe = false;
                            for (int index = 0; index < detailBonCmdsFiltred.size(); index++) {
                                if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(detailBonCmdsFiltred.get(index).getCodart())) {
                                    detailBonCmdsFiltred.get(index).setQuantite(String.valueOf(stringToIntQte(detailBonCmds.get(i).getQuantite()) + stringToIntQte(detailBonCmdsFiltred.get(index).getQuantite())));
                                    detailBonCmdsFiltred.get(index).setQteAnest(String.valueOf(stringToIntQte(detailBonCmds.get(i).getQteAnest()) + stringToIntQte(detailBonCmdsFiltred.get(index).getQteAnest())));
                                    detailBonCmdsFiltred.get(index).setQtePans(String.valueOf(stringToIntQte(detailBonCmds.get(i).getQtePans()) + stringToIntQte(detailBonCmdsFiltred.get(index).getQtePans())));
                                    existe = true;
                                    Log.e("filtreddd",detailBonCmdsFiltred.get(index).toString());
                                }
                            }
                            if (!existe) {

                                detailBonCmdsFiltred.add(detailBonCmds.get(i));

                            }
                        }


                        Log.e("articleSaisies",gson.toJson(articleSaisies).toString());
                        detailBonCmds.clear();
                        detailBonCmds.addAll(detailBonCmdsFiltred);
                        // The merged list is sorted and shown before the replay, so the replay's
                        // later refreshes act on the final line order.
                        orderListByValidatedAndNotifyDataSetChanged();
                        Log.e("detailBonCmdsAvant",detailBonCmds.toString());

                        // Copies without an expiry are skipped. For the others, the hors-panier
                        // part is recorded separately. For example, a quantity of 5 with 2 hors
                        // panier records 3 normally and then 2 as hors panier, under the same date
                        // and command quantity.
                        for (int i = 0; i<articleSaisies.size(); i++) {
                            if (articleSaisies.get(i).getDatPer().length() > 0 ) {
                                if (stringToIntQte(articleSaisies.get(i).getQteHorsPanier()) > 0 ) {

                                    int qteAvecPanier = stringToIntQte(articleSaisies.get(i).getQte()) - stringToIntQte(articleSaisies.get(i).getQteHorsPanier());
                                    validateListeDetailsByCode(articleSaisies.get(i).getCodeArt(),
                                            String.valueOf(qteAvecPanier),articleSaisies.get(i).getDatPer(), false,stringToIntQte(articleSaisies.get(i).getQteCom()));
                                    validateListeDetailsByCode(articleSaisies.get(i).getCodeArt(),
                                            articleSaisies.get(i).getQteHorsPanier(),articleSaisies.get(i).getDatPer(), true,stringToIntQte(articleSaisies.get(i).getQteCom()));

                                }else {
                                    validateListeDetailsByCode(articleSaisies.get(i).getCodeArt(),
                                            articleSaisies.get(i).getQte(),articleSaisies.get(i).getDatPer(), false,stringToIntQte(articleSaisies.get(i).getQteCom()));
                                }
                            }
                        }
                        Log.e("detailBonCmdsApres",gson.toJson(detailBonCmds).toString());

                    }
                }

            }else {
                Alerte.getAlerte(this, false, "Bon de commande transféré !");
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

        } else {
            Alerte.getAlerte(this, false, "Bon de commande facturé !");
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
        // Central-pharmacy visibility rules are applied again after loading.
        configurationPharmacieCentre(code_depot);
    }

    /**
     * Any running fetch is cancelled first, so only the newest task's result reaches
     * onPostExecute.
     */
    public void startBigAffiche() {
        try {
            if (bigAfficheListBCc != null) {
                cancelBigAffiche();
            }
            bigAfficheListBCc = new BigAfficheListBCc();
            bigAfficheListBCc.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(true) stops onPostExecute from running. doInBackground checks isCancelled only before
     * the fetch, so a fetch already under way still completes.
     */
    public void cancelBigAffiche() {
        try {
            bigAfficheListBCc.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Any failure, such as a null view, is caught and logged, and the keyboard then stays as it
     * was.
     */
    public void hidekeybord(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus moves to the panseur field first, so the keyboard closes before the picker opens. The
     * picked date is written to the current dialog's expiry field.
     */
    public void setupDate(View view) {
        txtQtePanseur.requestFocus();
        hidekeybord(txtQtePanseur);
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // calendar is shared by both pickers, so the next picker opens on the last date
                // chosen.
                calendar.set(year, monthOfYear, dayOfMonth);
                txtdatePeremp.setText(getDateString(calendar));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Days before the server date cannot be picked. The OK checks still refuse a date equal to
        // it.
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis( convertStringToTimestamp(dateServeur));
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Same picker for the saisie dialog. Here the focus step sits inside a try, so it does not
     * depend on an add dialog having been built.
     */
    public void setupDate_(View view) {
        try {
            txtQteAFacture.requestFocus();
            hidekeybord(txtQteAFacture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                txtdatePeremp.setText(getDateString(calendar));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis( convertStringToTimestamp(dateServeur));
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle("Choisir Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    public void showAlerteDialogAjoutArticle(Article article,Boolean existe) {

        // With autoDismiss off, a failed check shows an alert and keeps the dialog open, and only
        // the success path and Annuler dismiss it.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Ajout Article : ")

                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK")
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_ajout_article, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Checks run in order: the date must be valid, then strictly after the
                        // server date, then the quantities are checked.
                        if (!isDateValid(txtdatePeremp.getText().toString())) {
                            Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Date Invalide !!");
                        } else if (convertStringToTimestamp(txtdatePeremp.getText().toString()) <= convertStringToTimestamp(dateServeur)) {
                            Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Article Périmé");
                        } else {

                            // Both fields must be non-empty, their sum above 0 and no larger than
                            // the article's quantity. For example, 2 + 1 passes against an article
                            // quantity of 3, and 2 + 2 fails.
                            if (txtQteAnesthesiste.getText().toString().length() == 0 || txtQtePanseur.getText().toString().length() == 0) {
                                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Veuillez saisir une quantité");
                            } else if ((stringToIntQte(txtQteAnesthesiste.getText().toString()) + stringToIntQte(txtQtePanseur.getText().toString())) == 0) {
                                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Veuillez saisir une quantité supérieur  à 0");
                            } else if ((stringToIntQte(txtQteAnesthesiste.getText().toString()) + stringToIntQte(txtQtePanseur.getText().toString())) > stringToIntQte(article.getQte())) {
                                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Veuillez saisir une quantité supérier à la quantité de l'article ");
                            } else {

                                Log.e("EXISTE", String.valueOf(existe));
                                // For an article not on the order, a line is created with the
                                // typed quantities and nothing recorded yet. It is placed at the
                                // top, sorted, and then the whole total is recorded as hors
                                // panier.
                                if (!existe) {

                                    int qteTotale = stringToIntQte(txtQteAnesthesiste.getText().toString()) + stringToIntQte(txtQtePanseur.getText().toString());
                                    DetailBonCmd detailBonCmd = new DetailBonCmd();
                                    detailBonCmd.setCodart(article.getCodart());
                                    detailBonCmd.setDesart(article.getDesart());
                                    detailBonCmd.setQuantite(String.valueOf(qteTotale));
                                    detailBonCmd.setQteAnest(txtQteAnesthesiste.getText().toString());
                                    detailBonCmd.setQtePans(txtQtePanseur.getText().toString());
                                    // New lines get status "NST", and an empty family field is
                                    // kept as an empty string.
                                    detailBonCmd.setSatisf("NST");
                                    if (txtFamArticle.getText().toString().equalsIgnoreCase("")){
                                        detailBonCmd.setFamArt("");
                                    }else {
                                        detailBonCmd.setFamArt(txtFamArticle.getText().toString());
                                    }
                                    detailBonCmd.setQuantiteSaisie(0);
                                    detailBonCmd.setQteAnestSaisie(0);
                                    detailBonCmd.setQtePansSaisie(0);

                                    detailBonCmds.add(0,detailBonCmd);

                                    orderListByValidatedAndNotifyDataSetChanged();
                                    // Tracing anesthesiste 2 and panseur 1: the line total is 3,
                                    // the anesthesiste amount 3 exceeds the 2 ordered, and the
                                    // panseur amount 3 exceeds the 1 ordered. The amount is
                                    // therefore split into 2 anesthesiste and 1 panseur, both hors
                                    // panier.
                                    validateListeDetailsByCode(article.getCodart(), String.valueOf(qteTotale), txtdatePeremp.getText().toString(), true,0);

                                }else {
                                    // For an article already on the order, each typed quantity is
                                    // recorded against its own remainder.
                                    validateListeDetailsByCode_(article.getCodart(), txtQtePanseur.getText().toString(), txtQteAnesthesiste.getText().toString(), txtdatePeremp.getText().toString());
                                }

                                hideAjoutArticle(null);
                                dialog.dismiss();

                            }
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
                })
                .build();

        // The views of this dialog are stored in the shared fields, so the callbacks above and
        // setupDate read them.
        txtFamArticle = (EditText) dialog.getView().findViewById(R.id.txtFamArticle);
        txtDesignation = (EditText) dialog.getView().findViewById(R.id.txtDesignation);
        txtQtePanseur = (EditText) dialog.getView().findViewById(R.id.txtQtePanseur);
        linQtePansAlerte = (LinearLayout) dialog.getView().findViewById(R.id.linQtePans);
        txtQteAnesthesiste = (EditText) dialog.getView().findViewById(R.id.txtQteAnesthesiste);
        txtdatePeremp = (EditText) dialog.getView().findViewById(R.id.txtdatePeremp);
        txtTitleQte = (TextView) dialog.getView().findViewById(R.id.txtTitleQte);
        txtdatePeremp.setText(getDate(article.getDatPer()));

        txtQte = (EditText) dialog.getView().findViewById(R.id.txtQte);
        txtDesignation.setText(article.getDesart());

        txtQtePanseur.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtQteAnesthesiste.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // All three fields start at "0", so a hidden panseur field still parses as 0 in the sums.
        txtQte.setText("0");
        txtQtePanseur.setText("0");
        txtQteAnesthesiste.setText("0");

        // Each watcher recomputes the read-only total from both fields, whichever one changed.
        txtQtePanseur.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int qteTotale = stringToIntQte(txtQteAnesthesiste.getText().toString()) + stringToIntQte(txtQtePanseur.getText().toString());
                    txtQte.setText(String.valueOf(qteTotale));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        txtQteAnesthesiste.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int qteTotale = stringToIntQte(txtQteAnesthesiste.getText().toString()) + stringToIntQte(txtQtePanseur.getText().toString());
                    txtQte.setText(String.valueOf(qteTotale));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        txtQteAnesthesiste.requestFocus();
        txtQteAnesthesiste.selectAll();
        // Half a second later the anesthesiste field is refocused and the keyboard forced open,
        // once the dialog window is on screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtQteAnesthesiste.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(txtQteAnesthesiste.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);

        // In single-quantity paniers the panseur row is collapsed and the remaining field is
        // titled "Quantité".
        if (!ListBCActivity.isPanier_Pan_Anest) {
            hideView(linQtePansAlerte);
            txtTitleQte.setText("Quantité");
        }
        dialog.show();
    }

    /**
     * Records a received amount for an existing line under one expiry date. The amount left to
     * receive decides whether any part counts as hors panier.
     */
    public void showAlerteDialogSaisieArticle(Article article,DetailBonCmd detailBonCmd) {
        KeyboardUtil.hideSoftKeyboard(this);

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Saisie Article : ")

                .maxIconSize(40)
                .negativeText("Annuler")
                .positiveText("OK")
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_saisie_article, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // The quantity is checked before the date. Exceptions from parsing or
                        // recording are caught, and the dialog then stays open.
                        if (txtQteAFacture.getText().toString().length() == 0) {
                            Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Veuillez saisir une quantité");

                        } else if (stringToIntQte(txtQteAFacture.getText().toString()) == 0) {
                            Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Veuillez saisir une quantité supérieur à 0");

                        } else {
                            try {

                                if (!isDateValid(txtdatePeremp.getText().toString())) {
                                    Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Date Invalide !!");
                                } else if (convertStringToTimestamp(txtdatePeremp.getText().toString()) <= convertStringToTimestamp(dateServeur)) {
                                    Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Article Périmé");

                                } else {
                                    // The remainder is the line total minus what is already
                                    // recorded. For example, total 5 with 3 recorded leaves 2.
                                    // Typing 4 records 2 normally and then 2 as hors panier.
                                    int qteReste = stringToIntQte(detailBonCmd.getQuantite()) - detailBonCmd.getQuantiteSaisie();
                                    if (stringToIntQte(txtQteAFacture.getText().toString()) <= qteReste) {

                                        validateListeDetailsByCode(article.getCodart(), txtQteAFacture.getText().toString(), txtdatePeremp.getText().toString(), false, 0);
                                    } else {
                                        validateListeDetailsByCode(article.getCodart(), String.valueOf(qteReste), txtdatePeremp.getText().toString(), false, 0);
                                        qteReste = stringToIntQte(txtQteAFacture.getText().toString()) - qteReste;
                                        validateListeDetailsByCode(article.getCodart(), String.valueOf(qteReste), txtdatePeremp.getText().toString(), true, 0);

                                    }
                                    hidekeybord(txtQteAFacture);
                                    // The scan field is emptied after a successful entry, so the
                                    // next scan starts from a blank field.
                                    txtCodeBarre.setText("");
                                    dialog.dismiss();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        // At this point txtQteAFacture still refers to the previous dialog's field, or to null on
        // the first call, where hidekeybord's catch absorbs the failure.
        hidekeybord(txtQteAFacture);

        txtDesignation = (EditText) dialog.getView().findViewById(R.id.txtDesignation);
        txtQteAFacture = (EditText) dialog.getView().findViewById(R.id.txtQteAFacture);
        txtQteReste = (EditText) dialog.getView().findViewById(R.id.txtQteReste);
        txtminDatePeremp = (TextView) dialog.getView().findViewById(R.id.txtminDatePeremp);
        txtdatePeremp = (EditText) dialog.getView().findViewById(R.id.txtdatePeremp);
        txtdatePeremp.setText(getDate(article.getDatPer()));

        txtDesignation.setText(article.getDesart());


        // The remaining amount is shown read-only, and the quantity starts at 1.
        int qteReste = stringToIntQte(detailBonCmd.getQuantite()) - detailBonCmd.getQuantiteSaisie();
        txtQteReste.setText(String.valueOf(qteReste));
        txtQteAFacture.setText("1");
        // For these two clinic codes the quantity cannot be edited, so each accepted scan records
        // exactly 1.
        if (clinique.codCli.equalsIgnoreCase("MED01") || clinique.codCli.equalsIgnoreCase("VA011")) {
            txtQteAFacture.setEnabled(false);
            hidekeybord(txtQteAFacture);
        }else{
            txtQteAFacture.setEnabled(true);
            txtQteAFacture.requestFocus();
            txtQteAFacture.selectAll();

        }

        // The keyboard is toggled after 500 ms whether or not the quantity field is enabled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(txtQteAFacture.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);

        dialog.show();
    }


    /**
     * Records qte for every line whose code matches without regard to case. Within the order
     * total, anesthesiste is filled first. For a line of total 4, anesthesiste 3 and panseur 1,
     * qte 2 goes to anesthesiste, and qte 4 is split into 3 anesthesiste and 1 panseur.
     * Integer.valueOf throws on a non-numeric qte.
     */
    public void validateListeDetailsByCode(String codeArt, String qte, String datePer, Boolean horsPanier,int qteCom) {
        Log.e("demandeRecuperation 1", detailBonCmds.toString());
        for (int i = 0; i < detailBonCmds.size(); i++) {
            if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(codeArt)) {

                DetailBonCmd detailBonCmd = detailBonCmds.get(i);
                // This branch applies when the amount stays within the order total. The amount
                // goes wholly to anesthesiste if it fits, else wholly to panseur if that fits,
                // else anesthesiste's remainder is filled and the rest goes to panseur.
                if ((detailBonCmd.getQuantiteSaisie() + Integer.valueOf(qte)) <= stringToIntQte(detailBonCmd.getQuantite())) {
                    int qteAnest = detailBonCmd.getQteAnestSaisie() + Integer.valueOf(qte);
                    int qtePans = detailBonCmd.getQtePansSaisie() + Integer.valueOf(qte);

                    if (qteAnest <= stringToIntQte(detailBonCmd.getQteAnest())) {
                        saisieAnesthesiste(detailBonCmd, Integer.valueOf(qte), datePer, horsPanier,qteCom);

                    } else if (qtePans <= stringToIntQte(detailBonCmd.getQtePans())) {
                        saisiePanseur(detailBonCmd, Integer.valueOf(qte), datePer, horsPanier,qteCom);

                    } else {
                        qteAnest = stringToIntQte(detailBonCmd.getQteAnest()) - detailBonCmd.getQteAnestSaisie();

                        saisieAnesthesiste(detailBonCmd, qteAnest, datePer, horsPanier,qteCom);
                        qtePans = Integer.valueOf(qte) - qteAnest;
                        saisiePanseur(detailBonCmd, qtePans, datePer, horsPanier,qteCom);

                    }
                } else if (stringToIntQte(detailBonCmd.getQtePans()) == detailBonCmd.getQtePansSaisie()) {
                    // Past the order total with panseur already full, the whole amount is recorded
                    // as anesthesiste hors panier, whatever horsPanier was passed.
                    saisieAnesthesiste(detailBonCmd, Integer.valueOf(qte), datePer, true,qteCom);


                } else {
                    // Otherwise the panseur remainder is filled first and the rest goes to
                    // anesthesiste, both as hors panier. For example, panseur 1 ordered with 0
                    // recorded and qte 2 gives 1 panseur and then 1 anesthesiste.
                    int qtePans = stringToIntQte(detailBonCmd.getQtePans()) - detailBonCmd.getQtePansSaisie();

                    saisiePanseur(detailBonCmd, qtePans, datePer, true,qteCom);
                    int qteAnest = Integer.valueOf(qte)-qtePans;
                    saisieAnesthesiste(detailBonCmd, qteAnest, datePer, true,qteCom);

                }
            }
        }
        // The list is sorted, the adapter refreshed and the draft rewritten once after all
        // matching lines are updated.
        orderListByValidatedAndNotifyDataSetChanged();
        Log.e("demandeRecuperation 2", detailBonCmds.toString());
    }


    /**
     * For an article already on the order, the panseur and anesthesiste quantities are recorded
     * separately against their own remainders. An amount over a remainder fills the remainder and
     * records the excess as hors panier: example, remainder 2 and 5 typed records 2, then 3 hors
     * panier.
     */
    public void validateListeDetailsByCode_(String codeArt, String qtePanseur, String qteAnesth, String datePer) {
        Log.e("demandeRecuperation 1", detailBonCmds.toString());
        Boolean horsPanier = false;

        for (int i = 0; i < detailBonCmds.size(); i++) {
            if (detailBonCmds.get(i).getCodart().equalsIgnoreCase(codeArt)) {

                DetailBonCmd detailBonCmd = detailBonCmds.get(i);

                int qtePansReste = stringToIntQte(detailBonCmd.getQtePans()) - detailBonCmd.getQtePansSaisie();

                // The panseur amount is recorded only when it is above 0.
                if (Integer.valueOf(qtePanseur) > 0) {
                    if (Integer.valueOf(qtePanseur) <= qtePansReste) {

                        saisiePanseur(detailBonCmd, Integer.valueOf(qtePanseur), datePer, horsPanier,0);

                    } else {
                        saisiePanseur(detailBonCmd, qtePansReste, datePer, horsPanier,0);
                        qtePansReste = Integer.valueOf(qtePanseur) - qtePansReste;
                        saisiePanseur(detailBonCmd, qtePansReste, datePer, true,0);

                    }
                }

                // The anesthesiste amount is recorded even when it is 0, which still marks the
                // line valid and can add a zero-count sub-entry for the date.
                int qteAnestReste = stringToIntQte(detailBonCmd.getQteAnest()) - detailBonCmd.getQteAnestSaisie();
                if (Integer.valueOf(qteAnesth) <= qteAnestReste) {
                    saisieAnesthesiste(detailBonCmd, Integer.valueOf(qteAnesth), datePer, horsPanier,0);

                } else {
                    saisieAnesthesiste(detailBonCmd, qteAnestReste, datePer, horsPanier,0);
                    qteAnestReste = Integer.valueOf(qteAnesth) - qteAnestReste;
                    saisieAnesthesiste(detailBonCmd, qteAnestReste, datePer, true,0);

                }

            }
        }
        orderListByValidatedAndNotifyDataSetChanged();
        Log.e("demandeRecuperation 2", detailBonCmds.toString());

    }

    /**
     * Records qte units for the panseur on a line. It raises the line's running totals, adds qte
     * to qtehorspanier when horsPanier is set, and keeps one sub-entry per expiry date in
     * getDetails(), with dates compared ignoring case. If the entered panseur total passes the
     * ordered panseur quantity, that quantity is raised to the entered one and the ordered total
     * by as much.
     */
    public void saisiePanseur(DetailBonCmd detailBonCmd, int qte, String datePer, Boolean horsPanier,int qtecom) {
        // horsPanier only decides whether qte is also added to the hors-panier counts. The
        // recorded totals rise by qte in both cases.
        int qtehorspanier = 0;
        if (horsPanier) {
            qtehorspanier = qte;
        }
        detailBonCmd.setValide(true);
        detailBonCmd.setQtePansSaisie(detailBonCmd.getQtePansSaisie() + qte);
        detailBonCmd.setQuantiteSaisie(detailBonCmd.getQuantiteSaisie() + qte);
        detailBonCmd.setQtehorspanier(detailBonCmd.getQtehorspanier()+ qtehorspanier);
        // Example: ordered panseur 2 and total 5. After recording brings panseur to 3, the total
        // becomes 5 + 3 - 2 = 6 and ordered panseur becomes 3.
        if (stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
            detailBonCmd.setQuantite(String.valueOf(stringToIntQte(detailBonCmd.getQuantite()) + detailBonCmd.getQtePansSaisie() - stringToIntQte(detailBonCmd.getQtePans())));
            detailBonCmd.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));

        }

        // The line keeps the last date recorded, which validationListBC sends when the line has no
        // sub-entries.
        detailBonCmd.setDatePer(datePer);
        // The first sub-entry copies the line's ordered quantities and current anesthesiste count,
        // and starts its panseur and total counts at qte.
        if (detailBonCmd.getDetails().size() == 0) {

            DetailBonCmd detailBonCmd_ = new DetailBonCmd();
            detailBonCmd_.setCodart(detailBonCmd.getCodart());
            detailBonCmd_.setDesart(detailBonCmd.getDesart());
            if (stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
                detailBonCmd_.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
            } else {
                detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
            }
            detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
            detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
            detailBonCmd_.setQuantiteSaisie(qte);
            detailBonCmd_.setQtePansSaisie(qte);
            detailBonCmd_.setQteAnestSaisie(detailBonCmd.getQteAnestSaisie());
            detailBonCmd_.setQtehorspanier(qtehorspanier);
            detailBonCmd_.setDatePer(datePer);
            detailBonCmd_.setQtecom(qtecom);
            detailBonCmd_.setValide(true);
            detailBonCmd.getDetails().add(detailBonCmd_);
        } else {
            Boolean existe = false;
            // A sub-entry with the same date is replaced by a new object holding its old counts
            // plus qte. The existe flag stops the search after the first match.
            for (int index = 0; index < detailBonCmd.getDetails().size(); index++) {
                if (!existe) {
                    if (detailBonCmd.getDetails().get(index).getDatePer().equalsIgnoreCase(datePer)) {
                        DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                        detailBonCmd_.setCodart(detailBonCmd.getCodart());
                        detailBonCmd_.setDesart(detailBonCmd.getDesart());
                        if (stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
                            detailBonCmd_.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
                        } else {
                            detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                        }
                        detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                        detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
                        detailBonCmd_.setQuantiteSaisie(detailBonCmd.getDetails().get(index).getQuantiteSaisie() + qte);
                        detailBonCmd_.setQtePansSaisie(detailBonCmd.getDetails().get(index).getQtePansSaisie() + qte);
                        detailBonCmd_.setQteAnestSaisie(detailBonCmd.getDetails().get(index).getQteAnestSaisie());
                        detailBonCmd_.setQtehorspanier(detailBonCmd.getDetails().get(index).getQtehorspanier() + qtehorspanier);
                        detailBonCmd_.setDatePer(datePer);
                        // A positive qtecom replaces the stored command quantity. A zero qtecom
                        // keeps the previous one.
                        if (qtecom > 0) {
                            detailBonCmd_.setQtecom(qtecom);
                        }else {
                            detailBonCmd_.setQtecom(detailBonCmd.getDetails().get(index).getQtecom());
                        }
                        detailBonCmd_.setValide(true);
                        detailBonCmd.getDetails().set(index, detailBonCmd_);
                        existe = true;
                    }
                }
            }
            // A date with no sub-entry yet starts a new one with only this panseur amount, and its
            // anesthesiste count at 0.
            if (!existe) {
                DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                detailBonCmd_.setCodart(detailBonCmd.getCodart());
                detailBonCmd_.setDesart(detailBonCmd.getDesart());
                if (stringToIntQte(detailBonCmd.getQtePans()) < detailBonCmd.getQtePansSaisie()) {
                    detailBonCmd_.setQtePans(String.valueOf(detailBonCmd.getQtePansSaisie()));
                } else {
                    detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                }
                detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());

                detailBonCmd_.setQuantite(detailBonCmd.getQuantite());

                detailBonCmd_.setQuantiteSaisie(qte);
                detailBonCmd_.setQtePansSaisie(qte);
                detailBonCmd_.setQteAnestSaisie(0);
                detailBonCmd_.setQtehorspanier(qtehorspanier);
                detailBonCmd_.setDatePer(datePer);
                detailBonCmd_.setQtecom(qtecom);
                detailBonCmd_.setValide(true);
                detailBonCmd.getDetails().add(detailBonCmd_);
            }
        }
    }

    /**
     * Mirrors saisiePanseur for anesthesiste amounts. It raises the ordered anesthesiste quantity
     * and the total when the recorded amount passes them, keeps one sub-entry per expiry date, and
     * copies the line's panseur count only into the first sub-entry.
     */
    public void saisieAnesthesiste(DetailBonCmd detailBonCmd, int qte, String datePer, Boolean horsPanier,int qtecom) {
        int qtehorspanier = 0;
        if (horsPanier) {
            qtehorspanier = qte;
        }
        detailBonCmd.setValide(true);
        detailBonCmd.setQteAnestSaisie(detailBonCmd.getQteAnestSaisie() + qte);
        detailBonCmd.setQuantiteSaisie(detailBonCmd.getQuantiteSaisie() + qte);
        detailBonCmd.setQtehorspanier(detailBonCmd.getQtehorspanier()+ qtehorspanier);
        if (stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
            detailBonCmd.setQuantite(String.valueOf(stringToIntQte(detailBonCmd.getQuantite()) + detailBonCmd.getQteAnestSaisie() - stringToIntQte(detailBonCmd.getQteAnest())));
            detailBonCmd.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
        }

        detailBonCmd.setDatePer(datePer);
        if (detailBonCmd.getDetails().size() == 0) {

            DetailBonCmd detailBonCmd_ = new DetailBonCmd();
            detailBonCmd_.setCodart(detailBonCmd.getCodart());
            detailBonCmd_.setDesart(detailBonCmd.getDesart());

            detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
            if (stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
                detailBonCmd_.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
            } else {
                detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
            }
            detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
            detailBonCmd_.setQuantiteSaisie(qte);
            detailBonCmd_.setQtePansSaisie(detailBonCmd.getQtePansSaisie());
            detailBonCmd_.setQteAnestSaisie(qte);
            detailBonCmd_.setQtehorspanier(qtehorspanier);
            detailBonCmd_.setQtecom(qtecom);
            detailBonCmd_.setDatePer(datePer);
            detailBonCmd_.setValide(true);
            detailBonCmd.getDetails().add(detailBonCmd_);
        } else {
            Boolean existe = false;
            for (int index = 0; index < detailBonCmd.getDetails().size(); index++) {
                if (!existe) {
                    if (detailBonCmd.getDetails().get(index).getDatePer().equalsIgnoreCase(datePer)) {
                        DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                        detailBonCmd_.setCodart(detailBonCmd.getCodart());
                        detailBonCmd_.setDesart(detailBonCmd.getDesart());

                        detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                        if (stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
                            detailBonCmd_.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
                        } else {
                            detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                        }
                        detailBonCmd_.setQuantite(detailBonCmd.getQuantite());
                        detailBonCmd_.setQuantiteSaisie(detailBonCmd.getDetails().get(index).getQuantiteSaisie() + qte);
                        detailBonCmd_.setQtePansSaisie(detailBonCmd.getDetails().get(index).getQtePansSaisie());
                        detailBonCmd_.setQteAnestSaisie(detailBonCmd.getDetails().get(index).getQteAnestSaisie() + qte);
                        detailBonCmd_.setDatePer(datePer);
                        if (qtecom > 0) {
                            detailBonCmd_.setQtecom(qtecom);
                        }else {
                            detailBonCmd_.setQtecom(detailBonCmd.getDetails().get(index).getQtecom());
                        }
                        detailBonCmd_.setQtehorspanier(detailBonCmd.getDetails().get(index).getQtehorspanier() + qtehorspanier);
                        detailBonCmd_.setValide(true);
                        detailBonCmd.getDetails().set(index, detailBonCmd_);
                        existe = true;
                    }
                }
            }

            if (!existe) {
                DetailBonCmd detailBonCmd_ = new DetailBonCmd();
                detailBonCmd_.setCodart(detailBonCmd.getCodart());
                detailBonCmd_.setDesart(detailBonCmd.getDesart());
                detailBonCmd_.setQtePans(detailBonCmd.getQtePans());
                if (stringToIntQte(detailBonCmd.getQteAnest()) < detailBonCmd.getQteAnestSaisie()) {
                    detailBonCmd_.setQteAnest(String.valueOf(detailBonCmd.getQteAnestSaisie()));
                } else {
                    detailBonCmd_.setQteAnest(detailBonCmd.getQteAnest());
                }
                detailBonCmd_.setQuantite(detailBonCmd.getQuantite());

                detailBonCmd_.setQuantiteSaisie(qte);
                detailBonCmd_.setQtePansSaisie(0);
                detailBonCmd_.setQteAnestSaisie(qte);
                detailBonCmd_.setDatePer(datePer);
                detailBonCmd_.setQtehorspanier(qtehorspanier);
                detailBonCmd_.setQtecom(qtecom);
                detailBonCmd_.setValide(true);
                detailBonCmd.getDetails().add(detailBonCmd_);

            }
        }

    }



    /**
     * The view is collapsed by giving it new zero-size LinearLayout parameters instead of changing
     * its visibility.
     */
    void hideView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    /**
     * Depot "99" marks central-pharmacy mode. In that mode the add button is hidden except for the
     * two listed clinic codes, and saving is hidden when the order is at status "P".
     */
    public void configurationPharmacieCentre(String code_depot) {
        if (code_depot.equalsIgnoreCase("99")) {
            isPharmacieCentrale = true;
            if (!clinique.getCodCli().equalsIgnoreCase("car01") && !clinique.getCodCli().equalsIgnoreCase("car021")) {
                btnAjoutArticle.setVisibility(View.INVISIBLE);

            }
            if (bondCmd.getSatisf().equalsIgnoreCase("P")) {
                findViewById(R.id.btnValider).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Lines are sorted by family, then by validation state through the combined comparator. When
     * no adapter exists yet, the notify call throws, and that catch also skips the draft write.
     */
    public void orderListByValidatedAndNotifyDataSetChanged() {
        try {
            Collections.sort(detailBonCmds, new DetailBCComparator(new DetailBCFamArtComparator(),new DetailBCValideComparator()));
            for (DetailBonCmd detailBonCmd: detailBonCmds) {
                Log.d("orderListByValidated", gson.toJson(detailBonCmd));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            detailsBC2PointageAdapter.notifyDataSetChanged();
            updateDemandeSqlLite();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the closure flags to the status sent on save. The second closure gives "P", the first
     * alone gives "DP", and neither gives "PP".
     */
    public String getSatisf() {
        return p2 ? "P" : p1 ? "DP" : "PP";
    }

    /**
     * Saving needs every line validated and at least one recorded entry. After that, the user is
     * checked for a block, authenticated on the server, and sent to create a PIN (request 11) or
     * enter one (request 10).
     */
    public void codePin() {
        ArrayList<ListeArticle> listeArticles = new ArrayList<>();
        Boolean validationBc = validationListBC(listeArticles);
        Log.e("ListeArticle2",gson.toJson(listeArticles).toString());

        if (!validationBc) {
            Alerte.getAlerte(this, false, "Veuillez valider tous les articles !");
            btnValider.setEnabled(true);

        }else {

            // Now is in seconds, and the user is reloaded by the clinic code from
            // ListBC2PointageActivity. A user stays blocked while the block time plus
            // TEMPS_BLOCAGE is later than now. For example, a sum of 1300 against a now of 1200
            // blocks.
            Long dateDeb = System.currentTimeMillis()/1000;
            user = userDAO.getUserByCodeCli(codeCli);
            // dateFin is built from the user just reloaded. The value is scaled to milliseconds
            // for getDatePin.
            String dateFin = getDatePin((user.getDateBlockage() + TEMPS_BLOCAGE) * 1000);

            if (user.getBlocked() && user.getDateBlockage() + TEMPS_BLOCAGE > dateDeb) {
                Toast.makeText(this, "Vous êtes bloqué jusqu'à " + dateFin, Toast.LENGTH_LONG).show();
            } else {
                // Once past the block, the flag is cleared and stored, whether or not it was set.
                user.setBlocked (false);
                userDAO.updateUser(user);

                DossierSoinWSService.Connection (clinique.getUrlServer(user));
                authentification = DossierSoinWSService.GetAuthentification (user.getUserName(), user.getPassWord());

                if (authentification.getUserName() != null) {
                    // A PIN left empty after the literal marker text is removed leads to PIN
                    // creation. Otherwise the stored PIN is passed to the validation screen.
                    if (authentification.getCodePin().replace("anyType{}","").equalsIgnoreCase("")) {
                        Intent intent = new Intent(this, AjoutPinActivity.class);
                        intent.putExtra("userName", user.getUserName());
                        intent.putExtra("codCli", codeCli);
                        startActivityForResult(intent, 11);
                    } else {
                        Intent intent = new Intent(this, ValidationPinActivity.class);
                        intent.putExtra("codCli", codeCli);
                        intent.putExtra("userName", user.getUserName());
                        intent.putExtra("codePin", authentification.getCodePin());
                        startActivityForResult(intent, 10);
                    }
                }else{
                    // Authentication without a user name removes the local user for this clinic
                    // code.
                    userDAO.deleteUserByCodeCli(codeCli);
                    Toast.makeText(this, "Merci de vérifier votre connexion !", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void EnregistrerListBC2Pointage() {

        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Voulez vous enregistrer la demande de l'acte "+bondCmd.getLiblele()+"?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<ListeArticle> listeArticles = new ArrayList<>();
                        // The lines are validated again at confirmation, since they may have
                        // changed while the PIN screen was open.
                        Boolean validationBc = validationListBC(listeArticles);
                        Log.e("ListeArticle2",gson.toJson(listeArticles).toString());
                        if (!validationBc) {
                            Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Veuillez valider tous les articles !");
                            btnValider.setEnabled(true);
                        } else {
                            String numBon = bondCmd.getNumbon();
                            String userName = user.getUserName();
                            String numCha = bondCmd.getNumCha();
                            String numDoss = bondCmd.getClient().getNumDoss();
                            String satisf = getSatisf();

                            // The service answers the text "true", compared without regard to case
                            // after trimming, on success. Any other answer is shown to the user as
                            // the error message.
                            String result = BlocWSService.updateListeArticleBonCmd(listeArticles,numBon,code_depot,userName,numCha,numDoss,satisf);

                            if (result.trim().equalsIgnoreCase("true")) {
                                Alerte.getAlerte(DetailsBC2PointageActivity.this, true, "Enregistrement effectué avec succès !");
                                Intent intent =new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                // finish only schedules the close, so the draft delete on the next
                                // line still runs.
                                finish();
                                demandeDAO.deleteDemandeByNumBonAndUserAndCodCli(bondCmd.getNumbon(), user.getUserName(), clinique.getCodCli());

                            } else {
                                btnValider.setEnabled(true);
                                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, result);

                            }
                        }
                    }
                })
                .setNegativeButton("Non", null)
                .show();

    }

    /**
     * Fills list with one entry per recorded sub-entry, or per line without sub-entries, and drops
     * entries whose recorded quantity is 0. Returns true only when every line is marked valid and
     * list is not empty. For example, 3 lines with 2 valid give false.
     */
    public Boolean validationListBC(ArrayList<ListeArticle> list) {
        Log.e("ListeArticle1",gson.toJson(detailBonCmds).toString());
        int validationTotal = 0;
        for (int i = 0; i < detailBonCmds.size(); i ++) {


            if (detailBonCmds.get(i).getValide()) {
                validationTotal ++;
            }

            ArrayList<DetailBonCmd> detailBonCmdsByDate = detailBonCmds.get(i).getDetails();
            // Sub-entries send their own recorded total, anesthesiste, panseur, command and
            // hors-panier counts under their expiry date.
            if (detailBonCmdsByDate.size() > 0){
                for (int j =0; j < detailBonCmdsByDate.size(); j++) {

                    DetailBonCmd detailBonCmd = detailBonCmdsByDate.get(j);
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
                        list.add(listeArticle);
                    }
                }
            }else {

                // A line without sub-entries sends its ordered quantities. Its date is sent only
                // when something was recorded, but nothing is sent when the recorded amount is 0.
                DetailBonCmd detailBonCmd = detailBonCmds.get(i);
                ListeArticle listeArticle = new ListeArticle();
                listeArticle.setCod(detailBonCmd.getCodart());
                if(detailBonCmd.getQuantiteSaisie() > 0){
                    listeArticle.setDatPer(detailBonCmd.getDatePer());
                } else {
                    listeArticle.setDatPer("");
                }
                listeArticle.setLibelle(detailBonCmd.getDesart());
                listeArticle.setQte(detailBonCmd.getQuantite());
                listeArticle.setQteAnesth(detailBonCmd.getQteAnest());
                listeArticle.setQtePans(detailBonCmd.getQtePans());
                listeArticle.setQtecom(String.valueOf(detailBonCmd.getQtecom()));
                listeArticle.setQtehorspanier(String.valueOf(detailBonCmd.getQtehorspanier()));

                if(detailBonCmd.getQuantiteSaisie() > 0){
                    list.add(listeArticle);
                }
            }
        }
        if (detailBonCmds.size() == validationTotal && list.size() != 0) {
            return true;
        }

        return false;
    }


    /**
     * Fetches the order lines off the main thread. The refresh spinner shows while it runs, and
     * onPostExecute hands the result to onPostExecuteDetailBonCmds.
     */
    private class BigAfficheListBCc extends AsyncTask<Void, Integer, Void> {
        String dep = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!isCancelled()) {
                // The field is replaced by the server's list, so the adapter built before still
                // holds the old list until onPostExecute rebuilds it.
                detailBonCmds = BlocWSService.detailBonCmd ( bondCmd.getNumbon(), code_depot);
                for (int i = 0; i < detailBonCmds.size(); i++) {
                    Log.d ("detailsLog", detailBonCmds.get (i).toString());
                }
                // The fetched lines are sorted here. The adapter refresh and draft write in that
                // method run inside its catch.
                orderListByValidatedAndNotifyDataSetChanged();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Lock the screen when this user may not do the current pointage step
            if (detailBonCmds.size() > 0
                    && (!p1 && !p2 && !detailBonCmds.get(0).getUtilis().equalsIgnoreCase(user.getUserName()) && detailBonCmds.get(0).getSatisf().equalsIgnoreCase("PP")
                    || p1 && !p2 && (detailBonCmds.get(0).getUtilis().equalsIgnoreCase(user.getUserName()) && detailBonCmds.get(0).getSatisf().equalsIgnoreCase("PP") || !detailBonCmds.get(0).getUtilis().equalsIgnoreCase(user.getUserName()) && detailBonCmds.get(0).getSatisf().equalsIgnoreCase("DP")))) {

                // The controls are locked in two cases. With neither closure set, the first line
                // belongs to another user at "PP". With only the first closure set, either the
                // same user's line is at "PP" or another user's line is at "DP". The lines are
                // still loaded and shown below.
                Alerte.getAlerte(DetailsBC2PointageActivity.this, false, "Vous n'êtes pas autorisé à effectuer le pointage");
                txtCodeBarre.setEnabled(false);
                txtCodeBarreAjout.setEnabled(false);
                btnRecherche.setEnabled(false);
                btnAjoutArticle.setEnabled(false);
                btnValider.setEnabled(false);
                btnAnnuler.setEnabled(false);
            }
            onPostExecuteDetailBonCmds();
        }
    }

}
