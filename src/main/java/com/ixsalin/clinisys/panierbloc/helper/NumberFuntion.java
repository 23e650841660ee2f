/*
 * Converts a quantity string to int after stripping ".000", returning 0 when parsing fails.
 */
package com.ixsalin.clinisys.panierbloc.helper;

public class NumberFuntion {
	public static int stringToIntQte(String quantite) {
		int qte=0;
		try {
			// "12.000" becomes 12, while "12.5" or null throws, prints a stack trace and yields 0.
			qte= Integer.valueOf(quantite.replace(".000", ""));
	} catch (Exception e) {
		e.printStackTrace();
		return qte;
	}
	return qte;
}
}
