/*
 * Lets the user pick a depot from the web service's pointage depot list and saves the choice at
 * once as the preferences "catDep" and "descDep", plus a pointage flag. The flag copies the
 * depot's hispointage value only when the stored "pointageCli" option is "o", otherwise it is
 * false. The spinner starts on the depot whose code matches the saved "catDep". The return button
 * opens ListBC2PointageActivity or ListBCActivity by the same rule MainActivity uses, passing
 * codCli back.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.Depot;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

public class ParametrageActivity extends AppCompatActivity {
    /**
     * Spinner positions index this list directly, because descriptions are built in the same order
     * after the blank entry is inserted at 0.
     */
    ArrayList<Depot> depots = new ArrayList<>();
    MaterialSpinner spnDepot;
    String codCli = "";
    String pointageCli;
    View btnReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametrage);

        btnReturn = findViewById(R.id.btnReturn);
        spnDepot = (MaterialSpinner) findViewById(R.id.spnDepot);
        // The "codCli" extra is required here and is only passed on to the list screen when
        // leaving.
        codCli = getIntent().getExtras().get("codCli").toString();
        Configuration configuration = PanierBlocFunction.getConfigurationByCode(this, "pointageCli");
        pointageCli = configuration.getValeur();
        getSpinnerDepot();

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(v);
            }
        });
    }

    public void getSpinnerDepot() {
        depots = BlocWSService.listDepotPointage();
        // The blank entry at position 0 lets the user choose no depot; selecting it stores an
        // empty code and description.
        depots.add(0, new Depot("", "", false));
        List<String> descriptions = new ArrayList<String>();
        for (int i = 0; i < depots.size(); i++) {
            descriptions.add(depots.get(i).getDescDep());
        }
        spnDepot.setItems(descriptions);
        spnDepot.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                try {
                    Configuration configuration = new Configuration();
                    configuration.setCode("catDep");
                    // Every selection writes both keys at once, so there is no separate save step
                    // before leaving.
                    configuration.setValeur(depots.get(position).getCodDep());
                    PanierBlocFunction.setPreferenceConfigurations(ParametrageActivity.this, configuration);
                    Configuration configuration1 = new Configuration();
                    configuration1.setCode("descDep");
                    configuration1.setValeur(depots.get(position).getDescDep());
                    PanierBlocFunction.setPreferenceConfigurations(ParametrageActivity.this, configuration1);
                    // When the clinic option is not "o", the flag is forced to false whatever the
                    // depot says, which keeps MainActivity and finishActivity on ListBCActivity.
                    if (pointageCli.equalsIgnoreCase("o")) {
                        PanierBlocFunction.setPreferencePointage(ParametrageActivity.this, depots.get(position).getHispointage());
                    } else {
                        PanierBlocFunction.setPreferencePointage(ParametrageActivity.this, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Configuration configuration = PanierBlocFunction.getConfigurationByCode(this, "catDep");
        String catDep = configuration.getValeur();
        // Restores the saved depot; every entry is compared, so if several codes match, the last
        // match is the one shown.
        for (int i = 0; i < depots.size(); i++) {
            if (depots.get(i).getCodDep().equalsIgnoreCase(catDep)) {
                spnDepot.setSelectedIndex(i);
            }
        }
        spnDepot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideSoftKeyboard(ParametrageActivity.this);
                // Returning false lets the spinner still handle the touch after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    /**
     * The pointage flag is read fresh from preferences, so a depot chosen on this screen decides
     * which list opens.
     */
    public void finishActivity(View view) {
        Boolean pointage = PanierBlocFunction.getConfigurationPointage(this);
        if (pointageCli.equalsIgnoreCase("o") && pointage) {
            Intent intent = new Intent(this, ListBC2PointageActivity.class);
            intent.putExtra("codCli", codCli);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ListBCActivity.class);
            intent.putExtra("codCli", codCli);
            startActivity(intent);
        }
        finish();
    }
}
