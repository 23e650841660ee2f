/*
 * Builds a list of five hard-coded Clinique entries, each with a number, name, code and two URLs;
 * nothing is looked up or read from configuration.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import com.ixsalin.clinisys.panierbloc.model.Clinique;

import java.util.ArrayList;

/** Cette classe gere la liste des cliniques avec leurs ips */
public class GetListClinique {

	/**
	 * Each call returns a new mutable ArrayList, so a caller may change it without affecting later
	 * calls.
	 */
	public static ArrayList<Clinique> getListCliniqueStatique() {
		ArrayList<Clinique> listClinique = new ArrayList<>();

		listClinique.add(new Clinique(1, "Clinique Essai", "DEM01", "http://203.0.113.1:8000",
				"http://203.0.113.1:8000"));

		listClinique.add(new Clinique(2, "Clinique Beta", "VA011", "http://203.0.113.2:8084",
				"http://203.0.113.2:8084"));

		listClinique.add(new Clinique(3, "Clinique Gamma", "MED01", "http://10.15.1.16:8084",
				"http://10.15.1.16:8084"));

		listClinique.add(new Clinique(4, "Clinique Delta", "CAR01", "http://203.0.113.3:8084", "http://203.0.113.3:8084"));

		// Here the two URL arguments differ, unlike the other entries.
		listClinique.add(new Clinique(5, "Clinique Epsilon", "BAR01", "http://203.0.113.4:8084", "http://10.1.0.202:8084"));

		return listClinique;
	}

}
