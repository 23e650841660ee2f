/*
 * Shows a four-digit keypad, fills the four boxes one digit at a time, and submits once the fourth
 * digit is in. onCreate reads the two extras and wires the buttons. The digit listener and the
 * delete button share nbreTextRempli, which is both the count of filled boxes and the index of the
 * next box. onPinSaisi calls connexion to point the web service at the clinic, sends the PIN and
 * finishes. A subclass can swap the layout and the submit step through getLayout and onPinSaisi,
 * and can reuse viderTextes and connexion.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSService;

/**
 * Creates the user's four-digit PIN on the server (extras userName and codCli). RESULT_OK when
 * the server answers "true"; otherwise an alert and RESULT_CANCELED, as on Back. The keypad code
 * also serves ChangerPinActivity.
 */
public class AjoutPinActivity extends Activity {

    /**
     * The four digit boxes in entry order; textes[nbreTextRempli] is always the next box to fill.
     */
    EditText[] textes;
    TextView txtTitle;
    String codCli, userName;
    // number of filled boxes (0 to 4)
    int nbreTextRempli = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayout is overridable, so a subclass layout is inflated here and must contain the
        // same view ids that are looked up below.
        setContentView(getLayout());

        // Both extras are required: if either is absent, get returns null and toString throws, so
        // the screen fails in onCreate.
        codCli = getIntent().getExtras().get("codCli").toString();
        userName = getIntent().getExtras().get("userName").toString();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Nouveau code PIN");
        textes = new EditText[]{(EditText) findViewById(R.id.text_1), (EditText) findViewById(R.id.text_2),
                (EditText) findViewById(R.id.text_3), (EditText) findViewById(R.id.text_4)};
        // The ten digit buttons share the one listener, which reads the digit from the button
        // itself.
        int[] boutons = {R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6,
                R.id.bt_7, R.id.bt_8, R.id.bt_9};
        for (int id : boutons) {
            findViewById(id).setOnClickListener(mybtnClick);
        }
        findViewById(R.id.bt_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does nothing when the boxes are empty; otherwise it steps back before
                // clearing, so with 3 boxes filled it clears textes[2] and leaves the count at 2.
                if (nbreTextRempli > 0) {
                    nbreTextRempli--;
                    textes[nbreTextRempli].setText("");
                }
            }
        });
    }

    protected int getLayout() {
        return R.layout.activity_ajout_pin;
    }

    // the digit is the button's text
    private View.OnClickListener mybtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without this guard a fifth tap would index past the end of textes.
            if (nbreTextRempli < 4) {
                textes[nbreTextRempli].setText(((Button) v).getText().toString());
                nbreTextRempli++;
            }
            // This is a separate check, not an else, so the tap that fills the fourth box also
            // submits: with "1", "2", "3" entered, a tap on 7 fills textes[3] and sends "1237".
            if (nbreTextRempli == 4) {
                String pin = "";
                for (EditText texte : textes) {
                    pin += texte.getText().toString();
                }
                onPinSaisi(pin);
            }
        }
    };

    /** Called with the four digits once the boxes are full. */
    protected void onPinSaisi(String pin) {
        // connexion has to run before the web-service call, because it sets the server URL that
        // the call uses.
        connexion();
        String reponse = DossierSoinWSService.AjoutCodePinByUserName(userName, pin);
        // Spaces and case are ignored, so " TRUE" counts as success; any other answer, empty
        // included, counts as failure.
        if (reponse.trim().equalsIgnoreCase("true")) {
            setResult(RESULT_OK, getIntent());
        } else {
            // A blank answer is replaced by "Erreur" so that the alert is never empty.
            Alerte.getAlerte(this, false, reponse.trim().length() > 0 ? reponse : "Erreur");
            setResult(RESULT_CANCELED, getIntent());
        }
        finish();
    }

    /**
     * The count goes back to 0 so that the next tap fills the first box again; ChangerPinActivity
     * uses this between the old PIN and the new one.
     */
    protected void viderTextes() {
        for (EditText texte : textes) {
            texte.setText("");
        }
        nbreTextRempli = 0;
    }

    /** Points DossierSoinWSService at the server of the clinic codCli, for its stored user. */
    protected void connexion() {
        // For an unknown code the DAO returns an empty Clinique, whose URLs are "", so Connection
        // then receives "".
        Clinique clinique = new CliniqueDAO(getBaseContext()).getCliniqueByCodeCli(codCli);
        User user = new UserDAO(getBaseContext()).getUserByCodeCli(codCli);
        DossierSoinWSService.Connection(clinique.getUrlServer(user));
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }
}
