/*
 * Pins the order and the duplicate handling of the keyword variants.
 */
package com.belvivia.youtube;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PermutationTest {

	@Test
	void givesTheKeywordFirstThenEveryOtherOrderAndOnRequestTheHashtags() {
		Permutation permutation = new Permutation();
		// Surrounding spaces are trimmed, and runs of spaces split as one.
		assertEquals(List.of("cars"), permutation.putIntelligent(" cars ", false));
		assertEquals(List.of("red car", "car red"), permutation.putIntelligent("red   car", false));
		assertEquals(List.of("a b c", "a c b", "b a c", "b c a", "c a b", "c b a"), permutation.putIntelligent("a b c", false));
		assertEquals(List.of("red car", "car red", "#redcar", "#carred"), permutation.putIntelligent("red car", true));
		// Both orders collapse to "#aaa", and the set keeps it only once.
		assertEquals(List.of("a aa", "aa a", "#aaa"), permutation.putIntelligent("a aa", true));
	}
}
