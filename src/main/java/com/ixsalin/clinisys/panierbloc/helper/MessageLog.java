package com.ixsalin.clinisys.panierbloc.helper;

import android.util.Log;

/**
 * Logs through android.util.Log. The first stack element is the caller's frame (callers pass
 * new Exception().getStackTrace()), so the tag names the class and the message the method and
 * line. Never throws: it is called from catch blocks.
 */
public class MessageLog {

    private static final String TAG = "PanierBloc";

    public static void CatchMessage(StackTraceElement[] trace, Exception e) {
        try {
            Log.e(tag(trace), where(trace) + String.valueOf(e), e);
        } catch (Throwable t) {
            // rien : le log ne doit jamais faire échouer l'appelant
        }
    }

    public static void MessageDebug(StackTraceElement[] trace, String message) {
        try {
            Log.d(tag(trace), where(trace) + message);
        } catch (Throwable t) {
            // rien
        }
    }

    public static void MessageError(StackTraceElement[] trace, String message) {
        try {
            Log.e(tag(trace), where(trace) + message);
        } catch (Throwable t) {
            // rien
        }
    }

    private static String tag(StackTraceElement[] trace) {
        if (trace == null || trace.length == 0) return TAG;
        String c = trace[0].getClassName();
        return c.substring(c.lastIndexOf('.') + 1);
    }

    private static String where(StackTraceElement[] trace) {
        if (trace == null || trace.length == 0) return "";
        return trace[0].getMethodName() + ":" + trace[0].getLineNumber() + " ";
    }
}
