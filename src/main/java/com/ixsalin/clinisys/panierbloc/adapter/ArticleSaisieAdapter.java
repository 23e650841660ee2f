/*
 * Shows a list of ArticleSaisie rows with their code, designation, date and quantity, and sends
 * the tapped article back as the result of RechercheRetourArticleActivity. Every read and every
 * bind goes through articlesList. ArticleFilter always searches articlesListRecherche, the list
 * given to the constructor, and its publishResults swaps articlesList for the matches. A click
 * reads the row position back from the view id set at bind time, then picks the article from the
 * list shown at that moment.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.activity.RechercheRetourArticleActivity;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class ArticleSaisieAdapter extends RecyclerView.Adapter<ArticleSaisieAdapter.MyViewHolder> implements Filterable {
    private ArticleFilter articleFilter;
    private Context context;
    private RechercheRetourArticleActivity rechercheRetourArticleActivity;
    /**
     * The list shown now and indexed by position; publishResults replaces it with each filter
     * result.
     */
    private ArrayList<ArticleSaisie> articlesList;
    /**
     * Never reassigned after the constructor, so every query searches the full list.
     */
    private ArrayList<ArticleSaisie> articlesListRecherche;




    public ArticleSaisieAdapter(Context context, RechercheRetourArticleActivity rechercheRetourArticleActivity, ArrayList<ArticleSaisie> articlesList){
        this.articlesList=articlesList;
        // Both fields point to the same list object until the first filter result is published.
        this.articlesListRecherche=articlesList;
        this.context=context;
        this.rechercheRetourArticleActivity=rechercheRetourArticleActivity;

    }

    public int getCount(){
        return articlesList.size();
    }

    public ArticleSaisie getItem(int position){
        return articlesList.get(position);
    }

    public ArrayList<ArticleSaisie> getItems() {
        return articlesList;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so an article gets another id once filtering
        // moves it.
        return position;
    }

    @Override
    public int getItemCount() {
        return articlesList.size();
    }

    @Override
    public Filter getFilter(){
        // Built on the first call and reused after that.
        if(articleFilter==null){
            articleFilter=new ArticleFilter();
        }
        return articleFilter;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_article, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        ArticleSaisie articleSaisie = articlesList.get(position);

        holder.txtCodeArt.setText(articleSaisie.getCodeArt());
        holder.txtDesignation.setText(articleSaisie.getDesart());
        holder.txtDatePer.setText(DateFunction.getDate(articleSaisie.getDatPer()));
        // The quantity string is turned into an int before display, so the row shows a whole
        // number.
        int qte = NumberFuntion.stringToIntQte(articleSaisie.getQte());
        holder.txtQte.setText(qte + "");

        // Even positions get the light tint and odd positions stay white, so 0 is tinted and 1 is
        // white.
        if(position%2==1){
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else{
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        // The bind position is kept in the view id for the click listener; a recycled row gets a
        // new id at its next bind.
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This position indexes articlesList as it is at click time, which may be a
                // filtered list.
                int pos = v.getId();

                KeyboardUtil.hideSoftKeyboard(rechercheRetourArticleActivity);

                // Return the selected article to the calling activity
                Intent output = new Intent();
                // The article goes under the key "article", with RESULT_OK, and finish closes the
                // search screen.
                output.putExtra("article", (Serializable) articlesList.get(pos));
                rechercheRetourArticleActivity.setResult(Activity.RESULT_OK, output);
                rechercheRetourArticleActivity.finish();


            }
        });

    }

    //MyViewHolder finds the views of the row layout
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are filled once per inflated row and reused whenever the holder is rebound.
         */
        TextView txtCodeArt, txtDesignation, txtDatePer, txtQte;
        LinearLayout  linRow;
        View itemView;

        MyViewHolder(View view) {
            super(view);
            txtCodeArt = view.findViewById(R.id.txtCodeArt);
            txtDesignation = view.findViewById(R.id.txtDesignation);
            txtDatePer = view.findViewById(R.id.txtDatePer);
            txtQte = view.findViewById(R.id.txtQte);
            linRow = view.findViewById(R.id.linRow);
            itemView=view;

        }
    }
    private class ArticleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased in the default locale, so "Gaz" becomes "gaz" and matches a
            // code "GAZ01".
            String charString = constraint.toString().toLowerCase(Locale.getDefault());
            Filter.FilterResults filter = new Filter.FilterResults();
            // An empty query publishes the full list itself, which brings back every row.
            if (charString.length() > 0) {
                ArrayList<ArticleSaisie> filterList = new ArrayList<>();
                for (int i = 0; i < articlesListRecherche.size(); i++) {
                    // A row of the full list matches when its code or its designation, lowercased
                    // in the default locale, contains the query, lowercased too.
                    if ((articlesListRecherche.get(i).getCodeArt().toLowerCase(Locale.getDefault()).contains(charString)) ||
                            (articlesListRecherche.get(i).getDesart().toLowerCase(Locale.getDefault()).contains(charString))) {
                        filterList.add(articlesListRecherche.get(i));
                    }
                }
                filter.count = filterList.size();
                filter.values = filterList;
            } else {
                filter.count = articlesListRecherche.size();
                filter.values = articlesListRecherche;
            }
            return filter;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            try {
                // The filtered list becomes the shown list, and the whole view refreshes; any
                // exception is only logged.
                articlesList = (ArrayList<ArticleSaisie>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            }
        }

    }
}
