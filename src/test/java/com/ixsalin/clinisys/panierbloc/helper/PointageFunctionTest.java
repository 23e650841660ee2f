/*
 * Checks that PointageFunction.getPointage turns the two closure flags, where null means the
 * server sent none, and the satisf code into one of five state codes. It also checks that
 * getColorByEtat gives each code listed by EtatPointageConfig the colour that list holds for it.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import android.content.Context;

import com.ixsalin.clinisys.panierbloc.model.EtatPointage;
import com.ixsalin.clinisys.panierbloc.param.EtatPointageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The double pointage state of a bon, from its closures and satisf. */
@RunWith(RobolectricTestRunner.class)
public class PointageFunctionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Boolean parameters, so the null case can be passed.
     */
    private String state(Boolean premierCloture, Boolean deuxiemeCloture, String satisf) {
        return PointageFunction.getPointage(context, premierCloture, deuxiemeCloture, satisf);
    }

    @Test
    public void fiveStatesFromTheClosuresAndSatisf() {
        // no cloturePointage values (null flags): the first pointage
        assertEquals("NPP", state(null, null, "NST"));
        assertEquals("PP", state(null, false, "PP"));
        // A first closure set with the second false gives NDP, while the same satisf with no first
        // closure gives PP.
        assertEquals("NDP", state(true, false, "PP"));
        assertEquals("DP", state(true, null, "DP"));
        // Both closures true give P even though satisf is DP.
        assertEquals("P", state(true, true, "DP"));
        // Both closures false with satisf P also give P.
        assertEquals("P", state(false, false, "P"));
    }

    @Test
    public void filterColoursAreThoseOfTheFilterList() {
        for (EtatPointage etat : EtatPointageConfig.getListTypePointage(context)) {
            // The description is the failure message, so a failing assertion names the state.
            assertEquals(etat.getDescription(), etat.getColor(), PointageFunction.getColorByEtat(context, etat.getCode()));
        }
    }
}
