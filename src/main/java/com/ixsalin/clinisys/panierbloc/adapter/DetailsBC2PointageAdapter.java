/*
 * Binds each line of an order (DetailBonCmd) to a row of a RecyclerView used for checking the
 * order, and lets the user edit the line in place. Each bind reads the active user, a pointage
 * code and static flags of DetailsBC2PointageActivity and ListBCActivity. From these it decides
 * which columns, section headers, colors and enabled controls the row gets. Listeners on the
 * designation, the two quantity cells and the checkbox change the shared list directly, by
 * deleting a line, changing a quantity or toggling validation. Each change then calls the
 * activity's orderListByValidatedAndNotifyDataSetChanged, which leads to a rebind. Row indexes
 * travel through view ids, so every listener looks up its line in the list at the moment it fires.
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
import com.ixsalin.clinisys.panierbloc.activity.DetailsBC2PointageActivity;
import com.ixsalin.clinisys.panierbloc.activity.ListBCActivity;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.helper.PointageFunction;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.User;

import java.util.ArrayList;

/**
 * Holders are made non-recyclable in onBindViewHolder, so every bind works on its own views and
 * the layout changes it makes are never undone.
 */
public class DetailsBC2PointageAdapter extends RecyclerView.Adapter<DetailsBC2PointageAdapter.MyViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so removals and edits made here are seen by
     * the activity. getItems returns the same reference, and row positions index straight into it.
     */
    ArrayList<DetailBonCmd> detailBonCmd;
    DetailsBC2PointageActivity detailsBC2PointageActivity;
    Boolean pointageBloc = false, isPharmacieCentrale = false;
    private Context context;
    /**
     * Set in each bind from the line being bound. The quantity long-press listeners read this
     * field when they fire, not a value captured for their own row.
     */
    private String pointage = "";
    /**
     * userDAO and user are replaced on every bind by the active user read through UserDAO. The
     * lock tests compare that user's name with the line's getUtilis().
     */
    UserDAO userDAO;
    User user = new User();

    public DetailsBC2PointageAdapter(ArrayList<DetailBonCmd> detailBonCmd, Context context, DetailsBC2PointageActivity detailsBC2PointageActivity, Boolean isPharmacieCentrale) {
        this.detailBonCmd = detailBonCmd;
        this.context = context;
        this.detailsBC2PointageActivity = detailsBC2PointageActivity;
        this.isPharmacieCentrale = isPharmacieCentrale;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail_bon_cmd, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Détection de protocole pointage
        pointageBloc = PanierBlocFunction.getConfigurationPointage(context);
        Log.d("teeest", detailBonCmd.toString());
        // Without this, a holder could be reused for another position while still carrying the
        // zero-size layout params set by hideIcon and hideView, which nothing here resets.
        holder.setIsRecyclable(false);
        // Détection du pointage d'utilisateur(P1,DP,PP)
        userDAO = new UserDAO(context);
        user = userDAO.getUserActive();
        // PointageFunction turns the activity's static p1 and p2 and this line's satisf into a
        // code. The listeners below compare that code with p, dp and pp, ignoring case.
        pointage = PointageFunction.getPointage(context, DetailsBC2PointageActivity.p1, DetailsBC2PointageActivity.p2, detailBonCmd.get(position).getSatisf());

        DetailBonCmd detailBonCmd = this.detailBonCmd.get(position);
        holder.txtDesignation.setText(detailBonCmd.getDesart());

        // A section header shows only above the first line of a run of equal families. With
        // families A, A, B the header appears on rows 0 and 2: row 0 compares with the empty
        // string, and row 1 matches row 0 so it is hidden. A line with an empty family never gets
        // a header, and the comparison ignores case.
        String famArt = detailBonCmd.getFamArt(), famArtBeforePosition = "";

        if (famArt.equalsIgnoreCase("")) {
            hideIcon(holder.txt_Section);
            hideIcon(holder.item);
        } else {
            if (position > 0) {
                famArtBeforePosition = this.detailBonCmd.get(position - 1).getFamArt();
            }

            if (famArtBeforePosition.equalsIgnoreCase(detailBonCmd.getFamArt())) {
                hideIcon(holder.txt_Section);
                hideIcon(holder.item);
            } else {
                holder.txt_Section.setText(this.detailBonCmd.get(position).getFamArt());
            }
        }

        // Shown as entered over ordered, for example 2/5 when two of five panseur units were
        // entered.
        String qtePansText = detailBonCmd.getQtePansSaisie() + "/" + NumberFuntion.stringToIntQte(detailBonCmd.getQtePans());
        holder.txtQteP.setText(qtePansText);

        String qteAnestText = "";
        // With the static isPanier_Pan_Anest flag off, the anesthésiste cell shows only the
        // ordered count, and the panseur column is collapsed at the end of the bind.
        if (ListBCActivity.isPanier_Pan_Anest) {
            qteAnestText = detailBonCmd.getQteAnestSaisie() + "/" + NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest());

        } else {
            qteAnestText = String.valueOf(NumberFuntion.stringToIntQte(detailBonCmd.getQteAnest()));
        }
        holder.txtQteA.setText(qteAnestText);
        holder.txtQteAFacture.setText(String.valueOf(this.detailBonCmd.get(position).getQuantiteSaisie()));
        holder.checkValide.setChecked(this.detailBonCmd.get(position).getValide());

        // The position is kept as the view's id and read back with getId() in the listener, so the
        // lookup uses the index from the latest bind.
        holder.txtDesignation.setId(position);
        holder.txtDesignation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int pos = v.getId();
                DetailBonCmd detailBonCmd = DetailsBC2PointageAdapter.this.detailBonCmd.get(pos);
                Log.e("DETAILS", detailBonCmd.toString());
                // A line can only be removed while nothing has been entered for it. Otherwise an
                // alert reports how many units the basket holds.
                if (detailBonCmd.getQuantiteSaisie() == 0) {

                    new MaterialDialog.Builder(detailsBC2PointageActivity)
                            .title("Confirmation")
                            .content("Voulez-vous supprimer " + detailBonCmd.getDesart() + " ?")
                            .positiveText("Supprimer")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // pos is the index read when the long press fired. Rows keep
                                    // their old ids until the next bind reassigns them.
                                    DetailsBC2PointageAdapter.this.detailBonCmd.remove(pos);
                                    detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();
                                }
                            })
                            .negativeText("Annuler")
                            .show();
                } else {
                    String text = "Le panier contient  " + detailBonCmd.getQuantiteSaisie() + " " + detailBonCmd.getDesart();

                    Alerte.getAlerte(detailsBC2PointageActivity, false, text);
                }
                // Returning true consumes the long press, so lifting the finger does not also run
                // the click listener and open the details dialog.
                return true;
            }
        });

        holder.txtDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int id = view.getId();
                // Opens the article details dialog for the line whose index is stored in the view
                // id.
                DetailBonCmd detailBonCmd = DetailsBC2PointageAdapter.this.detailBonCmd.get(id);
                showAlerteDetails(detailBonCmd.getDetails(), detailBonCmd.getDesart(), detailBonCmd.getCodart(), detailBonCmd.getSatisf(), detailBonCmd.getDatePer(), detailBonCmd.getQuantite());
            }
        });

        holder.txtQteP.setId(position);
        holder.txtQteP.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int pos = v.getId();
                final DetailBonCmd detailBonCmd = DetailsBC2PointageAdapter.this.detailBonCmd.get(pos);

                // && binds tighter than ||, so this reads: (satisf is set and pointage is none of
                // p, dp, pp) or nothing has been entered. When the first part holds but units were
                // entered, the else below only shows the basket alert.
                if (detailBonCmd.getSatisf() != null && !pointage.equalsIgnoreCase("p") && !pointage.equalsIgnoreCase("dp") && !pointage.equalsIgnoreCase("pp") || detailBonCmd.getQuantiteSaisie() == 0) {
                    if (detailBonCmd.getQuantiteSaisie() == 0) {
                        String qteP = DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).getQtePans();
                        final int qteOld = NumberFuntion.stringToIntQte(qteP);
                        // The panseur count is editable only while the stored panseur quantity is
                        // zero. For any other value the long press does nothing.
                        if (qteOld == 0) {
                            new MaterialDialog.Builder(detailsBC2PointageActivity)
                                    .title("Quantité Panseur : ")
                                    .content(DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).getDesart())
                                    .positiveText("Modifier")
                                    .negativeText("Annuler")
                                    .inputType(InputType.TYPE_CLASS_NUMBER)
                                    .input("", String.valueOf(qteOld), new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            try {
                                                // Empty input changes nothing, though the list is
                                                // still refreshed below. Any exception in the update
                                                // is caught and printed, and the refresh still runs.
                                                if (input.toString().length() > 0) {
                                                    int quantite = NumberFuntion.stringToIntQte(DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).getQuantite());
                                                    int modifiedQte = NumberFuntion.stringToIntQte(input.toString());
                                                    // The total keeps the other column's share by adding
                                                    // only the difference. With quantite 5, old panseur
                                                    // count 0 and input 3, the total becomes 5 + 3 - 0 =
                                                    // 8.
                                                    quantite = quantite + modifiedQte - qteOld;
                                                    DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setQuantite(String.valueOf(quantite));
                                                    // The raw input text is stored. The line is then
                                                    // unvalidated and its checkbox cleared at once,
                                                    // before any rebind.
                                                    DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setQtePans(input.toString());
                                                    DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setValide(false);
                                                    holder.checkValide.setChecked(false);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The dialog calls onInput after onPositive, so the list is
                                            // refreshed and the draft saved here, once the count is set.
                                            detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Cancel writes back the value read before the dialog
                                            // opened, then refreshes.
                                            DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setQtePans(String.valueOf(qteOld));
                                            detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();
                                        }
                                    }).show();
                        }
                    } else {
                        String text = "Le panier contient  " + detailBonCmd.getQuantiteSaisie() + " " + detailBonCmd.getDesart();
                        Alerte.getAlerte(detailsBC2PointageActivity, false, text);
                    }
                }
                // Returns false, unlike the designation's listener, so the long press is left
                // unconsumed.
                return false;
            }
        });

        holder.txtQteA.setId(position);
        holder.txtQteA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int pos = v.getId();
                final DetailBonCmd detailBonCmd = DetailsBC2PointageAdapter.this.detailBonCmd.get(pos);
                if (detailBonCmd.getSatisf() != null && !pointage.equalsIgnoreCase("p") && !pointage.equalsIgnoreCase("dp") && !pointage.equalsIgnoreCase("pp") || detailBonCmd.getQuantiteSaisie() == 0) {
                    // Unlike the panseur cell, there is no check that the stored quantity is zero:
                    // any line with nothing entered opens the dialog.
                    if (detailBonCmd.getQuantiteSaisie() == 0) {
                        String qteA = DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).getQteAnest();
                        final int qteOld = NumberFuntion.stringToIntQte(qteA);

                        new MaterialDialog.Builder(detailsBC2PointageActivity)
                                .title("Quantité Anesthésiste : ")
                                .content(DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).getDesart())
                                .positiveText("Modifier")
                                .negativeText("Annuler")
                                .inputType(InputType.TYPE_CLASS_NUMBER)
                                .input("", String.valueOf(qteOld), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        try {
                                            if (input.toString().length() > 0) {
                                                int quantite = NumberFuntion.stringToIntQte(DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).getQuantite());
                                                int modifiedQte = NumberFuntion.stringToIntQte(input.toString());
                                                // Same difference rule: quantite 7 with old
                                                // anesthésiste count 2 and input 4 gives 7 + 4 - 2 =
                                                // 9.
                                                quantite = quantite + modifiedQte - qteOld;
                                                DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setQuantite(String.valueOf(quantite));
                                                DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setQteAnest(input.toString());
                                                DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setValide(false);
                                                holder.checkValide.setChecked(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Refreshed here too, after the count is set.
                                        detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        DetailsBC2PointageAdapter.this.detailBonCmd.get(pos).setQteAnest(String.valueOf(qteOld));
                                        detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();
                                    }
                                }).show();
                    } else {
                        String text = "Le panier contient  " + detailBonCmd.getQuantiteSaisie() + " " + detailBonCmd.getDesart();

                        Alerte.getAlerte(detailsBC2PointageActivity, false, text);
                    }
                }
                return false;
            }
        });


        holder.checkValide.setId(position);
        holder.checkValide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();

                try {
                    // findDetailsQteCom is given the whole list, not this line. When it returns
                    // false, the click toggles validation and wipes what was entered for the line.
                    // In both directions the three entered counts go to zero and the line's
                    // details list is emptied.
                    if (!DetailBonCmd.findDetailsQteCom(DetailsBC2PointageAdapter.this.detailBonCmd)) {
                        if (DetailsBC2PointageAdapter.this.detailBonCmd.get(id).getValide()) {
                            DetailsBC2PointageAdapter.this.detailBonCmd.get(id).setValide(false);
                        } else {
                            DetailsBC2PointageAdapter.this.detailBonCmd.get(id).setValide(true);
                        }
                        DetailsBC2PointageAdapter.this.detailBonCmd.get(id).setQuantiteSaisie(0);
                        DetailsBC2PointageAdapter.this.detailBonCmd.get(id).setQtePansSaisie(0);
                        DetailsBC2PointageAdapter.this.detailBonCmd.get(id).setQteAnestSaisie(0);

                        DetailsBC2PointageAdapter.this.detailBonCmd.get(id).getDetails().clear();
                        detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();
                    } else {
                        // When it returns true, the line is only ever marked valid, never
                        // unmarked, and an alert shows its return quantity from getQtecom().
                        DetailBonCmd detail = DetailsBC2PointageAdapter.this.detailBonCmd.get(id);
                        detail.setValide(true);

                        detailsBC2PointageActivity.orderListByValidatedAndNotifyDataSetChanged();

                        Alerte.getAlerte(context, false, DetailsBC2PointageAdapter.this.detailBonCmd.get(id).getDesart() + " Quantité retour : " + DetailsBC2PointageAdapter.this.detailBonCmd.get(id).getQtecom());
                    }
                } catch (Exception e) {
                    // Exceptions, such as a line with no details list, are caught and printed
                    // here. Changes made before the throw stay in the list.
                    e.printStackTrace();
                }

            }
        });

        // The row is locked, greyed and its checkbox disabled, in two cases. First, with neither
        // p1 nor p2, when another user entered the line and satisf is PP. Second, with p1 only,
        // when either the current user entered it with PP or another user entered it with DP.
        // This test has no try block, and a line added on this screen has no user yet, so user and
        // satisf are compared from the non-null side: a null counts as another user and no state.
        if ((!DetailsBC2PointageActivity.p1 && !DetailsBC2PointageActivity.p2 && !user.getUserName().equalsIgnoreCase(detailBonCmd.getUtilis()) && "PP".equalsIgnoreCase(this.detailBonCmd.get(position).getSatisf()))
                || (DetailsBC2PointageActivity.p1 && !DetailsBC2PointageActivity.p2 && (user.getUserName().equalsIgnoreCase(detailBonCmd.getUtilis()) && "PP".equalsIgnoreCase(this.detailBonCmd.get(position).getSatisf())
                || !user.getUserName().equalsIgnoreCase(detailBonCmd.getUtilis()) && "DP".equalsIgnoreCase(this.detailBonCmd.get(position).getSatisf())))) {
            // A locked row is tinted on the whole item view and its checkbox disabled. The
            // quantity cells are handled by the second test below.
            holder.itemView.setBackgroundColor(Color.parseColor("#1F000000"));
            holder.checkValide.setEnabled(false);
        } else if (NumberFuntion.stringToIntQte(this.detailBonCmd.get(position).getQuantite()) != this.detailBonCmd.get(position).getQuantiteSaisie() && NumberFuntion.stringToIntQte(this.detailBonCmd.get(position).getQuantite()) != 0) {
            if (this.detailBonCmd.get(position).getQuantiteSaisie() != 0) {
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.pinkBackground));
                holder.checkValide.setChecked(true);
            } else if (this.detailBonCmd.get(position).getQuantiteSaisie() != 0 && (pointage.equalsIgnoreCase("P") || pointage.equalsIgnoreCase("DP") || pointage.equalsIgnoreCase("PP"))) {
                this.detailBonCmd.get(position).setValide(true);
                holder.checkValide.setChecked(true);
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.greenBackground));
            } else {
                // Odd positions are white and even positions get #EFF8FB, so the stripe starts
                // with row 0 tinted. The checkbox keeps the model's valide value set above.
                if (position % 2 == 1) {

                    holder.itemView.setBackgroundColor(Color.WHITE);
                } else {

                    holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
                }
            }
        } else {

            holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.greenBackground));
            // The bind writes valide true into the shared line, not only into the checkbox, so the
            // activity's list shows the line as validated after it has been displayed.
            this.detailBonCmd.get(position).setValide(true);
            holder.checkValide.setChecked(true);
        }

        try {

            // Same lock test as above, but with getUtilis() and getSatisf() as receivers. A null
            // there can throw whenever the p1 and p2 flags let evaluation reach it. The exception
            // is printed, and the enabled states stay as they were before this block.
            if ((!DetailsBC2PointageActivity.p1 && !DetailsBC2PointageActivity.p2 && !detailBonCmd.getUtilis().equalsIgnoreCase(user.getUserName()) && this.detailBonCmd.get(position).getSatisf().equalsIgnoreCase("PP"))
                    || (DetailsBC2PointageActivity.p1 && !DetailsBC2PointageActivity.p2 && (detailBonCmd.getUtilis().equalsIgnoreCase(user.getUserName()) && this.detailBonCmd.get(position).getSatisf().equalsIgnoreCase("PP")
                    || !detailBonCmd.getUtilis().equalsIgnoreCase(user.getUserName()) && this.detailBonCmd.get(position).getSatisf().equalsIgnoreCase("DP")))) {
                // Disabled views do not fire their long-click listeners, so the quantity dialogs
                // cannot open on a locked row.
                holder.checkValide.setEnabled(false);
                holder.txtQteA.setEnabled(false);
                holder.txtQteP.setEnabled(false);
            } else {
                holder.checkValide.setEnabled(true);
                holder.txtQteA.setEnabled(true);
                holder.txtQteP.setEnabled(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!ListBCActivity.isPanier_Pan_Anest) {
            // The panseur column is collapsed to zero size when the static flag is off.
            hideView(holder.linQtePans);

        }
    }

    /**
     * Returns the live list, so callers see and change the same lines the adapter shows.
     */
    public ArrayList<DetailBonCmd> getItems() {
        return this.detailBonCmd;
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw, and the catch turns that into an empty adapter.
        try {
            return this.detailBonCmd.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The title is the designation followed by the article code in parentheses. When the line
     * has no details, the header row inside the dialog is collapsed and only the empty list remains.
     */
    public void showAlerteDetails(ArrayList<DetailBonCmd> details_article, String desart, String codart, String satisf, String dateper, String qteArticle) {
        // The dialog is built but not shown yet, so its custom view can be reached and its list
        // wired before show().
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(desart + " (" + codart + ")")
                .maxIconSize(40)
                .positiveText("Fermer")
                .customView(R.layout.alerte_dialog_detail_article, true)
                .build();
        RecyclerView recyclerView = (RecyclerView) materialDialog.getView().findViewById(R.id.rvArticleDetails);
        DetailDemandeArticleAdapter adapter = new DetailDemandeArticleAdapter(context, details_article);
        LinearLayoutManager layoutManager = new LinearLayoutManager(detailsBC2PointageActivity);
        if (details_article.size() == 0) {
            hideView(materialDialog.getView().findViewById(R.id.linRow));
            hideView(materialDialog.getView().findViewById(R.id.linRow));
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        materialDialog.show();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a line's id changes when an earlier line is removed.
        return position;
    }

    /**
     * Collapses a view to zero width and height using LinearLayout params. The view stays in the
     * hierarchy; only its size changes.
     */
    void hideView(View v) {
        v.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    /**
     * Keeps the wrapped width but gives zero height. It is used for the section header and the
     * item view.
     */
    void hideIcon(View v) {
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0));
    }

    /**
     * Looks up every cell once per holder. The fields are read by onBindViewHolder, and the
     * quantity dialogs also use the captured holder to clear checkValide.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDesignation, txt_Section, txtQteP, txtQteA, txtQteAFacture;
        private LinearLayout linRow, linQtePans;
        private CheckBox checkValide;
        View item;


        private MyViewHolder(View view) {
            super(view);
            txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            txt_Section = (TextView) view.findViewById(R.id.txt_Section);
            txtQteP = (TextView) view.findViewById(R.id.txtQteP);
            txtQteA = (TextView) view.findViewById(R.id.txtQteA);
            txtQteAFacture = (TextView) view.findViewById(R.id.txtQteAFacture);
            linRow = (LinearLayout) view.findViewById(R.id.linRow);
            linQtePans = (LinearLayout) view.findViewById(R.id.linQtePans);
            checkValide = (CheckBox) view.findViewById(R.id.checkValide);
            item = view.findViewById(R.id.item);
        }


    }
}
