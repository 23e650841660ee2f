/*
 * Holds the three pointage state codes with their labels, and builds the colored list of states
 * that other code can show as choices.
 */
package com.ixsalin.clinisys.panierbloc.param;

import android.content.Context;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.model.EtatPointage;

import java.util.ArrayList;

public class EtatPointageConfig {
    public static String CODE_1ER_POINTAGE = "0";
    public static String CODE_2EME_POINTAGE = "1";
    public static String CODE_PREPAREES = "2";

    public static String DESC_1ER_POINTAGE = "1er Pointage";
    public static String DESC_2EME_POINTAGE = "2éme Pointage";
    public static String DESC_PREPAREES = "Préparées";

    /**
     * Returns four entries in a fixed order: one labelled Tous with an empty code, then codes 0, 1
     * and 2. Each color is read from the given Context's resources, so the Context must be able to
     * resolve those color ids.
     */
    public static ArrayList<EtatPointage> getListTypePointage(Context context){
        ArrayList<EtatPointage> list = new ArrayList<EtatPointage>();
        list.add(new EtatPointage("","Tous",context.getResources().getColor(R.color.md_blue_A200)));
        list.add(new EtatPointage(CODE_1ER_POINTAGE,DESC_1ER_POINTAGE,context.getResources().getColor(R.color.blue)));
        list.add(new EtatPointage(CODE_2EME_POINTAGE,DESC_2EME_POINTAGE,context.getResources().getColor(R.color.colorACC)));
        list.add(new EtatPointage(CODE_PREPAREES,DESC_PREPAREES,context.getResources().getColor(R.color.MediumAquamarine)));
        return list;
    }
}
