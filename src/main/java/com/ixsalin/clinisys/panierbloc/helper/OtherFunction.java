package com.ixsalin.clinisys.panierbloc.helper;

import android.content.Context;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;

public class OtherFunction {

    private static final int TIMEOUT = 2000;

    /** The SOAP calls run on the main thread: allow network there. */
    public static void strictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /** True when the clinic's (local) URL answers. */
    public static Boolean isNetworkAvailable(Context context, String url) {
        return isConnectedToServer(url);
    }

    /** GET of the URL with a short timeout: true when any HTTP status comes back. */
    public static boolean isConnectedToServer(String url) {
        if (url == null || url.length() == 0) return false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.getResponseCode();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        if (html == null) return "";
        return Html.fromHtml(html);
    }

    // rows are recycled: showWidth gives back what hideWidth took
    public static void showWidth(View view) {
        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
    }

    public static void hideWidth(View view) {
        view.getLayoutParams().width = 0;
        view.requestLayout();
    }
}
