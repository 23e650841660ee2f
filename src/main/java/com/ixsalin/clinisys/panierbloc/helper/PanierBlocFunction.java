package com.ixsalin.clinisys.panierbloc.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.param.Config;

/**
 * Settings of the device, in one SharedPreferences file (Config.PREFERENCES). Keys are the codes
 * the callers use ("catDep", "descDep", "pointageCli", "pointageSalleBloc").
 */
public class PanierBlocFunction {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Never null; valeur is "" for a key never written. */
    public static Configuration getConfigurationByCode(Context context, String code) {
        Configuration configuration = new Configuration();
        configuration.setCode(code);
        configuration.setValeur(preferences(context).getString(code, ""));
        return configuration;
    }

    public static void setPreferenceConfigurations(Context context, Configuration configuration) {
        preferences(context).edit().putString(configuration.getCode(), configuration.getValeur()).commit();
    }

    /** Second pointage flag of the chosen depot. */
    public static void setPreferencePointage(Context context, Boolean pointage) {
        preferences(context).edit().putBoolean(Config.POINTAGE_BLOC, pointage != null && pointage).commit();
    }

    public static boolean getConfigurationPointage(Context context) {
        return preferences(context).getBoolean(Config.POINTAGE_BLOC, false);
    }
}
