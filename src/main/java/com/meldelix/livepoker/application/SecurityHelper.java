/*
 * Derives two hex strings from fixed digit tables and signs URLs with a double MD5 hash.
 * getSecurityKey and getSecurityMod run the same pipeline: split 64 digits into 8 blocks, split
 * each block into halves and reorder them, split again into two-digit pairs, then map each pair to
 * one hex digit. signUrl builds a secret prefix from a shifted character array and hashes it
 * together with the URL twice.
 */
package com.meldelix.livepoker.application;

import com.meldelix.livepoker.util.Log;

import java.security.MessageDigest;

public class SecurityHelper {

	private final static String keyDigits = "0811081512110704090415070912041609041101131412020312081407061212";

	private final static String modDigits = "0502081215140101120911110715151012150113071412061406121411131412";

	private final static String encodedSecret = "08082S1F738101094M3X1R779931843D410R25172Q8C370Z22146C939H9X8206";

	private final static int blockSize = 8;

	private static final int[] saltOffsets = new int[] {0, 0, 0, 0};

	/**
	 * Shared instance that lets the static entry points call the private helper methods.
	 */
	private static SecurityHelper instance = new SecurityHelper();

	/**
	 * Turns 8 eight-character blocks into 16 four-character strings. Each block must have at least
	 * 8 characters, or substring throws.
	 */
	private String[] transformBlocks4(String[] theStrings) {
		int crtString = 0;
		String[] zerosToFour = new String[theStrings.length];
		String[] fourToEight = new String[theStrings.length];
		for (String s : theStrings) {
			String zeroToFour = s.substring(0, 4);
			String fourToEightString = s.substring(4, 8);
			if (zeroToFour != null) {
				zerosToFour[crtString] = zeroToFour;
			}
			if (fourToEightString != null){
				fourToEight[crtString] = fourToEightString;
			}
			crtString++;
		}

		String[] resultString = new String[zerosToFour.length + fourToEight.length];

		for (int i = 0; i < zerosToFour.length; i++) {
			resultString[i] = zerosToFour[i];
		}

		// The second halves are stored in reverse order at the end: with 8 blocks, index 15 gets
		// the second half of block 0 and index 8 gets the second half of block 7.
		for (int j = resultString.length - 1; j >= fourToEight.length; j--) {
			resultString[j] = fourToEight[resultString.length - 1 - j];
		}

		return resultString;
	}

	/**
	 * Splits each four-character string into two-character halves, keeping order: with 16 inputs,
	 * indices 0 to 15 hold the first halves and 16 to 31 hold the second halves.
	 */
	private String[] transformBlocks2(String[] theStrings) {
		int crtString = 0;
		String[] zerosToTwo = new String[theStrings.length];
		String[] twoToFour = new String[theStrings.length];
		for (String s : theStrings) {

			String zeroToTwo = s.substring(0, 2);
			String twoToFourString = s.substring(2, 4);
			zerosToTwo[crtString] = zeroToTwo;
			twoToFour[crtString] = twoToFourString;
			crtString++;
		}

		String[] resultString = new String[zerosToTwo.length + twoToFour.length];

		for (int i = 0; i < zerosToTwo.length; i++) {
			resultString[i] = zerosToTwo[i];
		}

		for (int j = zerosToTwo.length; j < zerosToTwo.length + twoToFour.length; j++) {
			resultString[j] = twoToFour[j - zerosToTwo.length];
		}

		return resultString;
	}

	/**
	 * The result array has exactly blockSize slots, so input must be at most 64 characters. Any
	 * trailing characters that do not fill a whole block are dropped, and a shorter input leaves
	 * null slots at the end.
	 */
	private String[] splitIntoBlocks(String theString) {

		char[] digits = theString.toCharArray();
		String[] resultStringsAll = new String[blockSize];
		String currentDigits = "";
		int crtStringIndex = 0;
		for (int i = 0; i < theString.length(); i++) {
			currentDigits += digits[i];
			if((i + 1) % blockSize == 0){
				resultStringsAll[crtStringIndex] = currentDigits;
				currentDigits = "";
				crtStringIndex += 1;
			}
		}
		return resultStringsAll;
	}

	/**
	 * caps 1 gives uppercase, caps 2 lowercase, and any other value appends nothing. On a parse
	 * failure the error is logged and whatever was built so far is returned.
	 */
	private String toHexKey(String[] theStrings, byte caps) {

		StringBuilder returnValue = new StringBuilder();
		try {
			for (String s : theStrings) {
				// Each two-digit string is subtracted from 16: "07" gives 9 and appends "9", "01"
				// gives 15 and appends "F".
				int sInt = 16 - Integer.valueOf(s);

				if (caps == 1) {
					returnValue.append(Integer.toHexString(sInt).toUpperCase());
				} else if (caps == 2) {
					returnValue.append(Integer.toHexString(sInt));
				}

			}
		} catch (Exception ex) {
			Log.e(SecurityHelper.class.getName(), ex.getMessage());
		}
		return returnValue.toString();
	}

	/**
	 * 64 digits become 8 blocks, then 16 strings, then 32 pairs, and finally 32 uppercase hex
	 * characters.
	 */
	public static String getSecurityKey() {

		byte caps = 1;
		String[] securityKeyStrings = instance.splitIntoBlocks(keyDigits);
		securityKeyStrings = instance.transformBlocks4(securityKeyStrings);
		securityKeyStrings = instance.transformBlocks2(securityKeyStrings);
		
		String returnValue = instance.toHexKey(securityKeyStrings, caps);
		return returnValue;

	}

	/**
	 * Same pipeline as getSecurityKey, applied to the mod digit table.
	 */
	public static String getSecurityMod() {

		byte caps = 1;
		String[] securityModStrings = instance.splitIntoBlocks(modDigits);
		securityModStrings = instance.transformBlocks4(securityModStrings);
		securityModStrings = instance.transformBlocks2(securityModStrings);
		String returnValue = instance.toHexKey(securityModStrings, caps);
		return returnValue;

	}

	/**
	 * Returns 32 uppercase hex characters, built one nibble at a time so each byte gives two
	 * digits with the leading zero kept. Returns null if hashing or encoding throws.
	 */
	private static String md5 (String ret) {

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] array = md.digest(ret.getBytes("UTF-8"));

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < array.length; ++i)
				sb.append(Integer.toHexString((array[i] >>> 4) & 0xF))
				.append(Integer.toHexString((array[i]) & 0xF));
			ret = sb.toString();
			return ret.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * The inner hash output, uppercase hex, becomes the input of the outer hash, so the result is
	 * always 32 uppercase hex characters for a given secret and url.
	 */
	public static String signUrl(String url) {
		char chars[] = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

		// Shift all characters by their position
		for (int i = 0; i < chars.length; i++)
    	  chars[i] -= i + 1;

		String secret = new String(chars);
		return md5(md5(secret + url)).toUpperCase();
	}
}
