/*
 * Lets the user record and cancel article returns against one purchase order passed in the
 * launching intent, whose client, dossier, room, order number and date are shown as a header. A
 * background task loads two lists from the web service: the order lines still open to return, used
 * to match scanned or searched articles, and the returns already entered, shown with tick boxes in
 * the list. A scanned "code;date" text, or an article picked on the search screen, opens a dialog
 * that posts one return and reloads both lists on success. Ticked rows can be sent for deletion
 * after confirmation, which also reloads. Lookups find nothing until the first load has filled the
 * open lines.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.ArticleDejaSaisieAdapter;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.helper.StringFunction;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.ListeArticle;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

public class RetourBCActivity extends AppCompatActivity {

    RecyclerView rvDetails;
    ArticleDejaSaisieAdapter articleDejaSaisieAdapter;
    BondCmd bondCmd;
    TextView txtDescrip;
    /**
     * txtQte, txtDesignation and txtdatePeremp are rebound each time showAlerteDialogRetourArticle
     * builds a dialog, so the save callback reads the views of the most recently built dialog.
     */
    EditText txtCodeBarre, txtCodeBarreAjout, txtQteAFacture, txtQteReste, txtQteAnesthesiste, txtQte, txtDesignation
            , txtdatePeremp;
    EditText txtQtePanseur = null;
    /**
     * articlesDejaSaisie backs the list of returns already entered; articlesReste holds the order
     * lines still returnable and is the lookup source for scans and the return dialog.
     * BigAfficheListArticle replaces both references on every reload.
     */
    ArrayList<ArticleSaisie> articlesDejaSaisie = new ArrayList<>();
    ArrayList<ArticleSaisie> articlesReste = new ArrayList<>();
    View btnSupprimer;
    SwipeRefreshLayout swipeRefreshLayout;
    MaterialSpinner spinnerDate;
    TextView txtminDatePeremp;
    private Handler mHandler = new Handler();
    /**
     * Takes its value from ListBCActivity.fulldate in onCreate; a scanned date whose timestamp is
     * earlier than this one is refused as expired.
     */
    String dateServeur  = "";

    /**
     * Row holding the date spinner, hidden when the article's date already matches an open order
     * line.
     */
    LinearLayout LdateArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retour_bc);

        txtDescrip = (TextView) findViewById(R.id.txtDescrip);
        rvDetails = (RecyclerView) findViewById(R.id.rvDetails);
        txtCodeBarre = (EditText) findViewById(R.id.txtCodeBarre);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
        // The order must be present under "bonCmd", since the header and every web call
        // dereference it.
        bondCmd = (BondCmd) getIntent().getSerializableExtra("bonCmd");

        // Department code read once from the "catDep" configuration entry and sent with each
        // deletion call.
        final String coddep = PanierBlocFunction.getConfigurationByCode(RetourBCActivity.this, "catDep").getValeur();
        btnSupprimer = findViewById(R.id.btnSupprimerALL);

        dateServeur = ListBCActivity.fulldate;

        // The client name is cut to 20 characters, and "CBCB" becomes "CB" only in the displayed
        // number; web calls keep the raw getNumbon value.
        txtDescrip.setText(OtherFunction.fromHtml("<b>" + StringFunction.subString(bondCmd.getClient().getNomCli(), 20) + "</b>" +
                "<br>N° Doss : <b>" + bondCmd.getClient().getNumDoss() + "</b> CH : <b> " + bondCmd.getNumCha() + "</b>" + "<br>N° BC : <b>" + bondCmd.getNumbon().replace("CBCB","CB") + " </b>" + DateFunction.getDate(bondCmd.getDatbon())));

        // First load; the list is empty until this task finishes.
        new BigAfficheListArticle().execute();

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always ends with RESULT_OK and an empty intent.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        findViewById(R.id.btnRecherche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(RetourBCActivity.this, RechercheRetourArticleActivity.class);
                intent.putExtra("numbon", bondCmd.getNumbon());
                // Request code 1 is matched in onActivityResult, which expects the picked article
                // under "article".
                startActivityForResult(intent, 1);
            }
        });
        txtCodeBarre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing then requesting focus with select-all makes the next scan replace the
                // whole content instead of appending to it.
                txtCodeBarre.clearFocus();
                txtCodeBarre.requestFocus();
                txtCodeBarre.setSelectAllOnFocus(true);
                txtCodeBarre.selectAll();
            }
        });
        // From API 21 the soft keyboard stays closed when the field gains focus; the setter does
        // not exist at lower levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txtCodeBarre.setShowSoftInputOnFocus(false);
        }
        txtCodeBarre.addTextChangedListener(new TextWatcher() {

            // Nothing happens until the text holds a semicolon, so a scan is handled only once its
            // separator has arrived.
            public void afterTextChanged(Editable s) {

                String text = s.toString();
                try {
                    if (text.contains(";")) {

                        // The whole text is trimmed before "DEMO" and "demo" are removed, then the
                        // code part is trimmed again while the date part is not, so the date must
                        // be exactly 10 characters. For example "DEMOA12 ;" followed by a
                        // 10-character date gives code "A12" and that date; parts after a second
                        // semicolon are ignored.
                        String data = text.trim().replace("DEMO", "").replace("demo", "").replace("\n", "");
                        String codebarer = data.split(";")[0].trim();
                        String date = data.split(";")[1];

                        // The result is tested for a non-empty code rather than for null.
                        final ArticleSaisie articleSaisie = ArticleSaisie.findArticleByCode(articlesReste, codebarer);

                        // Known code with a 10-character date: invalid dates and dates before
                        // dateServeur raise an alert, any other date is stored on the article and
                        // opens the return dialog. Unknown code with a 10-character date reports a
                        // missing article. A date of any other length raises no alert and only
                        // rewrites the field.
                        if (articleSaisie.getCodeArt() != null && articleSaisie.getCodeArt().length() > 0 && date.length() == 10) {
                            if (DateFunction.isDateValid(date)) {
                                if (DateFunction.convertStringToTimestamp(date) < DateFunction.convertStringToTimestamp(dateServeur)) {
                                    Alerte.getAlerte(RetourBCActivity.this, false, "Article Périmé");
                                } else {
                                    articleSaisie.setDatPer(DateFunction.getStringToDate(date));
                                    showAlerteDialogRetourArticle(articleSaisie);
                                }
                            } else {
                                Alerte.getAlerte(RetourBCActivity.this, false, "Date Invalide");
                            }
                        } else if (codebarer.length() > 0 && date.length() == 10) {
                            Alerte.getAlerte(RetourBCActivity.this, false, "Article n'existe pas");
                        }

                        // The listener is removed while the field is rewritten, because the
                        // cleaned text still holds a semicolon and would otherwise be handled
                        // again by this same method.
                        txtCodeBarre.removeTextChangedListener(this);
                        txtCodeBarre.setText(data);
                        txtCodeBarre.setSelection(txtCodeBarre.getText().length());
                        // The rewritten text is left selected so the next scan overwrites it.
                        txtCodeBarre.selectAll();
                        txtCodeBarre.addTextChangedListener(this);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as no text after the semicolon, is only
                    // printed, and the field keeps what was typed.
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        btnSupprimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "", title = getResources().getString(R.string.confirmation);

                final ArrayList<ListeArticle> listeArticles = new ArrayList<>();
                ArrayList<ArticleSaisie> articleSaisiesData;

                // Only rows ticked in the current adapter are sent. Each dated row becomes one
                // ListeArticle. Before the first load has shown the list there is nothing to tick.
                articleSaisiesData = articleDejaSaisieAdapter == null ? new ArrayList<ArticleSaisie>()
                        : articleDejaSaisieAdapter.getItems();
                for (int i = 0; i < articleSaisiesData.size(); i++) {
                    if (articleSaisiesData.get(i).isChecked()) {
                        ListeArticle listeArticle = new ListeArticle();
                        listeArticle.setCod(articleSaisiesData.get(i).getCodeArt());
                        // The stored expiry date is formatted to text by DateFunction.getDate
                        // before sending.
                        listeArticle.setDatPer(DateFunction.getDate(articleSaisiesData.get(i).getDatPer()));
                        listeArticle.setQtecom(articleSaisiesData.get(i).getQte());
                        listeArticle.setLibelle(articleSaisiesData.get(i).getDesart());
                        listeArticles.add(listeArticle);
                    }
                }
                Log.e("listeArticles", listeArticles.toString());
                if (listeArticles.size() > 0) {

                    // One ticked row gives the single-article confirmation; several give the
                    // plural text followed by one block per article, each with code, label, date
                    // and quantity shown through stringToIntQte.
                    if (listeArticles.size() == 1) {

                        message = getResources().getString(R.string.verif_supression_article) + "\n\n"
                                + listeArticles.get(0).getCod() + "   " + listeArticles.get(0).getLibelle()
                                + "   " + listeArticles.get(0).getDatPer() + "    " + NumberFuntion.stringToIntQte(listeArticles.get(0).getQtecom());
                    } else {

                        String allSelectedArticle = "";
                        for (int i = 0; i < listeArticles.size(); i++) {
                            allSelectedArticle = allSelectedArticle + "\n\n"
                                    + listeArticles.get(i).getCod() + "   " + listeArticles.get(i).getLibelle()
                                    + "   " + listeArticles.get(i).getDatPer() + "   " + NumberFuntion.stringToIntQte(listeArticles.get(i).getQtecom());
                        }

                        message = getResources().getString(R.string.verif_supression_tous_article) + allSelectedArticle + "\n\n";
                    }

                    // Fermer only closes the dialog; nothing is sent.
                    new AlertDialog.Builder(RetourBCActivity.this)
                            .setTitle(title)
                            .setMessage(message)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getResources()
                                    .getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Only a result equal to "true" (ignoring case) counts as
                                    // success; any other string is shown as the error. The list is
                                    // reloaded in both cases. The call runs in the background.
                                    new AsyncTask<Void, Integer, String>() {
                                        @Override
                                        protected String doInBackground(Void... params) {
                                            return BlocWSService.supprimerArticlesRetour(listeArticles, bondCmd.getNumbon(), coddep);
                                        }

                                        @Override
                                        protected void onPostExecute(String resultat) {
                                            if (resultat.equalsIgnoreCase("true")) {
                                                Alerte.getAlerte(RetourBCActivity.this, true, "Operation est effectuée avec succès");
                                            } else {
                                                Alerte.getAlerte(RetourBCActivity.this, false, resultat);
                                            }
                                            new BigAfficheListArticle().execute();
                                        }
                                    }.execute();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.fermer), null).show();

                } else {
                    Alerte.getAlerte(RetourBCActivity.this, false, getResources().getString(R.string.veuillez_cocher_au_moins_un_article));
                }
            }
        });
    }

    /**
     * Called after a scan and after a search result. autoDismiss(false) keeps the dialog open
     * after a failed save so the date or quantity can be corrected; it closes only on Annuler or a
     * successful save.
     */
    public void showAlerteDialogRetourArticle(ArticleSaisie articleSaisie) {
        MaterialDialog dialog = new MaterialDialog.Builder(RetourBCActivity.this)
                .title("Retour Article : ").maxIconSize(40)
                .negativeText("Annuler").positiveText("Enregistrer")
                .autoDismiss(false)
                .customView(R.layout.alerte_dialog_retour_article, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        // The date is checked again on save because it may have been edited or
                        // replaced from the spinner since the dialog opened.
                        if (DateFunction.isDateValid(txtdatePeremp.getText().toString())) {

                            // The article's code together with the entered date must match an open
                            // order line; otherwise the save is refused and nothing is sent.
                            ArticleSaisie articleSaisie1 = ArticleSaisie.findArticleByCodeAndDate(articlesReste,
                                    articleSaisie.getCodeArt(), txtdatePeremp.getText().toString());
                            if (articleSaisie1.getCodeArt() != null && articleSaisie1.getCodeArt().length() > 0) {
                                String coddep = PanierBlocFunction.getConfigurationByCode(RetourBCActivity.this, "catDep").getValeur();

                                // The quantity is sent as raw text from the field, starting at
                                // "1". The call runs in the background, and Enregistrer stays
                                // disabled until its result is back.
                                final String qte = txtQte.getText().toString(), datPer = txtdatePeremp.getText().toString();
                                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                new AsyncTask<Void, Integer, String>() {
                                    @Override
                                    protected String doInBackground(Void... params) {
                                        return BlocWSService.ajouterArticleRetour(bondCmd.getNumbon(), coddep, qte
                                                , articleSaisie.getCodeArt(), datPer);
                                    }

                                    @Override
                                    protected void onPostExecute(String resultat) {
                                        // Enregistrer is enabled again whatever the outcome; only
                                        // "true" reloads the lists and closes the dialog, any
                                        // other text is shown while the dialog stays open.
                                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                                        if (resultat.equalsIgnoreCase("true")) {
                                            new BigAfficheListArticle().execute();
                                            dialog.dismiss();
                                            Alerte.getAlerte(RetourBCActivity.this, true, "Enregistrement effectué avec succès");
                                        } else {
                                            Alerte.getAlerte(RetourBCActivity.this, false, resultat);
                                        }
                                    }
                                }.execute();
                            } else {
                                Alerte.getAlerte(RetourBCActivity.this, false, "Date péremption Introuvable pour " + articleSaisie.getDesart());
                            }
                        } else {
                            Alerte.getAlerte(RetourBCActivity.this, false, "Date Invalide !!");
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
        // These lookups reassign the activity fields to this dialog's views, which the save
        // callback reads.
        txtDesignation = (EditText) dialog.getView().findViewById(R.id.txtDesignation);
        txtdatePeremp = (EditText) dialog.getView().findViewById(R.id.txtdatePeremp);
        spinnerDate = (MaterialSpinner) dialog.getView().findViewById(R.id.spinnerDate);
        // On the scan path this is the scanned date; on the search path it is the date carried by
        // the returned article.
        txtdatePeremp.setText(DateFunction.getDate(articleSaisie.getDatPer()));

        LdateArticle = (LinearLayout) dialog.getView().findViewById(R.id.LdateArticle);
        txtQte = (EditText) dialog.getView().findViewById(R.id.txtQte);
        txtDesignation.setText(articleSaisie.getDesart());

        // initialse Qte
        txtQte.setText("1");

        // When the article's own code and date match an open line, the date row is hidden but
        // keeps its space. Otherwise the spinner offers every date known for that code, with an
        // empty first entry so that none starts selected.
        ArticleSaisie articleSaisie1 = ArticleSaisie.findArticleByCodeAndDate(articlesReste, articleSaisie.getCodeArt(),
                articleSaisie.getDatPer());
        if (articleSaisie1.getCodeArt() != null && articleSaisie1.getCodeArt().length() > 0) {
            LdateArticle.setVisibility(View.INVISIBLE);
        } else {
            final ArrayList<String> dates = ArticleSaisie.findDatePersArticle(articlesReste, articleSaisie.getCodeArt());
            dates.add(0, "");
            spinnerDate.setItems(dates);
            spinnerDate.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

                @Override
                public void onItemSelected(MaterialSpinner view, int i, long l, String s) {
                    // Choosing the empty entry leaves the date field unchanged.
                    if (dates.get(i).length() > 0) {
                        txtdatePeremp.setText(dates.get(i));
                    }
                }
            });
        }
        dialog.show();

    }

    /**
     * Reloads both lists. onPreExecute empties articlesReste on the UI thread, so scans made
     * during a reload find no article; doInBackground replaces both list references, and
     * onPostExecute builds a fresh adapter over the new articlesDejaSaisie, clearing any ticks.
     */
    private class BigAfficheListArticle extends AsyncTask<Void, Integer, Void> {
        /**
         * Read when the task object is created, before it executes.
         */
        final String coddep = PanierBlocFunction.getConfigurationByCode(RetourBCActivity.this, "catDep").getValeur();


        protected void onPreExecute() {
            super.onPreExecute();
            articlesReste.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new adapter is needed because doInBackground swapped the list object rather than
            // filling the old one.
            articleDejaSaisieAdapter = new ArticleDejaSaisieAdapter(RetourBCActivity.this,
                    RetourBCActivity.this, articlesDejaSaisie);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvDetails.setLayoutManager(mLayoutManager);
            rvDetails.setItemAnimator(new DefaultItemAnimator());
            rvDetails.setAdapter(articleDejaSaisieAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!isCancelled()) {
                articlesReste = BlocWSService.listeDetail_BC_F2_retour(bondCmd.getNumbon(), coddep);
                articlesDejaSaisie = BlocWSService.listeDesRetourArticle(bondCmd.getNumbon(), coddep);
            }
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the picked article goes straight to the return dialog; unlike the scan
        // path, its date is not compared with dateServeur first.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final ArticleSaisie article = (ArticleSaisie) data.getSerializableExtra("article");
                showAlerteDialogRetourArticle(article);
            }
        }
    }
}
