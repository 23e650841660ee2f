package com.ixsalin.clinisys.panierbloc.helper;

import android.content.Context;
import android.widget.TextView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.model.EtatPointage;
import com.ixsalin.clinisys.panierbloc.param.EtatPointageConfig;

import java.util.ArrayList;

/**
 * Double pointage state of a bon, from its two closures and its satisf:
 * NPP 1st pointage to do, PP 1st pointage to close, NDP 2nd pointage to do,
 * DP 2nd pointage to close, P prepared.
 */
public class PointageFunction {

    public static String getPointage(Context context, Boolean premierCloture, Boolean deuxiemeCloture, String satisf) {
        boolean p1 = premierCloture != null && premierCloture;
        boolean p2 = deuxiemeCloture != null && deuxiemeCloture;
        if (p2 || "P".equalsIgnoreCase(satisf)) return "P";
        if (p1) return "DP".equalsIgnoreCase(satisf) ? "DP" : "NDP";
        return "PP".equalsIgnoreCase(satisf) ? "PP" : "NPP";
    }

    @SuppressWarnings("deprecation")
    public static int getColorBySatisf(Context context, String pointage) {
        int color;
        if ("NPP".equalsIgnoreCase(pointage)) color = R.color.blue;
        else if ("PP".equalsIgnoreCase(pointage)) color = R.color.colorPrimary;
        else if ("NDP".equalsIgnoreCase(pointage)) color = R.color.colorACC;
        else if ("DP".equalsIgnoreCase(pointage)) color = R.color.colorRedDiff;
        else if ("P".equalsIgnoreCase(pointage)) color = R.color.MediumAquamarine;
        else color = R.color.md_black_1000;
        return context.getResources().getColor(color);
    }

    /** Colour of a list filter: the one EtatPointageConfig gives its code ("Tous" otherwise). */
    public static int getColorByEtat(Context context, String code) {
        ArrayList<EtatPointage> etats = EtatPointageConfig.getListTypePointage(context);
        for (EtatPointage etat : etats) {
            if (etat.getCode().equals(code)) return etat.getColor();
        }
        return etats.get(0).getColor();
    }

    /** Writes the state label in its colour. */
    public static void ColorBySatisf(Context context, TextView textView, String pointage) {
        String label = "";
        if ("NPP".equalsIgnoreCase(pointage)) label = "1er pointage";
        else if ("PP".equalsIgnoreCase(pointage)) label = "1er pointage à clôturer";
        else if ("NDP".equalsIgnoreCase(pointage)) label = "2éme pointage";
        else if ("DP".equalsIgnoreCase(pointage)) label = "2éme pointage à clôturer";
        else if ("P".equalsIgnoreCase(pointage)) label = "Préparé";
        textView.setText(label);
        textView.setTextColor(getColorBySatisf(context, pointage));
    }
}
