/*
 * Shows one row per DiffPointage with the article designation, two pointage values and their
 * difference. Each value's string form has ".000" removed before display. Rows whose difference is
 * not "0" after this get a red background, and the others alternate stripes. Tapping the
 * designation builds a one-element DetailBonCmd list holding the sum of both pointages and the
 * formatted date. It then shows that list in a dialog through DetailDiffArticleAdapter.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.DiffPointage;

import java.util.ArrayList;

/**
 * Unlike the order-line adapter, this one only displays data and never changes the list it holds.
 */
public class DiffPointageAdapter extends RecyclerView.Adapter<DiffPointageAdapter.MyViewHolder> {
    ArrayList<DiffPointage> diffPointages;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDes, txtP1,txtP2,txtDiff ;

        private MyViewHolder(View view) {
            super(view);
            txtDes =  view.findViewById(R.id.txtDes);
            txtP1 =  view.findViewById(R.id.txtP1);
            txtP2 =  view.findViewById(R.id.txtP2);
            txtDiff = view.findViewById(R.id.txtDiff);

        }
    }


    public DiffPointageAdapter(ArrayList<DiffPointage> diffPointages,  Context context ) {
        this.diffPointages = diffPointages;
        this.context = context ;

    }

    @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_diff_pointage, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtDes.setText(diffPointages.get(position).getDesArt());
        // Only an exact ".000" is removed, e.g. "3.000" shows as "3" while "3.500" stays as it is.
        holder.txtP1.setText(diffPointages.get(position).getpPointage().toString().replace(".000",""));
        holder.txtP2.setText(diffPointages.get(position).getdPointage().toString().replace(".000",""));
        holder.txtDiff.setText(diffPointages.get(position).getDiffPointage().toString().replace(".000",""));

        // Rows with a non-zero difference are highlighted
        if (!diffPointages.get(position).getDiffPointage().toString().replace(".000","").equalsIgnoreCase("0")) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorRedDiff));
        } else {
            // Odd rows are white and even rows use the parsed colour, the same striping as the
            // order-line list.
            if (position % 2 == 1) {

                holder.itemView.setBackgroundColor(Color.WHITE);
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
            }
        }


        // This listener captures the bind-time position directly instead of reading it from the
        // view id.
        holder.txtDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<DetailBonCmd> arrayList = new ArrayList<>();
                // The detail quantity is the sum of both pointages, e.g. dPointage 3 and pPointage
                // 2 give 5.
                int qte = NumberFuntion.stringToIntQte(diffPointages.get(position).getdPointage())+NumberFuntion.stringToIntQte(diffPointages.get(position).getpPointage());
                String date = DateFunction.getDate(diffPointages.get(position).getDatePer());
                // Uses the DetailBonCmd constructor that takes only a quantity and a date.
                arrayList.add(new DetailBonCmd(qte,date));

                showAlerteDetails(arrayList, diffPointages.get(position).getDesArt(),diffPointages.get(position).getCodArt());

            }

        });

        }


    public ArrayList<DiffPointage> getItems() {
        return diffPointages;
    }

    /**
     * Ids are positions, so they follow the row order of the list.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the catch reports zero rows instead.
        try {
            return diffPointages.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same dialog pattern as the order-line adapter, but with alerte_dialog_diff_article and a
     * DetailDiffArticleAdapter.
     */
    public void showAlerteDetails(ArrayList<DetailBonCmd> details, String desart, String codart) {

        MaterialDialog alertePro = new MaterialDialog.Builder(context)
                .title(desart + " (" + codart + ")")
                .maxIconSize(40)
                .positiveText("Fermer")
                .customView(R.layout.alerte_dialog_diff_article, true)
                .build();
        RecyclerView rvArticleDetails = (RecyclerView) alertePro.getView().findViewById(R.id.rvArticleDetails);

        DetailDiffArticleAdapter adapter = new DetailDiffArticleAdapter(context, details);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);

        // The designation tap always passes a single entry, so from that path the header row is
        // never collapsed.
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

}
