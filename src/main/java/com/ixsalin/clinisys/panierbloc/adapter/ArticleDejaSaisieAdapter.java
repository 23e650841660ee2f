/*
 * Feeds a RecyclerView with the articles already entered, showing each one's designation, date and
 * quantity next to a checkbox. Each checkbox writes its state back into the matching
 * ArticleSaisie, so the owning activity can read the ticked items through getItems(). Tapping a
 * designation opens a dialog titled with the designation and code. Tapping anywhere else on the
 * row only hides the soft keyboard.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.activity.RetourBCActivity;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;

import java.util.ArrayList;

public class ArticleDejaSaisieAdapter extends RecyclerView.Adapter<ArticleDejaSaisieAdapter.MyViewHolder> {

    private Context context;
    private RetourBCActivity retourBCActivity;
    /**
     * Items whose checked state the checkboxes modify in place. The list object given to the
     * constructor is the one returned by getItems().
     */
    private ArrayList<ArticleSaisie> articlesList;
    private ArrayList<ArticleSaisie> articlesListRecherche;
    private int previousLength;

    public ArticleDejaSaisieAdapter(Context context, RetourBCActivity retourBCActivity,
                                    ArrayList<ArticleSaisie> articlesList) {
        this.articlesList = articlesList;
        this.articlesListRecherche = articlesList;
        this.context = context;
        this.retourBCActivity = retourBCActivity;
        previousLength = 0;
    }

    public int getCount() {
        return this.articlesList.size();
    }

    public ArticleSaisie getItem(int position) {
        return this.articlesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, matching the ids set on the row and checkbox views when they are
        // bound.
        return position;
    }

    public ArrayList<ArticleSaisie> getItems() {
        return this.articlesList;
    }

    @Override
    public int getItemCount() {
        return articlesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView  txtDesignation, txtDatePer, txtQte;
        LinearLayout linRow;
        View itemView;
        CheckBox btnSupp;

        MyViewHolder(View v) {
            super(v);

            txtDesignation = (TextView) v.findViewById(R.id.txtDesignation);
            txtDatePer = (TextView) v.findViewById(R.id.txtDatePer);
            txtQte = (TextView) v.findViewById(R.id.txtQte);
            linRow = (LinearLayout) v.findViewById(R.id.linRow);
            this.itemView = v;
            btnSupp = (CheckBox) v.findViewById(R.id.btnSupp);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_article_deja_saisie, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final ArticleSaisie article = articlesList.get(position);

        holder.txtDesignation.setText(article.getDesart());
        holder.txtDatePer.setText(DateFunction.getDate(article.getDatPer()));
        holder.txtQte.setText("" + NumberFuntion.stringToIntQte(article.getQte()));
        // Detach the recycled row's listener so it does not update the previous item
        holder.btnSupp.setOnCheckedChangeListener(null);
        // The checkbox is set from the model before the new listener is attached, so restoring a
        // recycled row's state does not write back into any item.
        holder.btnSupp.setChecked(article.isChecked());

        // Even positions get the light tint and odd positions get white, the same pattern as the
        // article search list.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

            KeyboardUtil.hideSoftKeyboard(retourBCActivity);

            }
        });
        holder.txtDesignation.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The designation and code are captured from the bound item, so the dialog shows
                // the article this row was last bound to.
                showAlerteDetails(article.getDesart(),article.getCodeArt());

            }
        });

        // The position is stored as the checkbox's id and read back in the listener as the index
        // whose checked flag is updated.
        holder.btnSupp.setId(position);
        holder.btnSupp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try{
                        int i = compoundButton.getId();
                        // An index outside the list, if the list has shrunk since binding, is
                        // caught and only printed, so the tap changes no item.
                        articlesList.get(i).setChecked(isChecked);
            } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) ;
        }
    /**
     * Builds a dialog titled "designation (code)", for example "X (42)", with only a "Fermer"
     * button and no body text, using the context given to the adapter.
     */
    public void showAlerteDetails(String desart, String code) {
        new MaterialDialog.Builder(context)
                .title(desart+" ("+code+")")
                .maxIconSize(40)
                .positiveText("Fermer")
                .build()
                .show();
    }


}
