/*
 * Orders DetailBonCmd items by the natural ordering of their getValide values, alone or chained in
 * DetailBCComparator.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import java.util.Comparator;

public class DetailBCValideComparator implements Comparator<DetailBonCmd> {

	@Override
	public int compare(DetailBonCmd o1, DetailBonCmd o2) {
		return o1.getValide().compareTo(o2.getValide());
	}

	
}
