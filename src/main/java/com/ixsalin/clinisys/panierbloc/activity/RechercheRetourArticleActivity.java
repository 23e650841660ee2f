/*
 * Shows ArticleSaisie rows that the web service returns for the number in the "numbon" intent
 * extra and the department code held in the "catDep" configuration, and lets the user narrow them
 * by text. onCreate reads the active user and its clinic, wires the toolbar and search view and
 * starts the first load; swipe-to-refresh reloads through the same startBigAffiche path, which
 * cancels any earlier BigAfficheListArticle. Typing never reloads: rechercheString runs the
 * current ArticleSaisieAdapter's filter over the rows already fetched. onDestroy cancels a load
 * that is still pending.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.ArticleSaisieAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.search.material.library.MaterialSearchView;

import java.util.ArrayList;

public class RechercheRetourArticleActivity extends AppCompatActivity {
    private MaterialSearchView searchView ;
    final Gson gson= new Gson();
    RecyclerView rvArticle;
    ArticleSaisieAdapter articleAdapter;
    Toolbar toolbar;
    /**
     * Shared by the activity and the load task: cleared in place by onPreExecute, then replaced by
     * the service's list in doInBackground.
     */
    ArrayList<ArticleSaisie> articles=new ArrayList<>();
    Clinique clinique=new Clinique();
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    public User user=new User();
    /**
     * The load started most recently; startBigAffiche cancels it before replacing it, and
     * onDestroy cancels it too.
     */
    BigAfficheListArticle bigAfficheListArticle=null;
    int lastLength=0;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Every load sends this number to the service, so onCreate must read it before the first
     * startBigAffiche.
     */
    String numbon="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recherche_retour_article);
        toolbar=findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search_view);
        rvArticle=findViewById(R.id.rvArticle);
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        cliniqueDAO=new CliniqueDAO(getBaseContext());
        userDAO= new UserDAO(getBaseContext());
        user=userDAO.getUserActive();
        // The clinic is found through the active user's clinic code, so the user is read first.
        clinique=cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        numbon=getIntent().getStringExtra("numbon");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.performClick();
        // Loads with an empty criterion, as the refresh listener also does; text search narrows
        // the fetched rows rather than reloading.
        startBigAffiche("");

        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startBigAffiche("");
            }
        });
        KeyboardUtil.hideSoftKeyboard(this);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                rechercheString(newText);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                ValueAnimator animator = new ValueAnimator();
                // ArgbEvaluator blends each colour channel separately, so the toolbar passes
                // through true intermediate colours on its 500 ms fade from primary to white.
                animator.setIntValues(getResources().getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF"));
                animator.setEvaluator(evaluator);
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int color = (int) valueAnimator.getAnimatedValue();
                        toolbar.setBackgroundColor(color);
                    }
                });

                animator.start();
            }

            @Override
            public void onSearchViewClosed() {
                // The primary colour comes back at once, without animation.
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        });



        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_article_menu, menu);
        MenuItem menuItem=menu.findItem(R.id.action_search);
        // Ties the search view to the action_search item so that item opens it; searchView is
        // already set by onCreate.
        searchView.setMenuItem(menuItem);
        return true;
    }

    public void rechercheString(String ss){
        Log.e("text0",ss);
        Log.e("text0",""+lastLength);

        try {
            // android.widget.Filter filters on its own worker thread and publishes the result to
            // the adapter on the UI thread. The filter belongs to the adapter in place now, and
            // onPostExecute installs a new one, so text typed before a load ends applies to the
            // new rows only once the query changes again. Every change re-runs the filter, an
            // empty string included.
            articleAdapter.getFilter().filter(ss, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startBigAffiche(String critere) {
        try {
            if (bigAfficheListArticle != null) {
                // cancel(true) may interrupt the background fetch; a cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so its rows are never shown.
                cancelBigAffiche();
            }
            bigAfficheListArticle = new BigAfficheListArticle(critere);
            // execute() uses AsyncTask's serial executor, so the new fetch starts only after an
            // earlier one ends or is interrupted; onPreExecute runs immediately on this thread.
            bigAfficheListArticle.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelBigAffiche() {
        try {
            bigAfficheListArticle.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen closes is cancelled, so it no longer updates it.
        cancelBigAffiche();
        super.onDestroy();
    }

    private class BigAfficheListArticle extends AsyncTask<Void, Integer, Void> {
        private String recherche;
        String coddep="";

        public BigAfficheListArticle(String recherche) {
            this.recherche=recherche;
            // The department code is read once per task on the calling thread, so a change to
            // "catDep" applies from the next load.
            coddep= PanierBlocFunction.getConfigurationByCode(RechercheRetourArticleActivity.this,"catDep").getValeur();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            articles.clear();
            // Binding an adapter over the cleared list empties the screen while the spinner shows.
            swipeRefreshLayout.setRefreshing(true);
            articleAdapter=new ArticleSaisieAdapter(RechercheRetourArticleActivity.this,RechercheRetourArticleActivity.this, articles);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvArticle.setLayoutManager(mLayoutManager);
            rvArticle.setItemAnimator(new DefaultItemAnimator());
            rvArticle.setAdapter(articleAdapter);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                // The rows depend on numbon and coddep. The field receives a new list object, so
                // the adapter from onPreExecute still holds the empty one and onPostExecute must
                // bind a new adapter.
                articles= BlocWSService.listeDetail_BC_F2_retour(numbon, coddep);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // This new adapter becomes the one rechercheString filters from now on.
            articleAdapter = new ArticleSaisieAdapter(RechercheRetourArticleActivity.this,RechercheRetourArticleActivity.this, articles);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvArticle.setLayoutManager(mLayoutManager);
            rvArticle.setItemAnimator(new DefaultItemAnimator());
            rvArticle.setAdapter(articleAdapter);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
