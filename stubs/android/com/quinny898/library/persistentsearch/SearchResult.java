// Replaces com.quinny898.library.persistentsearch.SearchResult of PersistentSearch (not served
// here): only the type the app's SearchListener receives.
package com.quinny898.library.persistentsearch;

public class SearchResult {

    public String title;

    public SearchResult(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
