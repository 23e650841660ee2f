/*
 * Orders DetailBonCmd items by the natural ordering of their getFamArt values, alone or chained in
 * DetailBCComparator.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import java.util.Comparator;

public class DetailBCFamArtComparator implements Comparator<DetailBonCmd> {

	@Override
	public int compare(DetailBonCmd o1, DetailBonCmd o2) {
		return o1.getFamArt().compareTo(o2.getFamArt());
	}

	
}
