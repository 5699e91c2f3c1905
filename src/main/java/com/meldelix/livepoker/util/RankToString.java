/*
 * Maps rank numbers 1 to 13 to display titles, from "Rookie" up to "PRO 50M"; any other value,
 * including 0 and negative numbers, gives "N/A".
 */
package com.meldelix.livepoker.util;

public final class RankToString {
	
	public static String getStringRank(int rank) {	
		String temp ;
		
		switch (rank) {
			case 1:
			temp = "Rookie" ;
			break;
			case 2:
			temp = "Playa" ;
			break;
			case 3:
			temp = "Poker Pro" ;
			break;
			case 4:
			temp = "Big Dog" ;
			break;
			case 5:
			temp = "Shark" ;
			break;
			case 6:
			temp = "PRO 100K" ;
			break;
			case 7:
			temp = "PRO 250K" ;
			break;
			case 8:
			temp = "PRO 500K" ;
			break;
			case 9:
			temp = "PRO 1M" ;
			break;
			case 10:
			temp = "PRO 5M" ;
			break;
			case 11:
			temp = "PRO 10M" ;
			break;
			case 12:
			temp = "PRO 20M" ;
			break;
			case 13:
			temp = "PRO 50M" ;
			break;
			default:
			temp = "N/A" ;
			break;
		}
		
		return temp;
	}
}
