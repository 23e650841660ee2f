/*
 * Shows the login screen for one clinic, whose code arrives in the "codCli" intent extra and is
 * used to load the clinic from the local store and show its name. On validation it points the web
 * service at the clinic's server and requests an authentication for the typed credentials. If the
 * clinic URL answers and the returned active flag is "1" or "true", it saves two server options as
 * preferences. It then opens the basket list screen that the "pointageCli" option selects and
 * stores the user as the clinic's single saved user. The other button returns to the clinic
 * chooser.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Authentification;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSService;

public class LoginActivity extends AppCompatActivity {
    TextView txtNomClinique, txtMsg;
    EditText txtUserName, txtPassWord;
    Button btnValider, btnChangerClinique;
    /**
     * Clinic code from the launching intent; onCreate reads the extra without checks, so every
     * caller must pass "codCli".
     */
    String codCli;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    User user = new User();
    Clinique clinique = new Clinique();
    Authentification authentification = new Authentification();
    /**
     * Last value of server option "60" from cliniquePointage; "o" in any case selects
     * ListBC2PointageActivity instead of ListBCActivity.
     */
    String pointageCli = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        OtherFunction.freeMemory();
        OtherFunction.strictMode();

        txtUserName = findViewById(R.id.txtUsername);
        txtUserName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtPassWord = findViewById(R.id.txtPassword);
        txtMsg = findViewById(R.id.msg);
        txtNomClinique = findViewById(R.id.txtNomClinique);
        btnValider = findViewById(R.id.btnValider);
        btnChangerClinique = findViewById(R.id.btnChangerClinique);

        codCli = getIntent().getExtras().get("codCli").toString();
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The clinic must already be in the local store, because its name is dereferenced right
        // after the lookup.
        clinique = cliniqueDAO.getCliniqueByCodeCli(codCli);

        txtNomClinique.setText(clinique.getNomCli().toString());

        btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is fully filled, including whether the clinic's local URL answered,
                // before clinique.getUrlServer(user) receives it to build the connection.
                Boolean isLocal = OtherFunction.isNetworkAvailable(getBaseContext(), clinique.getUrlLocalCli());
                user.setIsLocal(isLocal);
                user.setIsInf(false);
                user.setUserName(txtUserName.getText().toString());
                user.setPassWord(txtPassWord.getText().toString());
                user.setCodeCli(clinique.codCli);
                DossierSoinWSService.Connection(clinique.getUrlServer(user));
                // Authentication is requested before the reachability check below, and its result
                // replaces the field on every click.
                authentification = DossierSoinWSService.GetAuthentification(user.getUserName(), user.getPassWord());
                try {
                    if (OtherFunction.isConnectedToServer(clinique.getUrlCli())) {
                        // A null active flag counts as a failure; "TRUE" or "1" pass, while "0" or
                        // "false" fall through to the failure message.
                        if (authentification.getActif() != null && (authentification.getActif().equalsIgnoreCase("1") || authentification.getActif().equalsIgnoreCase("true"))) {
                            txtMsg.setTextColor(Color.parseColor("#149500"));
                            txtMsg.setText(getString(R.string.authentification_reussie));
                            // cliniquePointage both persists option "60" under "pointageCli" and
                            // returns it; MainActivity and ParametrageActivity read that stored
                            // value later.
                            pointageCli = cliniquePointage();
                            if (pointageCli.equalsIgnoreCase("o")) {
                                Intent intent = new Intent(getBaseContext(), ListBC2PointageActivity.class);
                                intent.putExtra("codCli", clinique.getCodCli());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getBaseContext(), ListBCActivity.class);
                                intent.putExtra("codCli", clinique.getCodCli());
                                startActivity(intent);

                            }
                            // Only the side effect matters here: the module parameter is stored
                            // under "pointageSalleBloc".
                            pointageSalleBloc();
                            // finish() only schedules the close, so the user save below still runs
                            // in this handler.
                            finish();
                            user.setActive(true);
                            user.setStatu(true);
                            // Deleting by clinic code before adding keeps one stored user per
                            // clinic; it is saved active so MainActivity's getUserActive finds it
                            // at the next start.
                            userDAO.deleteUserByCodeCli(clinique.codCli);
                            userDAO.addUser(user);
                            Toast.makeText(LoginActivity.this, user.toString(), Toast.LENGTH_SHORT);
                        } else {
                            txtMsg.setText(R.string.authentification_echouée);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Impossible de se connecter au serveur !", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception from the web calls, navigation or DAO writes is logged with
                    // the current stack trace instead of crashing the screen.
                    MessageLog.CatchMessage(new Exception().getStackTrace(), e);
                }
            }
        });


        btnChangerClinique.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-animation flag and overridePendingTransition(0, 0) remove the transition,
                // and finishing drops the login screen from the back stack.
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                LoginActivity.this.overridePendingTransition(0, 0);
                LoginActivity.this.finish();

            }
        });


    }

    /**
     * Reads option "60" from the web service that the click handler connected, so it must run
     * after Connection, then stores it as configuration "pointageCli".
     */
    public String cliniquePointage() {
        String pointageCli = DossierSoinWSService.GetOptionVersionByCode("60");
        Configuration configuration = new Configuration();
        configuration.setCode("pointageCli");
        configuration.setValeur(pointageCli);
        PanierBlocFunction.setPreferenceConfigurations(this, configuration);
        return pointageCli;
    }

    /**
     * Same pattern as cliniquePointage for the DMI parameter "modulePointageSalleBloc", stored
     * under "pointageSalleBloc".
     */
    public String pointageSalleBloc() {
        String pointageBloc = DossierSoinWSService.GetParamDMIByCode("modulePointageSalleBloc");
        Configuration configuration = new Configuration();
        configuration.setCode("pointageSalleBloc");
        configuration.setValeur(pointageBloc);
        PanierBlocFunction.setPreferenceConfigurations(this, configuration);
        return pointageBloc;
    }

}
