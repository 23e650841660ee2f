/*
 * Fills a RecyclerView with order bons and matches each row's buttons and clicks to a bon by its
 * position. onBindViewHolder reloads the clinic for code_cli, fills the row, and decides which
 * icons and buttons show from satisf, numDoss, the activity's code_depot and listDemandes, and a
 * DMI parameter. Clicking a row opens DetailsBCActivity. The retour button opens RetourBCActivity,
 * sometimes only after a background check with the medecin web service. BCFilter swaps bondCmds
 * for a filtered list, and later binds and clicks index into that list.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.activity.DetailsBCActivity;
import com.ixsalin.clinisys.panierbloc.activity.ListBCActivity;
import com.ixsalin.clinisys.panierbloc.activity.RetourBCActivity;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSService;
import com.ixsalin.clinisys.panierbloc.webServices.WebServiceMedecinEventsService;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists order bons (BondCmd) for the clinic code_cli and filters them by bon number, numCha,
 * numDoss or client name. bondCmds holds what is shown, and bondCmdstRecherche keeps the full list
 * the filter searches.
 */
public class BCAdapter extends RecyclerView.Adapter<BCAdapter.MyViewHolder> implements Filterable {

    final Gson gson = new Gson();
    ArrayList<BondCmd> bondCmds;
    BCFilter bCFilter;

    /**
     * Starts as the same list object as bondCmds. It is never reassigned, so it stays the full
     * list while bondCmds changes.
     */
    private ArrayList<BondCmd> bondCmdstRecherche;
    private Context context;
    ListBCActivity listBCActivity;

    /**
     * Read again from the "pointageSalleBloc" configuration on each retour click, so a change
     * takes effect without rebuilding the adapter.
     */
    String clotureSalleOp = "";

    /**
     * Replaced on every bind. The retour check uses the clinic from the latest bind to reach the
     * web service URL.
     */
    Clinique clinique = new Clinique();
    CliniqueDAO cliniqueDAO;
    String code_cli;

    /**
     * Both list fields point to the same list here. An empty filter query later makes bondCmds
     * that same object again.
     */
    public BCAdapter(ArrayList<BondCmd> bondCmds, Context context, ListBCActivity listBCActivity, String code_cli) {
        this.bondCmds = bondCmds;
        this.bondCmdstRecherche = bondCmds;
        this.context = context;
        this.listBCActivity = listBCActivity;
        this.code_cli = code_cli;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNumBon, txtDateBon, txtNomClient, txtDescription, txtActe, txtChanger;
        private LinearLayout rowFG;
        private CircleImageView img;
        private ImageView alerte;
        private Button btnRetour;

        private MyViewHolder(View view) {
            super(view);
            img = (CircleImageView) view.findViewById(R.id.img);
            txtChanger = (TextView) view.findViewById(R.id.txtChanger);
            txtNumBon = (TextView) view.findViewById(R.id.txtNumBon);
            txtDateBon = (TextView) view.findViewById(R.id.txtDateBon);
            txtNomClient = (TextView) view.findViewById(R.id.txtNomClient);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtActe = (TextView) view.findViewById(R.id.txtActe);
            rowFG = (LinearLayout) view.findViewById(R.id.rowFG);
            alerte = (ImageView) view.findViewById(R.id.alerte);
            btnRetour = (Button) view.findViewById(R.id.btnRetour);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bc, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Every bind looks up the clinic for code_cli again. The background retour task reads
        // clinique.getUrlCli() from the result.
        cliniqueDAO = new CliniqueDAO(this.context);
        clinique = cliniqueDAO.getCliniqueByCodeCli(code_cli);

        // Shortens the shown number only, so "CBCB12" displays as "CB12". The bon object and the
        // filter still use the full numbon.
        holder.txtNumBon.setText(bondCmds.get(position).getNumbon().replace("CBCB","CB"));
        holder.txtDateBon.setText(DateFunction.getDate(bondCmds.get(position).getDatbon()));

        if (bondCmds.get(position).getClient().getNomCli().length() > 0) {
            holder.txtNomClient.setText(bondCmds.get(position).getClient().getNomCli());
        } else {
            holder.txtNomClient.setText("");
        }

        // With a salle, the acte shows the salle in bold above the label. Otherwise it shows the
        // label alone, still parsed as HTML.
        if (bondCmds.get(position).getSalle().length() > 0) {
            String text = "<b>" + bondCmds.get(position).getSalle() + "</b>" + "<br>" + bondCmds.get(position).getLiblele();
            holder.txtActe.setText(OtherFunction.fromHtml(text));
        } else {
            holder.txtActe.setText(OtherFunction.fromHtml(bondCmds.get(position).getLiblele()));
        }

        holder.txtChanger.setText(bondCmds.get(position).getLiblele());

        // An empty numDoss blanks the description even when numCha is set. Otherwise it reads
        // "numDoss - numCha".
        if (bondCmds.get(position).getClient().getNumDoss().length() > 0) {
            String text = bondCmds.get(position).getClient().getNumDoss() + " - " + bondCmds.get(position).getNumCha();
            holder.txtDescription.setText(text);
        } else {
            holder.txtDescription.setText("");
        }

        // icon profile
        holder.img.setImageResource(bondCmds.get(position).getClient().getIcon());

        // satisf "P" (case-insensitive) gives a black border and a tinted row. Every other value
        // resets both, which recycled holders need.
        if (bondCmds.get(position).getSatisf().equalsIgnoreCase("P")) {
            holder.img.setBorderColor(context.getResources().getColor(R.color.md_black_1000));
            holder.rowFG.setBackgroundColor(Color.parseColor("#EFF8FB"));
        } else {
            holder.img.setBorderColor(context.getResources().getColor(R.color.white));
            holder.rowFG.setBackgroundColor(Color.TRANSPARENT);
        }

        // The alert icon needs both satisf "NST" and the bon number in the activity's
        // listDemandes. INVISIBLE keeps its layout space.
        if (bondCmds.get(position).getSatisf().equalsIgnoreCase("NST")) {
            if (listBCActivity.listDemandes.contains(bondCmds.get(position).getNumbon())) {
                holder.alerte.setVisibility(View.VISIBLE);
            } else {
                holder.alerte.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.alerte.setVisibility(View.INVISIBLE);
        }

        // Default retour rule: satisf "P", a non-empty numDoss and a depot other than "99". The
        // check below can only switch the button on, never off.
        if (bondCmds.get(position).getSatisf().equalsIgnoreCase("P")
                && bondCmds.get(position).getClient().getNumDoss().length() > 0
                && !listBCActivity.code_depot.equalsIgnoreCase("99")) {
            holder.btnRetour.setVisibility(View.VISIBLE);
        } else {
            holder.btnRetour.setVisibility(View.INVISIBLE);
        }
        Log.d("bcomande", bondCmds.toString());

        // This parameter is fetched on every bind, on the calling thread. Only the value "O" (any
        // case) matters below.
        String sansTransfertBloc = DossierSoinWSService.GetParamDMIByCode("PanierBloc_SansTransfertBloc");
        Log.d("SansTransfertBloc", sansTransfertBloc);

        //si le dossier patient existe déjà dans dossier soins et si SansTransferBloc = "O" et le code depot est 99 , afficher le bouton
        if (bondCmds.get(position).getClient().getNumDoss().length() > 0
                && listBCActivity.code_depot.equalsIgnoreCase("99")
                && sansTransfertBloc.equalsIgnoreCase("O")
                && bondCmds.get(position).getSatisf().equalsIgnoreCase("P")){
            holder.btnRetour.setVisibility(View.VISIBLE);
        }


        // The position at bind time is stored as the view id, so the listener can read it back.
        // After filtering, notifyDataSetChanged rebinds, so ids follow the new bondCmds indexes.
        holder.btnRetour.setId(position);
        holder.btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int pos = v.getId();

                //lire paramètre de clôture du Panier Bloc
                clotureSalleOp = PanierBlocFunction.getConfigurationByCode(context, "pointageSalleBloc").getValeur();

                // With pointageSalleBloc "o" and a bon pointed in the salle, retour opens only
                // once the medecin web service finds a facture for the bon. Otherwise the user
                // gets an alert. The lookup runs off the UI thread.
                if (clotureSalleOp.equalsIgnoreCase("o") && bondCmds.get(pos).getPointageSalle()) {
                    // Read on the UI thread before the task starts, so the background lookup uses
                    // the bon that was clicked.
                    final String numbon = bondCmds.get(pos).getNumbon();
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // connexion au webservice Medecin
                            WebServiceMedecinEventsService.Connection(clinique.getUrlCli());
                            return WebServiceMedecinEventsService.findFactureByNumbon(numbon);
                        }
                        @Override
                        protected void onPostExecute(Boolean clotureSalle) {
                            // Null means the lookup failed. Testing it first stops the unboxing in
                            // the next branch from throwing NullPointerException.
                            if (clotureSalle == null) {
                                Alerte.getAlerte(context, false, "Une erreur est survenue !");
                            } else if (clotureSalle) {
                                intentRetourActivity(pos);
                            } else {
                                Alerte.getAlerte(context, false, "Panier non encore clôturé dans la salle opératoire");
                            }
                        }
                    }.execute();
                } else {
                    // Without pointageSalleBloc "o", or for a bon not pointed in the salle, retour
                    // opens at once with no web service call.
                    intentRetourActivity(pos);
                }
            }
        });

        holder.rowFG.setId(position);
        holder.rowFG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the retour button, the row uses its view id as the index into the current
                // bondCmds.
                int pos = v.getId();
                Intent intent = new Intent(listBCActivity, DetailsBCActivity.class);
                intent.putExtra("bonCmd", bondCmds.get(pos));
                // Request code 1 marks the details screen. intentRetourActivity uses 2.
                listBCActivity.startActivityForResult(intent, 1);

            }
        });

    }

    /**
     * Returns the list now displayed, which after filtering may be a subset of the full list.
     */
    public ArrayList<BondCmd> getItems() {
        return bondCmds;
    }

    @Override
    public int getItemCount() {
        try {
            // Returns 0 when size() throws, for example on a null list.
            return bondCmds.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public Filter getFilter() {
        // Created lazily and reused, so all filter calls share one BCFilter.
        if (bCFilter == null) {
            bCFilter = new BCFilter();
        }
        return bCFilter;
    }

    public void intentRetourActivity(int position) {
        Intent intent = new Intent(listBCActivity, RetourBCActivity.class);
        intent.putExtra("bonCmd", bondCmds.get(position));
        // Passes the whole BondCmd as an extra, so BondCmd must be storable in an Intent.
        listBCActivity.startActivityForResult(intent, 2);
    }

    /**
     * Each query is matched against the full list, so "abc" after "ab" or "ac" after "ab" finds
     * every bon that matches it.
     */
    private class BCFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and every compared field are lowercased with the default locale. So "dup"
            // matches a nomCli of "DUPONT" as a substring.
            String charString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();
            if (charString.length() > 0) {
                // Every query searches the full list; bondCmds is only replaced in publishResults.
                ArrayList<BondCmd> items = new ArrayList<BondCmd>();
                for (int i = 0; i < bondCmdstRecherche.size(); i++) {
                    // A bon is kept if any one of numbon, numCha, numDoss or nomCli contains the
                    // query. Each bon is added at most once.
                    if (bondCmdstRecherche.get(i).getNumbon().toLowerCase(Locale.getDefault()).contains(charString)
                            || bondCmdstRecherche.get(i).getNumCha().toLowerCase(Locale.getDefault()).contains(charString)
                            || bondCmdstRecherche.get(i).getClient().getNumDoss().toLowerCase(Locale.getDefault()).contains(charString)
                            || bondCmdstRecherche.get(i).getClient().getNomCli().toLowerCase(Locale.getDefault()).contains(charString)) {
                        items.add(bondCmdstRecherche.get(i));
                    }
                }
                result.count = items.size();
                result.values = items;
            } else {
                // An empty query returns the full list object itself, not a copy.
                result.count = bondCmdstRecherche.size();
                result.values = bondCmdstRecherche;
            }
            return result;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // The result list replaces bondCmds. Any exception is logged through MessageLog,
                // and the previous list stays in place.
                bondCmds = (ArrayList<BondCmd>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow a bon when the filter reorders the list.
        return position;
    }
}
