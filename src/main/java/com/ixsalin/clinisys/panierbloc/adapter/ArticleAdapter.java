/*
 * Feeds a RecyclerView with articles, showing each one's code, designation, date and quantity, and
 * filters them by a text query. The filter always searches the list given at construction and
 * publishes its matches as the displayed list. Tapping a row uses the search activity's intent
 * action to decide what to do. With "do_add_article", any article with a positive quantity is
 * returned, along with whether it is already in the activity's detailBonCmds. With any other
 * action, an article is returned only if it is already among those details and has a positive
 * quantity; otherwise an alert explains the refusal.
 */
package com.ixsalin.clinisys.panierbloc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.activity.RechercheArticleActivity;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.helper.DateFunction;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.model.Article;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.MyViewHolder> implements
        Filterable {

    private Context context;
    private RechercheArticleActivity rechercheArticleActivity;
    /**
     * The list currently displayed. Every position, binding and click index refers to this list,
     * which changes after each filter run.
     */
    private ArrayList<Article> articlesList;
    /**
     * Holds the full list, which every filter searches. At first it is the same object as
     * articlesList.
     */
    private ArrayList<Article> articlesListRecherche;
    private ArticleFilter articleFilter;

    public ArticleAdapter(Context context, RechercheArticleActivity rechercheArticleActivity,
                          ArrayList<Article> articlesList) {
        this.articlesList = articlesList;
        this.articlesListRecherche = articlesList;
        this.context = context;
        this.rechercheArticleActivity = rechercheArticleActivity;
    }

    /**
     * Gives the same count as getItemCount. Both read the displayed list, not the full one.
     */
    public int getCount() {
        return this.articlesList.size();
    }

    public Article getItem(int position) {
        return this.articlesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions in the displayed list, so an id is not stable for an article
        // across filter runs.
        return position;
    }

    public ArrayList<Article> getItems() {
        return this.articlesList;
    }

    @Override
    public int getItemCount() {
        return articlesList.size();
    }

    @Override
    public android.widget.Filter getFilter() {
        // Created on first use and then reused, so every query goes through one filter instance.
        if (articleFilter == null)
            articleFilter = new ArticleFilter();

        return articleFilter;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCodeArt, txtDesignation, txtDatePer, txtQte;
        LinearLayout linRow;
        View itemView;

        MyViewHolder(View v) {
            super(v);
            txtCodeArt = (TextView) v.findViewById(R.id.txtCodeArt);
            txtDesignation = (TextView) v.findViewById(R.id.txtDesignation);
            txtDatePer = (TextView) v.findViewById(R.id.txtDatePer);
            txtQte = (TextView) v.findViewById(R.id.txtQte);
            linRow = (LinearLayout) v.findViewById(R.id.linRow);
            this.itemView = v;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_article, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Article article = articlesList.get(position);

        holder.txtCodeArt.setText(article.getCodart());
        holder.txtDesignation.setText(article.getDesart());
        holder.txtDatePer.setText(DateFunction.getDate(article.getDatPer()));
        holder.txtQte.setText("" + NumberFuntion.stringToIntQte(article.getQte()));

        // Alternates row backgrounds by position: even rows (0, 2, …) get the light tint and odd
        // rows get white.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        // The view id is set to the bound position and read back on click as the index into
        // articlesList. Because filtering calls notifyDataSetChanged, rows are rebound and their
        // ids match the newly published list.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                int i = view.getId();
                KeyboardUtil.hideSoftKeyboard(rechercheArticleActivity);
                // The search activity's intent must have an action, since equalsIgnoreCase is
                // called on it directly.
                if (rechercheArticleActivity.getIntent().getAction()
                        .equalsIgnoreCase("do_add_article")) {
                    // Quantities pass through NumberFuntion.stringToIntQte, so the check is on its
                    // integer result. Zero or less shows an alert and leaves the activity open.
                    if (NumberFuntion.stringToIntQte(articlesList.get(i).getQte()) > 0) {
                        // In add mode, the caller is told through the "existe" extra whether the
                        // article is already among the detail lines, so it can decide whether to
                        // add a new line or not.
                        Boolean existe = DetailBonCmd.findDetailsByCode(rechercheArticleActivity.detailBonCmds, articlesList.get(i).getCodart());
                        Intent intent = new Intent();
                        intent.putExtra("article", (Serializable) articlesList.get(i));
                        intent.putExtra("existe", existe);
                        rechercheArticleActivity.setResult(Activity.RESULT_OK, intent);
                        rechercheArticleActivity.finish();
                    } else {
                        Boolean alerteFlag = false;
                        Alerte.getAlerte(rechercheArticleActivity,alerteFlag,"La quantité de l'article "+articlesList.get(i).getDesart()+" égale à zéro");
                    }
                } else {
                    // In any other mode, only articles already among the detail lines can be
                    // picked. Existence is checked before stock, so a missing article reports
                    // "n'existe pas" even when its quantity is zero.
                    boolean existe = DetailBonCmd.findDetailsByCode(rechercheArticleActivity.detailBonCmds, articlesList.get(i).getCodart());
                    if (existe) {
                        if (NumberFuntion.stringToIntQte(articlesList.get(i).getQte()) > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("article", (Serializable) articlesList.get(i));
                            rechercheArticleActivity.setResult(Activity.RESULT_OK, intent);
                            rechercheArticleActivity.finish();
                        } else {
                            Boolean alerteFlag = false;
                            Alerte.getAlerte(rechercheArticleActivity,alerteFlag,articlesList.get(i).getDesart()+" non disponible en stock !");
                        }
                    } else {
                        Boolean alerteFlag = false;
                        Alerte.getAlerte(rechercheArticleActivity,alerteFlag,articlesList.get(i).getDesart()+" n'existe pas !");
                    }
                }

            }
        });
        Log.d("articleLog",
                article.getDesart() + " " + article.getCodart() + ";"
                + DateFunction.getDate(article.getDatPer()));
    }

    private class ArticleFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterSeq) {

            // Runs on the Filter's background thread, so it reads articlesListRecherche but never
            // modifies articlesList. For example, the query "Comp" becomes "comp" and matches a
            // code such as "COMP12" or any designation containing "comp".
            String filter = filterSeq.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            if (filter.length() > 0) {

                final ArrayList<Article> filtres = new ArrayList<>();
                Article p;

                // Every query searches the full list; articlesList is only replaced in
                // publishResults.
                for (int i = 0; i < articlesListRecherche.size(); i++) {
                    p = articlesListRecherche.get(i);
                    // Codes and designations are lowercased with the default locale before the
                    // contains test, like the query.
                    if (p.getCodart().toLowerCase(Locale.getDefault()).contains(filter)
                        || p.getDesart().toLowerCase(Locale.getDefault()).contains(filter)) {
                        filtres.add(p);
                    }

                }
                // The result is a new list each time, so publishing it never changes the full
                // list.
                results.count = filtres.size();
                results.values = filtres;
            } else {
                // An empty filter shows the full list.
                results.count = articlesListRecherche.size();
                // Here the published list is the very object passed to the constructor again.
                results.values = articlesListRecherche;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults results) {
            try {
                // The published list becomes articlesList, on the UI thread.
                articlesList = (ArrayList<Article>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                // A failed cast or notify is only logged, and the previously displayed list stays
                // in place.
                MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            }
        }

    }
}
