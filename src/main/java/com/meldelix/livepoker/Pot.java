package com.meldelix.livepoker;

import java.util.ArrayList;

/**
 * The pots of the table in order (main pot first, then the side pots), one amount each.
 */
public class Pot extends ArrayList<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * The amounts are in parts 4 to length-2; the last message part is not an amount.
	 */
	public static Pot createFromMakePotMessageParts(String[] messageParts) {
		Pot pot = new Pot();
		for (int i = 4; i <= messageParts.length - 2; ++i) {
			pot.add(new Double(messageParts[i]).longValue());
		}
		return pot;
	}

	public long getTotalAmount() {
		long total = 0;
		for (Long amount : this) {
			total += amount;
		}
		return total;
	}
}
