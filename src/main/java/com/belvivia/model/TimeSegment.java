/*
 * Parses an "HH:MM->HH:MM" range into start and end minutes since midnight and marks it valid only
 * when the end is strictly after the start.
 */
package com.belvivia.model;

public class TimeSegment {
	private int start;
	private int end;
	private boolean isValid = false;

	public TimeSegment(String val) {
		String[] vals = val.split("->");
		String[] left = vals[0].split(":");
		String[] right = vals[1].split(":");
		// For example, "09:30->10:15" gives start 570 and end 615, so isValid becomes true; equal
		// or reversed times leave it false. Input without "->" or ":" throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		this.start = Integer.valueOf(left[0]) * 60 + Integer.valueOf(left[1]);
		this.end = Integer.valueOf(right[0]) * 60 + Integer.valueOf(right[1]);
		if (end > start) {
			isValid = true;
		}
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public boolean isValid() {
		return isValid;
	}

	@Override
	public String toString() {
		return "TimeSegment [start=" + start + ", end=" + end + ", isValid=" + isValid + "]";
	}
	
	
}
