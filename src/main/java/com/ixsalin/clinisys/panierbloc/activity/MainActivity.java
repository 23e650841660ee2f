/*
 * Opens the app either on the stored active user's basket list or on a clinic chooser. At creation
 * it loads the active user, that user's clinic, and the "pointageCli" and pointage preferences. A
 * user with a nonzero id is sent to ListBC2PointageActivity when "pointageCli" is "o" and the
 * pointage flag is set, otherwise to ListBCActivity. With no active user, getListClinique fills
 * the list with favourites, a separator row and the remaining clinics. Tapping a clinic either
 * reactivates its stored user or opens LoginActivity. Swipe-to-refresh reloads through
 * getListClinique, and getListCliniqueForced does the same only after the server answers.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.CliniqueAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.GetListClinique;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.param.Config;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSServiceAndroid;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    ListView lvClinique;
    CliniqueAdapter cliniqueAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Display order is favourites, then the separator, then the others. Item clicks index
     * cliniquesListAfficher by position, so it must match what the adapter shows. cliniquesList is
     * reused to hold first the source list, then the non-favourite clinics.
     */
    ArrayList<Clinique> cliniquesListFavorie = new ArrayList<>();
    ArrayList<Clinique> cliniquesListAfficher = new ArrayList<>();
    ArrayList<Clinique> cliniquesList = new ArrayList<>();
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    User user = new User();
    Clinique clinique = new Clinique();
    ImageView btnStatu;
    TextView txtTitleListClinique;
    String mode = "main";
    /**
     * Both routing values are read once in onCreate and reused by item clicks, so preference
     * changes made elsewhere are only seen when this screen is recreated.
     */
    String pointageCli = "";
    boolean pointageBloc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        OtherFunction.strictMode();

        lvClinique = findViewById(R.id.lvClinique);
        btnStatu = findViewById(R.id.btnstatu);
        txtTitleListClinique = findViewById(R.id.txtTitleListClinique);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());

        //Existing active user
        user = userDAO.getUserActive();
        // The clinic lookup runs even when no user is active, using whatever code that empty user
        // carries.
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        Configuration configuration = PanierBlocFunction.getConfigurationByCode(this, "pointageCli");
        // Holds the value LoginActivity.cliniquePointage stored; option "o" alone is not enough to
        // route to the pointage list.
        pointageCli = configuration.getValeur();
        Log.d("2émePointage", pointageCli);
        //2ème Pointage
        pointageBloc = PanierBlocFunction.getConfigurationPointage(this);
        Log.d("2émePointageBloc", String.valueOf(pointageBloc));

        // An id of 0 means no active user; otherwise the chooser is skipped and finish() keeps
        // back navigation from returning here.
        if (user.getId() != 0) {
            // Both conditions are needed: for example "O" with the depot pointage flag false still
            // opens ListBCActivity.
            if (pointageCli.equalsIgnoreCase("o") && pointageBloc) {
                Intent intent = new Intent(getBaseContext(), ListBC2PointageActivity.class);
                intent.putExtra("codCli", clinique.getCodCli());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getBaseContext(), ListBCActivity.class);
                intent.putExtra("codCli", clinique.getCodCli());
                startActivity(intent);
            }
            finish();
        } else {
            getListClinique();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListClinique();
            }
        });


        lvClinique.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The separator row built in getListClinique is recognised only by its name text,
                // so both strings must stay identical; tapping it does nothing.
                if (cliniquesListAfficher.get(position).getNomCli().toString().equals("Autre Cliniques: ")) {
                    return;
                } else {
                    // LoginActivity stores a user after a successful authentication; if one exists
                    // for this clinic code it is marked active again and the login screen is
                    // skipped.
                    if (userDAO.getUserByCodCliCount(cliniquesListAfficher.get(position).getCodCli()) > 0) {
                        user = userDAO.getUserByCodeCli(cliniquesListAfficher.get(position).getCodCli().toString());
                        user.setActive(true);
                        userDAO.updateUser(user);
                        Intent intent;
                        if (pointageCli.equalsIgnoreCase("o") && pointageBloc) {
                            intent = new Intent(getBaseContext(), ListBC2PointageActivity.class);
                        } else {
                            intent = new Intent(getBaseContext(), ListBCActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("codCli", cliniquesListAfficher.get(position).getCodCli());
                        startActivity(intent);
                        finish();
                    } else {
                        // No stored user for this clinic, so LoginActivity is opened with the
                        // "codCli" extra it requires.
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        intent.putExtra("codCli", cliniquesListAfficher.get(position).getCodCli());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Source selection: in debug mode the web service list for Config.Module is used, otherwise
     * the local store. A non-empty result replaces the store. An empty debug answer falls back to
     * the stored clinics. If the store is still empty, the built-in list is saved. Example: with 2
     * favourites the display shows those 2, the separator, then whatever getOtherClinique returns.
     */
    public void getListClinique() {
        swipeRefreshLayout.setRefreshing(true);
        DossierSoinWSServiceAndroid.Connection();
        if (Config.IS_DEBUGGING) {
            cliniquesList = DossierSoinWSServiceAndroid.ListCliniqueForAndroidByModule(Config.Module);
        } else {
            cliniquesList = cliniqueDAO.getAllClinique();
        }
        // On the non-debug path this writes back the same list that was just read from the store.
        if (cliniquesList.size() > 0) {
            cliniqueDAO.deleteAllClinique();
            cliniqueDAO.addListClinique(cliniquesList);
        } else {
            // An empty remote answer in debug mode reuses the stored clinics, so a failed fetch
            // does not wipe the cached list.
            if (Config.IS_DEBUGGING) {
                cliniquesList = cliniqueDAO.getAllClinique();
            }
            cliniqueDAO.deleteAllClinique();
            cliniqueDAO.addListClinique(cliniquesList);
        }


        // Last resort: the built-in list from GetListClinique, persisted like the others so that
        // favourites and other-clinic queries can use it.
        if (cliniquesList.size() == 0) {
            cliniquesList = GetListClinique.getListCliniqueStatique();
            cliniqueDAO.deleteAllClinique();
            cliniqueDAO.addListClinique(cliniquesList);
        }

        cliniquesListFavorie = cliniqueDAO.getCliniqueFavorie();
        cliniquesListAfficher.clear();
        if (cliniquesListFavorie.size() > 0) {
            // Synthetic separator row with id 10000; the click listener matches it by its "Autre
            // Cliniques: " name.
            cliniquesListFavorie.add(new Clinique(10000, "Autre Cliniques: ", "111100", "", ""));
            cliniquesListAfficher.addAll(cliniquesListFavorie);
            cliniquesList = cliniqueDAO.getOtherClinique();
            cliniquesListAfficher.addAll(cliniquesList);
        } else {
            cliniquesList = cliniqueDAO.getAllClinique();
            cliniquesListAfficher.addAll(cliniquesList);
        }
        // A new adapter is created on each refresh over the same cliniquesListAfficher instance
        // that the click listener reads.
        cliniqueAdapter = new CliniqueAdapter(getBaseContext(), R.layout.row_clinique, cliniquesListAfficher);
        lvClinique.setAdapter(cliniqueAdapter);
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Runs the same pipeline as getListClinique, but only when Config.SERVEUR_CSYS answers. Its
     * View parameter fits a layout click binding.
     */
    public void getListCliniqueForced(View view) {
        swipeRefreshLayout.setRefreshing(true);
        if (OtherFunction.isConnectedToServer(Config.SERVEUR_CSYS)) {
            DossierSoinWSServiceAndroid.Connection();
            if (Config.IS_DEBUGGING) {
                cliniquesList = DossierSoinWSServiceAndroid.ListCliniqueForAndroidByModule(Config.Module);
            } else {
                cliniquesList = cliniqueDAO.getAllClinique();
            }
            if (cliniquesList.size() > 0) {
                cliniqueDAO.deleteAllClinique();
                cliniqueDAO.addListClinique(cliniquesList);
            } else {
                if (Config.IS_DEBUGGING) {
                    cliniquesList = cliniqueDAO.getAllClinique();
                }
                cliniqueDAO.deleteAllClinique();
                cliniqueDAO.addListClinique(cliniquesList);
            }


            if (cliniquesList.size() == 0) {
                cliniquesList = GetListClinique.getListCliniqueStatique();
                cliniqueDAO.deleteAllClinique();
                cliniqueDAO.addListClinique(cliniquesList);
            }
            cliniquesListFavorie = cliniqueDAO.getCliniqueFavorie();
            cliniquesListAfficher.clear();
            if (cliniquesListFavorie.size() > 0) {
                cliniquesListFavorie.add(new Clinique(10000, "Autre Cliniques: ", "111100", "", ""));
                cliniquesListAfficher.addAll(cliniquesListFavorie);
                cliniquesList = cliniqueDAO.getOtherClinique();
                cliniquesListAfficher.addAll(cliniquesList);
            } else {
                cliniquesList = cliniqueDAO.getAllClinique();
                cliniquesListAfficher.addAll(cliniquesList);
            }
            cliniqueAdapter = new CliniqueAdapter(getBaseContext(), R.layout.row_clinique, cliniquesListAfficher);
            lvClinique.setAdapter(cliniqueAdapter);
            swipeRefreshLayout.setRefreshing(false);
        } else {

            // Server unreachable: the current list and the store stay untouched, and only the
            // spinner is stopped.
            Toast.makeText(this, "Problème de connexion Internet !", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);

        }
        swipeRefreshLayout.setRefreshing(false);
    }
}
