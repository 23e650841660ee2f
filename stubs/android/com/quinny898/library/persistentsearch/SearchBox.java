// Replaces com.quinny898.library.persistentsearch.SearchBox of PersistentSearch (not served here):
// a plain view built in code, a text field and a close button, with only the members that
// ListBCActivity and ListBC2PointageActivity call.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearchCleared();

        void onResultClick(SearchResult result);

        void onSearch(String term);
    }

    private final EditText search;
    private MenuListener menuListener;
    private SearchListener searchListener;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        search = new EditText(context);
        search.setHint("Rechercher...");
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) searchListener.onSearchTermChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText("X");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the user's close: the app answers with closeSearch(), which calls hideCircularly
                setVisibility(GONE);
                if (searchListener != null) searchListener.onSearchClosed();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    // shown without animation; onSearchOpened is posted, since the app sets its listener just after
    public void revealFromMenuItem(int id, Activity activity) {
        setVisibility(VISIBLE);
        search.requestFocus();
        post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) searchListener.onSearchOpened();
            }
        });
    }

    // only hides: it must not call onSearchClosed, which calls it back
    public void hideCircularly(Activity activity) {
        setVisibility(GONE);
    }

    public String getSearchText() {
        return search.getText().toString();
    }

    /**
     * The menu listener is only stored: nothing in this stub calls onMenuClick, onSearch or
     * onResultClick, whereas PersistentSearch's SearchBox calls onMenuClick from its menu button
     * and onSearch when a search is submitted.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }
}
