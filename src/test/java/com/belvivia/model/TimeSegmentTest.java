/*
 * Pins how TimeSegment turns "h:mm->h:mm" into minutes since midnight and when a segment counts as
 * valid.
 */
package com.belvivia.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimeSegmentTest {

	@Test
	void parsesMinutesSinceMidnight() {
		TimeSegment segment = new TimeSegment("9:30->10:15");
		// 9 × 60 + 30 = 570 and 10 × 60 + 15 = 615.
		assertEquals(570, segment.getStart());
		assertEquals(615, segment.getEnd());
		assertTrue(segment.isValid());
	}

	@Test
	void onlyAStrictlyLaterEndIsValid() {
		assertFalse(new TimeSegment("10:15->10:15").isValid());
		// An equal end is invalid, and a segment past midnight is too, since 60 is below 1380.
		assertFalse(new TimeSegment("23:00->1:00").isValid());
	}

	@Test
	void malformedTextThrows() {
		// Text without "->" has no second part and fails on indexing; non-numeric minutes fail on
		// parsing.
		assertThrows(IndexOutOfBoundsException.class, () -> new TimeSegment("9:30"));
		assertThrows(NumberFormatException.class, () -> new TimeSegment("9:xx->10:00"));
	}
}
