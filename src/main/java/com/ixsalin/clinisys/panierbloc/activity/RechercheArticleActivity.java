/*
 * Shows a searchable list of articles that the web service returns for the department code held in
 * the "catDep" configuration. onCreate reads the active user and its clinic and the detail lines
 * passed in the intent, wires the toolbar and search view, and starts an unfiltered load. Every
 * load, whether from start-up, a swipe-to-refresh or a changed query, goes through
 * startBigAffiche, which cancels the previous BigAfficheListArticle before starting a new one. The
 * task empties the shared articles list and shows the spinner on the UI thread, fetches the new
 * list in the background, then binds a fresh ArticleAdapter and hides the spinner.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.adapter.ArticleAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.KeyboardUtil;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Article;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.search.material.library.MaterialSearchView;

import java.util.ArrayList;

public class RechercheArticleActivity extends AppCompatActivity {
    private MaterialSearchView searchView ;
    final Gson gson= new Gson();
    RecyclerView rvArticle;
    ArticleAdapter articleAdapter;
    Toolbar toolbar;
    /**
     * Shared by the activity and the load task: onPreExecute clears it in place, doInBackground
     * replaces it with the service's list, and each adapter is built over whichever list is
     * current at that moment.
     */
    ArrayList<Article> articles=new ArrayList<>();
    /**
     * Replaced in onCreate by the "detailBonCmds" intent extra, which is null when the caller
     * sends none.
     */
    public ArrayList<DetailBonCmd> detailBonCmds=new ArrayList<>();
    Clinique clinique=new Clinique();
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    public User user=new User();
    /**
     * The load started most recently; startBigAffiche cancels it before replacing it.
     */
    BigAfficheListArticle bigAfficheListArticle=null;
    /**
     * The last query text that started a load. It is compared in rechercheString.
     */
    String lastText="";
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recherche_article);
        toolbar=findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search_view);
        rvArticle=findViewById(R.id.rvArticle);
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        cliniqueDAO=new CliniqueDAO(getBaseContext());
        userDAO= new UserDAO(getBaseContext());
        user=userDAO.getUserActive();
        // The clinic is looked up by the active user's clinic code, so the user must be read
        // first.
        clinique=cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        detailBonCmds=(ArrayList<DetailBonCmd>)getIntent().getSerializableExtra("detailBonCmds");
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
        // Empty criterion, so the screen opens on the unfiltered list from the service.
        startBigAffiche("");

        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads with no criterion, whatever the search view holds. lastText
                // keeps its value.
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
                // Every keystroke goes through rechercheString, which decides whether to reload;
                // returning false leaves the search view's own handling in place.
                rechercheString(newText);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                ValueAnimator animator = new ValueAnimator();
                // ArgbEvaluator interpolates the alpha, red, green and blue channels separately,
                // so each frame over the 500 ms is a real blend from the primary colour to white.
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
        // Ties the search view to the action_search item so that item opens it; searchView must
        // already be set, which onCreate does.
        searchView.setMenuItem(menuItem);
        return true;
    }

    public void rechercheString(String ss){
        Log.e("text0",ss);
        Log.e("text0",lastText);
        // A new query starts whenever the text changes, "ab" to "ac" included.
        if(!ss.equals(lastText)) {
            // Because lastText is updated before the load, a second callback with the same text,
            // such as "ab" reported twice, starts only one load.
            lastText=ss;
            startBigAffiche(ss);
        }
    }

    public void startBigAffiche(String critere) {
        try {
            if (bigAfficheListArticle != null) {
                // cancel(true) may interrupt the running background call; a cancelled AsyncTask
                // gets onCancelled instead of onPostExecute, so its result is never bound to the
                // list.
                cancelBigAffiche();
            }
            bigAfficheListArticle = new BigAfficheListArticle(critere);
            // execute() runs tasks one at a time on AsyncTask's shared serial executor, so the new
            // background fetch begins only after the earlier one has returned or been interrupted;
            // onPreExecute runs at once on this thread.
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

    private class BigAfficheListArticle extends AsyncTask<Void, Integer, Void> {
        private String recherche;
        String coddep="";

        public BigAfficheListArticle(String recherche) {
            this.recherche=recherche;
            // The department code is read once per task on the calling thread, so a change to
            // "catDep" takes effect at the next load.
            coddep= PanierBlocFunction.getConfigurationByCode(RechercheArticleActivity.this,"catDep").getValeur();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            articles.clear();
            // Binding an adapter over the just-cleared list empties the screen immediately while
            // the spinner shows.
            swipeRefreshLayout.setRefreshing(true);
            articleAdapter=new ArticleAdapter(RechercheArticleActivity.this,RechercheArticleActivity.this, articles);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvArticle.setLayoutManager(mLayoutManager);
            rvArticle.setItemAnimator(new DefaultItemAnimator());
            rvArticle.setAdapter(articleAdapter);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                // The field gets a new list object instead of the old one being filled, so the
                // adapter from onPreExecute keeps the empty list; that is why onPostExecute builds
                // a new adapter.
                articles= BlocWSService.ListeArticleByCodDep(coddep,recherche, "");
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            articleAdapter = new ArticleAdapter(RechercheArticleActivity.this,RechercheArticleActivity.this, articles);
            Context context = getApplicationContext();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            rvArticle.setLayoutManager(mLayoutManager);
            rvArticle.setItemAnimator(new DefaultItemAnimator());
            rvArticle.setAdapter(articleAdapter);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view and leaves the screen only when none is open.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}
