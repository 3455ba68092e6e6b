package com.belvivia.youtube;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the search variants of a keyword: the keyword itself, then every other ordering of its
 * words, and on request each of them as a hashtag.
 */
public class Permutation {

	/**
	 * "red car" gives "red car" and "car red"; with hashtags also "#redcar" and "#carred".
	 */
	public List<String> putIntelligent(String keyWord, boolean includeHashTagSearchItem) {
		Set<String> variants = new LinkedHashSet<>();
		// trim() and the " +" separator make runs of spaces count as one: "red   car" gives the
		// words "red" and "car". An empty keyword gives a single empty variant.
		permute(new ArrayList<>(), new ArrayList<>(List.of(keyWord.trim().split(" +"))), variants);
		if (includeHashTagSearchItem) {
			// Iterates over a copy, because adding to the set while iterating it would throw
			// ConcurrentModificationException.
			for (String variant : new ArrayList<>(variants)) {
				variants.add("#" + variant.replace(" ", ""));
			}
		}
		return new ArrayList<>(variants);
	}

	/**
	 * Each word is taken out at i and put back at i, so rest keeps its order between branches. The
	 * first leaf is therefore the original order, and n words give n! leaves.
	 */
	private void permute(List<String> chosen, List<String> rest, Set<String> variants) {
		if (rest.isEmpty()) {
			variants.add(String.join(" ", chosen));
		}
		for (int i = 0; i < rest.size(); i++) {
			chosen.add(rest.remove(i));
			permute(chosen, rest, variants);
			rest.add(i, chosen.remove(chosen.size() - 1));
		}
	}
}
