/*
 * Shows each order line (DetailBonCmd) of the list given to the constructor as a row with its
 * family header, its designation, the entered and requested quantities and a validation checkbox.
 * Each listener reads its row position from the view id set during binding. It then changes that
 * same list and calls the activity's orderListByValidatedAndNotifyDataSetChanged to reorder and
 * redraw it. Long presses delete a line or edit the panseur or anesthetist quantity, but only
 * while nothing has been entered against that line (getQuantiteSaisie() == 0). Every bind
 * recomputes the row colour and checked state from quantite versus quantiteSaisie, and a tap on
 * the designation opens a dialog listing the line's details.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.activity.DetailsBCActivity;
import com.ixsalin.clinisys.panierbloc.activity.ListBCActivity;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import java.util.ArrayList;

public class DetailsBCAdapter extends RecyclerView.Adapter<DetailsBCAdapter.MyViewHolder> {
    /**
     * The constructor stores this reference as given, so the listeners' remove and set calls
     * change the caller's list directly.
     */
    ArrayList<DetailBonCmd> detailBonCmd ;
    private Context context;
    DetailsBCActivity detailsBCActivity ;
    /**
     * When true, lines whose satisf is "P" get a disabled checkbox at the end of onBindViewHolder.
     */
    Boolean isPharmacieCentrale = false;



    /**
     * Caches the views of row_detail_bon_cmd; txt_Section and item together form the family header
     * that bind collapses on repeated families.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtFamArt, txtDesignation,txtQteP,txtQteA,txtQteAFacture,txt_Section ;
        private LinearLayout linQtePans, linRow ;
        private CheckBox checkValide;
        View item ;
        private MyViewHolder(View view) {
            super(view);
            txtFamArt =  view.findViewById(R.id.txtFamArt);
            txt_Section =  view.findViewById(R.id.txt_Section);

            txtDesignation =  view.findViewById(R.id.txtDesignation);
            txtQteP = view.findViewById(R.id.txtQteP);
            txtQteA =  view.findViewById(R.id.txtQteA);
            txtQteAFacture =  view.findViewById(R.id.txtQteAFacture);
            linRow =  view.findViewById(R.id.linRow);
            linQtePans =  view.findViewById(R.id.linQtePans);
            checkValide =  view.findViewById(R.id.checkValide);
            item = view.findViewById(R.id.item);

        }
    }


    /**
     * context supplies colours and hosts the details dialog; detailsBCActivity hosts the edit
     * dialogs and receives every refresh call.
     */
    public DetailsBCAdapter(ArrayList<DetailBonCmd> detailBonCmd , Context context , DetailsBCActivity detailsBCActivity ,Boolean isPharmacieCentrale) {
        this.detailBonCmd = detailBonCmd;
        this.context = context ;
        this.detailsBCActivity = detailsBCActivity;
        this.isPharmacieCentrale =isPharmacieCentrale;



    }

    @Override
    public DetailsBCAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_detail_bon_cmd, parent, false);

        return new DetailsBCAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DetailsBCAdapter.MyViewHolder holder, final int position) {
        Log.d("teeest", detailBonCmd.toString());
        // Binding collapses the header views with zero-height layout params and never restores
        // them, so a recycled holder would keep a collapsed header on a row that needs one.
        holder.setIsRecyclable(false);

        DetailBonCmd detailBonCmdItem = detailBonCmd.get(position);
        // Rows are grouped by family: the header shows only where the family differs from the
        // previous row, e.g. families A, A, B give headers on rows 0 and 2.
        String previousFamArt= "";

        if (position>0)
        {
            previousFamArt = detailBonCmd.get(position-1).getFamArt();
        }
        // Section header is shown only on the first row of each family
        if (previousFamArt.equalsIgnoreCase(detailBonCmdItem.getFamArt()))
        {
            // hideIcon keeps wrap_content width but sets height 0, so the header takes no vertical
            // space.
            hideIcon(holder.txt_Section);
            hideIcon(holder.item);

        }else {
            holder.txt_Section.setText(detailBonCmd.get(position).getFamArt());

        }
        holder.txtDesignation.setText(detailBonCmdItem.getDesart());
        holder.txtFamArt.setText(detailBonCmdItem.getFamArt());
        // Shown as entered/requested, e.g. 2 entered with qtePans "5" gives "2/5".
        String qteDemandee = detailBonCmdItem.getQtePansSaisie() +"/"+NumberFuntion.stringToIntQte(detailBonCmdItem.getQtePans())  ;

        holder.txtQteP.setText(qteDemandee);
        String qte_ANdemandee = "";
        // In the static panier panseur/anesthesist mode the anesthetist column uses the same
        // entered/requested form; otherwise it shows only the requested count, and linQtePans is
        // collapsed at the end of bind.
        if (ListBCActivity.isPanier_Pan_Anest){
            qte_ANdemandee = detailBonCmdItem.getQteAnestSaisie() +"/"+NumberFuntion.stringToIntQte(detailBonCmdItem.getQteAnest()) ;
        }else {
            qte_ANdemandee = String.valueOf(NumberFuntion.stringToIntQte(detailBonCmdItem.getQteAnest()));

        }

        holder.txtQteA.setText(qte_ANdemandee);
        holder.txtQteAFacture.setText(String.valueOf(detailBonCmd.get(position).getQuantiteSaisie()));
        holder.checkValide.setChecked(detailBonCmd.get(position).getValide());

        // The view id carries the row position for the listeners
        holder.txtDesignation.setId(position);
        holder.txtDesignation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final int pos = view.getId();
                final DetailBonCmd detailBonsCmd = detailBonCmd.get(pos);
                Log.e("DETAILS" , detailBonsCmd.toString()) ;

                // A line can be deleted only when nothing has been entered for it; otherwise an
                // alert reports the entered count instead.
                if (detailBonsCmd.getQuantiteSaisie() == 0) {
                    new MaterialDialog.Builder(detailsBCActivity)
                            .title("Confirmation")
                            .content("Voulez-vous supprimer " + detailBonsCmd.getDesart() + " ?")
                            .positiveText("Supprimer")

                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Removing by index shifts later lines up; the refresh rebinds
                                    // every row, so each view gets its new position as its id
                                    // again.
                                    detailBonCmd.remove(pos);
                                    detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();

                                }
                            })

                            .negativeText("Annuler")
                            .show();
                } else {
                    Alerte.getAlerte(detailsBCActivity, false, "Le panier contient  " + detailBonsCmd.getQuantiteSaisie() + " " + detailBonsCmd.getDesart());
                }
                // Returning true consumes the long press, so lifting the finger opens no details.
                return true;
            }
        });

        holder.txtDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = view.getId();
                final DetailBonCmd detailBonsCmd = detailBonCmd.get(pos);
                showAlerteDetails(detailBonsCmd.getDetails(), detailBonsCmd.getDesart(), detailBonsCmd.getCodart(), detailBonsCmd.getSatisf(),detailBonsCmd.getDatePer(),detailBonsCmd.getQuantite());

            }

        });

        holder.txtQteP.setId(position);
        holder.txtQteP.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final int pos = view.getId();
                final DetailBonCmd detailBonsCmd = detailBonCmd.get(pos);

                // Java groups this as (satisf non-null and not "P") OR quantiteSaisie == 0. The
                // inner test still requires zero entered, so the dialog opens only then. The alert
                // appears only for a non-"P" line with entries, and a "P" line with entries does
                // nothing.
                if (detailBonsCmd.getSatisf() != null && !detailBonsCmd.getSatisf().equalsIgnoreCase("P") || detailBonsCmd.getQuantiteSaisie() == 0) {

                    if (detailBonsCmd.getQuantiteSaisie() == 0){
                    // The old panseur quantity fills the input box and is the baseline for the
                    // change applied to the line's total quantite.
                    final int qteOld = NumberFuntion.stringToIntQte(detailBonCmd.get(pos).getQtePans());

                        new MaterialDialog.Builder(detailsBCActivity)
                                .title("Quantité Panseur : ")
                                .content(detailBonCmd.get(pos).getDesart())
                                .positiveText("Modifier")
                                .negativeText("Annuler")
                                .inputType(InputType.TYPE_CLASS_NUMBER)
                                .input("", String.valueOf(qteOld), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                                        try {
                                            if (input.toString().length() > 0) {

                                                int qte_old_db = NumberFuntion.stringToIntQte(detailBonCmd.get(pos).getQuantite());
                                                // The total moves by the change in the panseur
                                                // quantity, e.g. quantite 10, old panseur 4 and
                                                // input 6 give 10 + 6 - 4 = 12; the anesthetist
                                                // quantity is untouched.
                                                int newQte = (qte_old_db + NumberFuntion.stringToIntQte(input.toString())) - qteOld;
                                                detailBonCmd.get(pos).setQuantite(String.valueOf(newQte));
                                                detailBonCmd.get(pos).setQtePans(input.toString());

                                                // Any change to the request removes validation, both
                                                // in the model and on the checkbox shown.
                                                detailBonCmd.get(pos).setValide(false);
                                                holder.checkValide.setChecked(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The dialog calls onInput after onPositive, so the list is
                                        // refreshed and the draft saved here, once the quantity is set.
                                        detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();
                                    }
                                })

                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Cancel writes back the old value as converted by
                                        // stringToIntQte, then refreshes.
                                        detailBonCmd.get(pos).setQtePans(String.valueOf(qteOld));
                                        detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();

                                    }
                                })

                                .show();
                    }else {
                        Alerte.getAlerte(detailsBCActivity, false, "Le panier contient  " + detailBonsCmd.getQuantiteSaisie() + " " + detailBonsCmd.getDesart());

                    }
                }

                // Returning false leaves the long press unconsumed, unlike the designation's
                // listener.
                return false;
            }
        });

        holder.txtQteA.setId(position);
        holder.txtQteA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final int pos = view.getId();
                final DetailBonCmd detailBonsCmd = detailBonCmd.get(pos);
                if (detailBonsCmd.getSatisf() != null && !detailBonsCmd.getSatisf().equalsIgnoreCase("P") || detailBonsCmd.getQuantiteSaisie() == 0) {

                    if (detailBonsCmd.getQuantiteSaisie() == 0){
                        // Same flow as the panseur column, applied to the anesthetist quantity;
                        // the total quantite shifts by the same kind of change.
                        final int qteOld = NumberFuntion.stringToIntQte(detailBonCmd.get(pos).getQteAnest());

                        new MaterialDialog.Builder(detailsBCActivity)
                                .title("Quantité Anesthésiste : ")
                                .content(detailBonCmd.get(pos).getDesart())
                                .positiveText("Modifier")
                                .negativeText("Annuler")
                                .inputType(InputType.TYPE_CLASS_NUMBER)
                                .input("", String.valueOf(qteOld), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                                        try {

                                            if (input.toString().length() > 0) {
                                                int qte_old_db = NumberFuntion.stringToIntQte(detailBonCmd.get(pos).getQuantite());
                                                // E.g. quantite 12, old anesthetist quantity 3 and
                                                // input 1 give 12 + 1 - 3 = 10.
                                                int newQte = (qte_old_db + NumberFuntion.stringToIntQte(input.toString())) - qteOld;
                                                detailBonCmd.get(pos).setQuantite(String.valueOf(newQte));
                                                detailBonCmd.get(pos).setQteAnest(input.toString());
                                                detailBonCmd.get(pos).setValide(false);
                                                holder.checkValide.setChecked(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Refreshed here too, after the quantity is set.
                                        detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();
                                    }
                                })

                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        detailBonCmd.get(pos).setQteAnest(String.valueOf(qteOld));
                                        detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();

                                    }
                                })

                                .show();
                    }else {
                        Alerte.getAlerte(detailsBCActivity, false, "Le panier contient  " + detailBonsCmd.getQuantiteSaisie() + " " + detailBonsCmd.getDesart());

                    }
                }

                return false;
            }
        });

        holder.checkValide.setId(position);
        holder.checkValide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = view.getId();
                try {

                    // The check runs DetailBonCmd.findDetailsQteCom over the whole list. When it
                    // returns false the tap toggles valide and resets this line's entries. When it
                    // returns true the line is forced valid and an alert shows its qtecom.
                    if (!DetailBonCmd.findDetailsQteCom(detailBonCmd)) {

                        if (detailBonCmd.get(pos).getValide()) {
                            detailBonCmd.get(pos).setValide(false);
                        } else {
                            detailBonCmd.get(pos).setValide(true);
                        }
                        // Both directions of the toggle drop all three entered quantities, so the
                        // line falls back to its requested state.
                        detailBonCmd.get(pos).setQuantiteSaisie(0);
                        detailBonCmd.get(pos).setQtePansSaisie(0);
                        detailBonCmd.get(pos).setQteAnestSaisie(0);
                        // Clears the list returned by getDetails, so the details dialog for this
                        // line shows no entries afterwards.
                        detailBonCmd.get(pos).getDetails().clear();
                        detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();
                    } else {
                        detailBonCmd.get(pos).setValide(true);
                        detailsBCActivity.orderListByValidatedAndNotifyDataSetChanged();
                        Alerte.getAlerte(context, false, detailBonCmd.get(pos).getDesart() + " Quantité retour : " + detailBonCmd.get(pos).getQtecom());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Green when the entered quantity equals the total or the total is 0, pink when some but
        // not all has been entered, and striped otherwise. E.g. quantite "5" with 5 entered is
        // green, with 2 entered is pink, and with 0 entered is striped.
        if(NumberFuntion.stringToIntQte(detailBonCmd.get(position).getQuantite()) == detailBonCmd.get(position).getQuantiteSaisie()  || NumberFuntion.stringToIntQte(detailBonCmd.get(position).getQuantite()) == 0){
            holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.greenBackground));
            // Binding writes valide back into the model, so a fully entered line becomes valid as
            // soon as it is displayed.
            detailBonCmd.get(position).setValide(true);
            holder.checkValide.setChecked(true);
        } else if(detailBonCmd.get(position).getQuantiteSaisie() != 0 ){
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.pinkBackground));
                holder.checkValide.setChecked(true);
            }else {
                 // Odd rows are white and even rows use the parsed colour, so neighbouring
                 // unentered lines alternate.
                 if (position % 2 == 1) {

                    holder.itemView.setBackgroundColor(Color.WHITE);
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
                }
        }



        // Short-circuit evaluation means getSatisf is only dereferenced when the flag is true. A
        // null satisf then throws here, the exception is printed, and setEnabled is skipped for
        // that row.
        try {
            if (isPharmacieCentrale && detailBonCmd.get(position).getSatisf().equalsIgnoreCase("P")) {
                holder.checkValide.setEnabled(false);
            } else {
                holder.checkValide.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // hideView shrinks the panseur quantity block to 0x0 when the panier is not in
        // panseur/anesthesist mode.
        if (!ListBCActivity.isPanier_Pan_Anest){
            hideView(holder.linQtePans);
        }
    }



    public ArrayList<DetailBonCmd> getItems() {
        return detailBonCmd;
    }

    /**
     * Ids equal positions, so they change whenever a line is removed or the list is reordered.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the catch reports zero rows instead.
        try {
            return detailBonCmd.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds the dialog from alerte_dialog_detail_article and fills its RecyclerView with a
     * DetailDemandeArticleAdapter over details; the title combines designation and code.
     */
    public void showAlerteDetails(ArrayList<DetailBonCmd> details, String desart, String codart, String satisf,String date,String qte) {

        MaterialDialog alertePro = new MaterialDialog.Builder(context)
                .title(desart + " (" + codart + ")")
                .maxIconSize(40)
                .positiveText("Fermer")
                .customView(R.layout.alerte_dialog_detail_article, true)
                .build();
        // The custom view is looked up through the built dialog, so build() must come before these
        // lookups and show() comes last.
        RecyclerView rvArticleDetails = (RecyclerView) alertePro.getView().findViewById(R.id.rvArticleDetails);

        DetailDemandeArticleAdapter adapter = new DetailDemandeArticleAdapter(context, details);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(detailsBCActivity);

        // With no details, the dialog's linRow is collapsed to 0x0.
        if (details.size() == 0){
            hideView(alertePro.getView().findViewById(R.id.linRow));
            hideView(alertePro.getView().findViewById( R.id.linRow));

        }

        rvArticleDetails.setLayoutManager(mLayoutManager);
        rvArticleDetails.setItemAnimator(new DefaultItemAnimator());
        rvArticleDetails.setAdapter(adapter);

        alertePro.show();
    }


    /**
     * Replaces the layout params so the view takes neither width nor height.
     */
    void hideView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0,0));
    }
    /**
     * Keeps the width at wrap_content and only zeroes the height, which is how the family header
     * is folded away.
     */
    void hideIcon(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,0 ));
    }


}
