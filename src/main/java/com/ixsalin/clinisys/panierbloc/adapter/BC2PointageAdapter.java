/*
 * Shows bons of commande for ListBC2PointageActivity, each with a pointage status that
 * PointageFunction derives from the bon's two clôtures and its satisf. Each bind computes that
 * status, then uses it to colour the row, its icon, its image border and its text, and to show or
 * hide the Retour and Clôturer buttons. Tapping a row opens DetailsBC2PointageActivity with
 * request code 3. Retour opens RetourBCActivity with request code 4, at once or after a web
 * service check. Clôturer stores the row position in pos, which getPosition returns, and asks the
 * activity for a PIN. BCFilter searches the full list and swaps the shown list.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.activity.DetailsBC2PointageActivity;
import com.ixsalin.clinisys.panierbloc.activity.ListBC2PointageActivity;
import com.ixsalin.clinisys.panierbloc.activity.RetourBCActivity;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.OtherFunction;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.helper.PointageFunction;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.DiffPointage;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.WebServiceMedecinEventsService;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class BC2PointageAdapter extends RecyclerView.Adapter<BC2PointageAdapter.MyViewHolder> implements Filterable {

    /**
     * The list shown now and indexed by position; BCFilter.publishResults replaces it.
     */
    ArrayList<BondCmd> bondCmds;
    BCFilter bCFilter;
    private Context context;

    final Gson gson = new Gson();
    UserDAO userDAO;
    CliniqueDAO cliniqueDAO;
    ListBC2PointageActivity listBC2PointageActivity;
    /**
     * Replaced at each bind by the clinic found for code_cli; the Retour check later uses its URL.
     */
    Clinique clinique = new Clinique();
    User user = new User();
    /**
     * The position of the last Clôturer tap, read back through getPosition.
     */
    private int pos;
    private String codeDep = "";
    private String clotureSalleOp="";

    /**
     * Never reassigned after the constructor, so every query searches the full list.
     */
    private ArrayList<BondCmd> bondCmdstRecherche;
    /**
     * Holds the status computed for the row being bound; each bind overwrites it before use.
     */
    private String pointage = "";
    private ArrayList<DiffPointage> diffPointageArrayList = new ArrayList<DiffPointage>();
    String code_cli;

    public BC2PointageAdapter(ArrayList<BondCmd> bondCmds, Context context, ListBC2PointageActivity listBC2PointageActivity, String code_cli){
        this.bondCmds=bondCmds;
        this.bondCmdstRecherche=bondCmds;
        this.context = context;
        this.listBC2PointageActivity= listBC2PointageActivity;
        this.code_cli = code_cli;

    }

    @Override
    public BC2PointageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bc_2pointage, parent, false);
        return new BC2PointageAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // The status comes from the premier and deuxième clôture of the bon and from its
            // satisf.
            pointage = PointageFunction.getPointage(context, bondCmds.get(position).getPointage().getPremierCloture(), bondCmds.get(position).getPointage().getDeuxiemeCloture(), bondCmds.get(position).getSatisf());
            Log.d("pointageLogLog", pointage);
            // The DAOs and the clinic, user and catDep lookups are redone at every bind, so these
            // fields hold the values read at the latest bind.
            cliniqueDAO = new CliniqueDAO(context);
            userDAO = new UserDAO(context);
            clinique = cliniqueDAO.getCliniqueByCodeCli(code_cli);

            user = userDAO.getUserActive();
            codeDep = PanierBlocFunction.getConfigurationByCode(context, "catDep").getValeur();


        // "CBCB" is shortened to "CB", so "CBCB0012" shows as "CB0012".
        holder.txtNumBon.setText(bondCmds.get(position).getNumbon().replace("CBCB", "CB"));

        holder.txtDateBon.setText(DateFunction.getDate(bondCmds.get(position).getDatbon()));

        // An empty name explicitly clears the text, so a recycled row does not keep the last
        // client's name.
        if(bondCmds.get(position).getClient().getNomCli().length() > 0){
            holder.txtNomClient.setText(bondCmds.get(position).getClient().getNomCli());
        }else{
            holder.txtNomClient.setText("");
        }

        // With a salle, the salle is shown bold and the libellé sits on a second line, for example
        // "<b>S1</b><br>libellé".
        if(bondCmds.get(position).getSalle().length() > 0){
            String text = "<b>"+bondCmds.get(position).getSalle()+"</b>"+"<br>"+bondCmds.get(position).getLiblele();
            holder.txtActe.setText(OtherFunction.fromHtml(text));
        }else{
            holder.txtActe.setText(OtherFunction.fromHtml(bondCmds.get(position).getLiblele()));
        }
        holder.txtChanger.setText(bondCmds.get(position).getLiblele());

        // The line reads "numDoss - numCha", for example "D12 - 105", and is cleared when there is
        // no dossier number.
        if(bondCmds.get(position).getClient().getNumDoss().length() > 0){
            String description  =  bondCmds.get(position).getClient().getNumDoss()  + " - " +  bondCmds.get(position).getNumCha();
            holder.txtDescription.setText(description);
        }else{
            holder.txtDescription.setText("");
        }

        // The status is compared with case ignored; INVISIBLE keeps the icon's space in the row
        // layout.
        if(pointage.equalsIgnoreCase("PP") || pointage.equalsIgnoreCase("DP")){
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setColorFilter(PointageFunction.getColorBySatisf(context,pointage));
        }else{
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // The image comes from the client and the border colour from the status.
        holder.img.setImageResource(bondCmds.get(position).getClient().getIcon());
        holder.img.setBorderColor(PointageFunction.getColorBySatisf(context,pointage));
        PointageFunction.ColorBySatisf(context,holder.txtP,pointage);



        // Even positions are tinted and odd positions stay white.
        if(position%2==1){
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else{
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        // The alert shows only for status "NDP" or "NPP" whose bon number is in the activity's
        // listDemandes. Each branch sets visibility, so recycled rows never keep a stale alert.
        if(pointage.equalsIgnoreCase("NDP")||pointage.equalsIgnoreCase("NPP")) {
            if (listBC2PointageActivity.listDemandes.contains(bondCmds.get(position).getNumbon())){
                holder.alerte.setVisibility(View.VISIBLE);
            }else {
                holder.alerte.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.alerte.setVisibility(View.INVISIBLE);
        }

        // Retour shows when satisf is "P", a dossier number exists and the depot code is not "99";
        // otherwise it is hidden.
        if (bondCmds.get(position).getSatisf().equalsIgnoreCase("P") && bondCmds.get(position).getClient().getNumDoss().length() > 0 && !listBC2PointageActivity.code_depot.equalsIgnoreCase("99")){
            OtherFunction.showWidth(holder.btnRetour);
        }else {
            OtherFunction.hideWidth(holder.btnRetour);
        }

        // Clôturer shows for the same two statuses as the icon.
        if(pointage.equalsIgnoreCase("PP") || pointage.equalsIgnoreCase("DP")){
            OtherFunction.showWidth(holder.btnCloturer);
        }else {
            OtherFunction.hideWidth(holder.btnCloturer);
        }

        // Runs after the rule above: for depot "99" and clinic "car01" with a dossier number,
        // Retour is shown again even though that rule hid it.
        if (bondCmds.get(position).getClient().getNumDoss().length() > 0 && listBC2PointageActivity.code_depot.equalsIgnoreCase("99") && clinique.getCodCli().equalsIgnoreCase("car01")){
            OtherFunction.showWidth(holder.btnRetour);
        }

        // The Clôturer listener uses the captured bind position rather than this id.
        holder.btnCloturer.setId(position);
        holder.btnCloturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored before the PIN request so it can be read through
                // getPosition.
                pos = position;
                listBC2PointageActivity.codePin();
            }
        });

        holder.btnRetour.setId(position);
        holder.btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind position comes back from the button id.
                final int pos = v.getId();

                // When pointageSalleBloc is "o" and the bon needs room pointage, return opens only
                // once the web service finds a facture for its number. Otherwise an alert is shown
                // and nothing opens. The lookup runs off the UI thread.
                clotureSalleOp = PanierBlocFunction.getConfigurationByCode(context, "pointageSalleBloc").getValeur();

                // The configuration value is compared with case ignored, so "O" also turns on the
                // check.
                if(clotureSalleOp.equalsIgnoreCase("o") && bondCmds.get(pos).getPointageSalle()) {

                    // The bon number is read on the UI thread before the task starts, so the
                    // lookup uses the tapped bon.
                    final String numbon = bondCmds.get(pos).getNumbon();
                    new AsyncTask<Void, Void, Boolean>() {
                        protected Boolean doInBackground(Void... params) {
                            // Connects to the URL of the clinic read at the latest bind.
                            WebServiceMedecinEventsService.Connection(clinique.getUrlCli());
                            return WebServiceMedecinEventsService.findFactureByNumbon(numbon);
                        }
                        protected void onPostExecute(Boolean clotureSalle) {
                            // This runs on the UI thread; a null result means the lookup failed
                            // and shows a generic error.
                            if(clotureSalle == null){
                                Alerte.getAlerte(context, false, "Une erreur est survenue !");
                            }else if(clotureSalle){
                                // pos indexes bondCmds as it is when the result arrives.
                                intentRetourActivity(pos);

                            }else{
                                Alerte.getAlerte(context, false,  "Panier non encore clôturé dans la salle opératoire");
                            }
                        }
                    }.execute();

                }else{
                    intentRetourActivity(pos);
                }

            }
        });

        holder.rowFG.setId(position);
        holder.rowFG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read back from its id.
                int pos = v.getId();
                Intent intent = new Intent(listBC2PointageActivity, DetailsBC2PointageActivity.class);
                intent.putExtra("bonCmd", bondCmds.get(pos));
                // Request code 3 separates the details screen from the Retour screen, which uses
                // code 4.
                listBC2PointageActivity.startActivityForResult(intent, 3);
                Log.d("bcLog", bondCmds.get(position).toString());
            }
        });

    }


    //getItemCount is use for, how many items we want to show in listview
    @Override
    public int getItemCount() {
        // Returns 0 if reading the size throws, for example when the list is null.
        try{
            return bondCmds.size();

        }catch(Exception e){
            return 0;
        }
    }


    //MyViewHolder finds the views of the row layout
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtChanger, txtP, txtNumBon, txtDateBon, txtNomClient, txtDescription, txtActe;
        private LinearLayout rowFG;
        private CircleImageView img;
        private ImageView alerte, icon;
        private Button  btnRetour, btnCloturer;


        private MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            txtChanger = view.findViewById(R.id.txtChanger);
            txtP = view.findViewById(R.id.txtP);
            txtNumBon = view.findViewById(R.id.txtNumBon);
            txtDateBon = view.findViewById(R.id.txtDateBon);
            txtNomClient = view.findViewById(R.id.txtNomClient);
            txtDescription = view.findViewById(R.id.txtDescription);
            txtActe = view.findViewById(R.id.txtActe);
            rowFG = view.findViewById(R.id.rowFG);
            alerte = view.findViewById(R.id.alerte);
            icon = view.findViewById(R.id.icon);
            btnRetour = view.findViewById(R.id.btnRetour);
            btnCloturer = view.findViewById(R.id.btnCloturer);
        }
    }

    public ArrayList<BondCmd> getItems() {
        return bondCmds;
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, so it changes when filtering moves a row.
        return position;
    }


    @Override
     public Filter getFilter(){
        // Built on the first call and reused after that.
        if(bCFilter==null){
            bCFilter=new BCFilter();
        }
        return bCFilter;
    }

    /**
     * Returns 0 until a Clôturer button has been tapped.
     */
    public int getPosition(){

        return pos;

    }

    /**
     * The bon at pos in the shown list goes under "bonCmd", and RetourBCActivity starts with
     * request code 4.
     */
    public void intentRetourActivity(int pos){

        Intent intent = new Intent(listBC2PointageActivity, RetourBCActivity.class);
        intent.putExtra("bonCmd", bondCmds.get(pos));
        listBC2PointageActivity.startActivityForResult(intent, 4);

    }


    //this class is used to filter the items
    private class BCFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            String charString=constraint.toString();
            Filter.FilterResults filter=new Filter.FilterResults();
            if(charString.length()>0){
                // Every query searches the full list; bondCmds is only replaced in publishResults.
                ArrayList<BondCmd> filterList=new ArrayList<>();
                for(int i=0;i<bondCmdstRecherche.size();i++){
                    // A bon matches when its number, its numCha, its client's dossier number or
                    // its client's name, lowercased in the default locale, contains the query.
                    if((bondCmdstRecherche.get(i).getNumbon().toLowerCase(Locale.getDefault()).contains(charString)) ||
                            (bondCmdstRecherche.get(i).getNumCha().toLowerCase(Locale.getDefault()).contains(charString)) ||
                            (bondCmdstRecherche.get(i).getClient().getNumDoss().toLowerCase(Locale.getDefault()).contains(charString)) ||
                            (bondCmdstRecherche.get(i).getClient().getNomCli().toLowerCase(Locale.getDefault()).contains(charString))){
                        filterList.add(bondCmdstRecherche.get(i));
                    }
                }
                filter.count=filterList.size();
                filter.values=filterList;
            }else{
                // An empty query publishes the full list itself, which brings back every row.
                filter.count=bondCmdstRecherche.size();
                filter.values=bondCmdstRecherche;
            }
            return filter;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results){
            try {
                // The result becomes the shown list and the whole view refreshes; any exception is
                // only logged.
                bondCmds=(ArrayList<BondCmd>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            }
        }
    }

}
