/*
 * Formatting and lookup helpers for the poker UI: compact and full money formats, conversion of
 * server hand names to localized strings and strength values, card image resource names, HTML
 * entity decoding, density-based pixel conversion and splitting of colon-separated ids. Formatters
 * built on NumberFormat.getCurrencyInstance take their symbol and separators from the default
 * locale, while formatNumberWithSeparator always prints a literal dollar sign. The examples below
 * assume a US locale.
 */
package com.meldelix.livepoker.util;

import android.content.Context;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PokerUtil {
	/**
	 * 1234567 becomes "$1,234,567" here, whatever the locale's currency is.
	 */
	private static DecimalFormat mNumFormat = new DecimalFormat("$###,###"); 

	/**
	 * Below 1000 the number is printed as is; below a million it is divided by 1000 with suffix K,
	 * otherwise by a million with suffix M. Exact multiples print whole, so 2000 gives "2K"; other
	 * values are floored to one decimal, so 1250 gives "1.2K" and 1500000 gives "1.5M".
	 */
	public static String formatBlind(final long inNum) {

		String s = "";
		
		if (inNum < 1000) {
			
			s = Long.valueOf(inNum).toString();
			return s;
		} else if (inNum >= 1000 && inNum < 1000000) {
			
			String returnString = "0";
			if ((inNum%1000) > 0) {
				
				BigDecimal quotient = BigDecimal.valueOf(inNum).setScale(1).divide(new BigDecimal(1000), RoundingMode.FLOOR);
				returnString = quotient.toString();
				
			}
			else {
				
				Long val = inNum/1000;
				returnString = val.toString();
			}
			
			s = returnString + "K";
			return s;
		} else {
			
			String returnString = "0";
			if ((inNum%1000000) > 0) {
				
				BigDecimal quotient = BigDecimal.valueOf(inNum).setScale(1).divide(new BigDecimal(1000000), RoundingMode.FLOOR);
				returnString = quotient.toString();
			}
			else {
				
				Long val = inNum/1000000;
				returnString = val.toString();
			}
			
			s = returnString + "M";
			return s;
		}
	}

	
	public static String formatNumberWithSeparator(long theMoney) {
		
		return mNumFormat.format(theMoney);
	}
	
	/**
	 * For thousands, a remainder keeps its decimals through formatAmount(double), so 2500 gives
	 * "$2.5K". For millions the division is integer, so 2500000 gives "$2M".
	 */
	public static String formatAmountShort( final long amount ) {
		return 
			amount < 1000 ? formatAmount(amount):
			amount < 1000000 ? ((amount%1000 > 0) ? formatAmount(amount/1000.0) : formatAmount(amount/1000)) + "K" : formatAmount(amount/1000000) + "M";	
	}
	
	/**
	 * In thousands the precision depends on size: a non-round value from 100000 up is truncated to
	 * whole thousands (123456 gives "$123K"), from 10000 it keeps one decimal (12345 gives
	 * "$12.3K"), from 1000 two decimals (1234 gives "$1.23K"), and round values print whole (20000
	 * gives "$20K"). Millions keep at most one decimal, so 2500000 gives "$2.5M".
	 */
	public static String formatAmountShortRounded(final long amount) {
		
		return 
		amount < 1000 ? 
				formatAmount(amount) : 
			amount < 1000000 ? 
					( ((amount/100000) > 0) && (amount%100000 > 0)) ? 
							formatAmount(amount/1000) + "K" : 
					( ((amount/10000) > 0) && (amount%10000 > 0)) ? 
							formatAmount((amount/1000.0),1) + "K" : 
					( ((amount/1000) > 0) && (amount%1000 > 0)) ? 
							formatAmount((amount/1000.0),2) + "K" : 
							formatAmount(amount/1000) + "K" : 
			
			formatAmount(amount/1000000.0,1) + "M";
	}
	
	
	/**
	 * True only when Long.parseLong accepts the text: "12" and "-7" pass, while "1.5", values
	 * beyond the long range and null all give false.
	 */
	public static boolean isStringNumber(String num) {
		boolean isNum = false;
	    try {
	        Long.parseLong(num);
	        isNum = true;
	    } catch(NumberFormatException e) {
	        isNum = false;
	    }
	    return isNum;
	}

	/**
	 * When the integer part has fewer than three characters it keeps as many decimals as
	 * Double.toString shows, otherwise none: 2.5 gives "$2.5", 12.345 gives "$12.345", 123.4 gives
	 * "$123". A maximum below the currency's default minimum also lowers that minimum, which is
	 * why 2.5 keeps a single decimal.
	 */
	public static String formatAmount( double amount ) {
		final NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		numberFormat.setGroupingUsed( true );
		numberFormat.setMaximumFractionDigits(
			Double.toString( amount).split("\\.")[0].length() >= 3 ? 0 : Double.toString( amount).split("\\.")[1].length() );
		return numberFormat.format( amount );
	}

	/**
	 * Caps the decimals at dec, and a minimum of 0 drops trailing zeros: with dec 1, 12.345 gives
	 * "$12.3" and 12.0 gives "$12".
	 */
	public static String formatAmount( double amount, int dec ) {
		final NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		numberFormat.setGroupingUsed( true );
		
		int fractionalDigits = Double.toString( amount).split("\\.")[1].length();
		
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(Math.min(fractionalDigits, dec));
		
		return numberFormat.format( amount );
	}

	
	public static String formatAmount( final long amount ) {
		return formatAmount( amount, true );
	}
	

	/**
	 * Never shows decimals. isCurrency chooses between the currency format and the plain number
	 * format, so 1234567 gives "$1,234,567" or "1,234,567".
	 */
	public static String formatAmount( final long amount, boolean isCurrency ) {
		
		NumberFormat numberFormat;
		
		if (isCurrency) {
			
			numberFormat = NumberFormat.getCurrencyInstance();
		}
		else {
			
			numberFormat = NumberFormat.getInstance();
		}
		
		numberFormat.setGroupingUsed( true );
		numberFormat.setMaximumFractionDigits( 0 );
		return numberFormat.format( amount );
	}
	
	/**
	 * Returns an empty string when there is no context or the name is not one of the ten known
	 * hand names; a null name throws NullPointerException.
	 */
	public static String convertWinnerMessage(final String theMessage) {
		
		String stringResult = "";
		
		Context context = Device.getInstance().getContext();
		
		if(context != null ) {
			
			if(theMessage.equals("HighCard")) {
				stringResult = context.getResources().getString(R.string.Hand_HighCard);
			}
			else if (theMessage.equals("Pair")) {
				stringResult = context.getResources().getString(R.string.Hand_Pair);     
			}
			else if (theMessage.equals("TwoPair")) {
				stringResult = context.getResources().getString(R.string.Hand_TwoPair);
			} 
			else if (theMessage.equals("Trips")) {
				stringResult = context.getResources().getString(R.string.Hand_Trips);
			} 
			else if (theMessage.equals("Straight")) {
				stringResult = context.getResources().getString(R.string.Hand_Straight);
			} 
			else if (theMessage.equals("Flush")) {
				stringResult = context.getResources().getString(R.string.Hand_Flush);	
			} 
			else if (theMessage.equals("FullHouse")) {
				stringResult = context.getResources().getString(R.string.Hand_FullHouse);
			} 
			else if (theMessage.equals("Quads")) {
				stringResult = context.getResources().getString(R.string.Hand_Quads);		
			} 
			else if (theMessage.equals("StraightFlush")) {
				stringResult = context.getResources().getString(R.string.Hand_StraightFlush);
			} 
			else if (theMessage.equals("RoyalFlush")) {
				stringResult = context.getResources().getString(R.string.Hand_RoyalFlush);
			}
		}
		return stringResult;
	}
	
	/**
	 * Same mapping as convertWinnerMessage, except that TwoPair, Trips and Quads use the BestHand
	 * string resources.
	 */
	public static String convertBestHandStat(final String bestHand) {
		
		String stringResult = "";
		
		Context context = Device.getInstance().getContext();
		
		if(context != null ) {
			
			if(bestHand.equals("HighCard")) {
				stringResult = context.getResources().getString(R.string.Hand_HighCard);
			}
			else if (bestHand.equals("Pair")) {
				stringResult = context.getResources().getString(R.string.Hand_Pair);     
			}
			else if (bestHand.equals("TwoPair")) {
				stringResult = context.getResources().getString(R.string.Hand_BestHand_TwoPair);
			} 
			else if (bestHand.equals("Trips")) {
				stringResult = context.getResources().getString(R.string.Hand_BestHand_Trips);
			} 
			else if (bestHand.equals("Straight")) {
				stringResult = context.getResources().getString(R.string.Hand_Straight);
			} 
			else if (bestHand.equals("Flush")) {
				stringResult = context.getResources().getString(R.string.Hand_Flush);	
			} 
			else if (bestHand.equals("FullHouse")) {
				stringResult = context.getResources().getString(R.string.Hand_FullHouse);
			} 
			else if (bestHand.equals("Quads")) {
				stringResult = context.getResources().getString(R.string.Hand_BestHand_Quads);		
			} 
			else if (bestHand.equals("StraightFlush")) {
				stringResult = context.getResources().getString(R.string.Hand_StraightFlush);
			} 
			else if (bestHand.equals("RoyalFlush")) {
				stringResult = context.getResources().getString(R.string.Hand_RoyalFlush);
			}
		}
		return stringResult;
	}
	
	/**
	 * Ranks 1, 11, 12 and 13 become a, j, q and k, and other ranks stay as digits. The suit adds
	 * the lowercased first letter of its toString, so a queen whose suit prints as Hearts gives
	 * "card_q_h".
	 */
	public static String getCardImageName(Card card) {
		
		String rankString = String.valueOf(card.getRank());
		
		switch (card.getRank()) {
			case 1:
				rankString = "a";
			break;
			case 11:
				rankString = "j";
				break;
			case 12:
				rankString = "q";
			break;
			case 13:
				rankString = "k";
			break;
			default:
			break;
		}
		return String.format("card_%s_%s", rankString, card.getSuit().toString().substring(0, 1).toLowerCase());		
	}
	
	/**
	 * Uses the same rank and suit letters as getCardImageName but puts no separator between them,
	 * so rank 10 of a suit printing as Spades gives "profile_card_10s".
	 */
	public static String getProfileCardImageName(Card card) {
		
		String rankString = String.valueOf(card.getRank());
		
		switch (card.getRank()) {
			case 1:
				rankString = "a";
			break;
			case 11:
				rankString = "j";
				break;
			case 12:
				rankString = "q";
			break;
			case 13:
				rankString = "k";
			break;
			default:
			break;
		}
		return String.format("profile_card_%s%s", rankString, card.getSuit().toString().substring(0, 1).toLowerCase());	
	}
	
	/**
	 * Hand names are ranked from 1 for HighCard to 10 for RoyalFlush, so a larger value means a
	 * stronger hand; unknown names give 0.
	 */
	public static int getCardHandNameValue(final String cardHandName) {
		
		int handValue = 0;
		
		if(cardHandName.equals("HighCard")) {
			handValue = 1;
		}
		else if (cardHandName.equals("Pair")) {
			handValue = 2;
		}
		else if (cardHandName.equals("TwoPair")) {
			handValue = 3;
		} 
		else if (cardHandName.equals("Trips")) {
			handValue = 4;
		} 
		else if (cardHandName.equals("Straight")) {
			handValue = 5;
		} 
		else if (cardHandName.equals("Flush")) {
			handValue = 6;
		} 
		else if (cardHandName.equals("FullHouse")) {
			handValue = 7;
		} 
		else if (cardHandName.equals("Quads")) {
			handValue = 8;
		} 
		else if (cardHandName.equals("StraightFlush")) {
			handValue = 9;
		} 
		else if (cardHandName.equals("RoyalFlush")) {
			handValue = 10;
		}
		
		return handValue;
	}
	
	/**
	 * The entity replacements run in this order, so "&amp;" is handled first and "&amp;lt;" ends
	 * up as "<".
	 */
	public static String decodeString(String theString) {
		
		String newString = theString;
		
		try {
			// Encodes with the platform default charset and decodes as UTF-8, which leaves the
			// text unchanged when the default charset is UTF-8.
			newString = new String(theString.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		newString = newString.replace("&amp;", "&");
		newString = newString.replace("&lt;", "<");
		newString = newString.replace("&gt;", ">");
		newString = newString.replace("&quot;", "\"");
		newString = newString.replace("&apos;", "'");
		return newString;
	}
	
	/**
	 * Converts dips to pixels
	 */
	public static int convertDIPToPixel(Context theContext, int dips) {
		
		final float scale = theContext.getResources().getDisplayMetrics().density;
		// The cast truncates: 10 dips give 15 pixels at density 1.5 and 13 at density 1.33.
		int pixels = (int)(dips * scale);
		
		return pixels;
	}
	
	/**
	 * Scales by 1.77 on displays with a density of 1.5, otherwise returns
	 * the value unchanged.
	 */
	public static int convertDIPToPixelVerticalCorrection(Context theContext, int dips)
	{

		final float scale = theContext.getResources().getDisplayMetrics().density;


		float vertCorrection = 1.0f;
		if (scale == 1.5f ) {
			vertCorrection = 1.77f;
		}
		// Density only selects the factor and is never multiplied in, so 10 dips at density 1.5
		// give 17 pixels (17.7 truncated).
		int pixels = (int)(dips * vertCorrection);
		return pixels;

	}
	
	/**
	 * Takes the part after the first colon: "a:b" and "a:b:c" both give "b", text without a colon
	 * comes back whole, and a string made only of colons splits into nothing and gives null.
	 */
	public static String uidFromZid(String zid) {
	
		String[] chunks = zid.split(":");
	
		if (chunks.length == 0) {
			return null;
		} else if (chunks.length == 1) {
			return zid;
		} else {
			return chunks[1];
		}
	}
	
	/**
	 * Returns the part before the first colon, or null when there is no colon: "a:b" gives "a" and
	 * "abc" gives null.
	 */
	public static String snidFromZid(String zid) {
	
		String[] chunks = zid.split(":");
		
		if (chunks.length < 2 ) {
			return null;
		} else {
			return chunks[0];
		}
	}
}
