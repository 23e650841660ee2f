/*
 * Chains comparators over DetailBonCmd; they run in the given order and the first non-zero result
 * decides.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DetailBCComparator implements Comparator<DetailBonCmd> {

	private List<Comparator<DetailBonCmd>> listComparators;

	@SafeVarargs
	public DetailBCComparator(Comparator<DetailBonCmd>... comparators) {
		this.listComparators = Arrays.asList(comparators);
	}
	
	@Override
	public int compare(DetailBonCmd o1, DetailBonCmd o2) {
		for (Comparator<DetailBonCmd> comparator : listComparators) {
			int result = comparator.compare(o1, o2);
            // A tie defers to the next comparator.
            if (result != 0) {
                return result;
            }
        }

		// Returns zero when all tie or none were given.
		return 0;
	}
}
