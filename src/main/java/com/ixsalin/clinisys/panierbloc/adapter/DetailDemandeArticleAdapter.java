/*
 * Shows the detail lines of an order as rows of entered quantity and expiry date. The constructor
 * takes the list as given, and getItemCount and onBindViewHolder read it directly, so changes to
 * that list appear on the next refresh. getCount and getItem give the same size and entries
 * outside RecyclerView.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import java.util.ArrayList;

public class DetailDemandeArticleAdapter extends RecyclerView.Adapter<DetailDemandeArticleAdapter.MyViewHolder> {

    private ArrayList<DetailBonCmd> detailsList;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtQte, txtdatePeremp;
        LinearLayout linRow;
        View itemView;

        MyViewHolder(View itemView) {
            super(itemView);
            txtQte = (TextView) itemView.findViewById(R.id.txtQte);
            txtdatePeremp = (TextView) itemView.findViewById(R.id.txtdatePeremp);
            linRow = (LinearLayout) itemView.findViewById(R.id.linRow);

            this.itemView = itemView;
        }
    }

    public DetailDemandeArticleAdapter(Context context, ArrayList<DetailBonCmd> list) {
        // The list is logged at error level. A null list throws here at once, because toString is
        // called on it.
        Log.e("demandeRecuperation 3", list.toString());
        detailsList = list;
        this.context = context;
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount() {
        return detailsList.size();
    }

    public DetailBonCmd getItem(int position) {
        return detailsList.get(position);
    }

    public ArrayList<DetailBonCmd> getItems() {
        return detailsList;
    }

    @Override
    public int getItemCount() {
        return detailsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_detail_article, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DetailBonCmd detail = detailsList.get(position);

        try {
            // Adding "" turns the quantity into a String, so setText never treats a number as a
            // resource id.
            holder.txtQte.setText("" + detail.getQuantiteSaisie());
            holder.txtdatePeremp.setText(detail.getDatePer());
            // Recycled rows are reset to a white background on every bind.
            holder.linRow.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
