/*
 * Turns the server's text responses into high-score objects. A list response holds entries
 * separated by "&&", and each entry holds ten fields separated by '|'. getField cuts out one field
 * by its position, and the text fields are URL-decoded as UTF-16.
 */
package com.tordabex.ghiscore.client;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class ResponseParser {

	public static HiScoreEntry parseHiscoreEntry(String entry) {
		
		HiScoreEntry result = null;
		
		// Any parsing or decoding failure gives null instead of an exception, and parseListString
		// adds that null to its list as is.
		try {
			
			String regId = getField(entry, 0);
			int hsType = Integer.parseInt(getField(entry, 1));
			int pos = Integer.parseInt(getField(entry, 2));
			String cc = URLDecoder.decode(getField(entry, 3), "UTF-16");
			long score = Long.parseLong(getField(entry, 4));
			Date date = new Date(Long.parseLong(getField(entry, 5)));
			String user = URLDecoder.decode(getField(entry, 6), "UTF-16");
			String additional1 = URLDecoder.decode(getField(entry, 7), "UTF-16");
			String additional2 = URLDecoder.decode(getField(entry, 8), "UTF-16");
			String additional3 = URLDecoder.decode(getField(entry, 9), "UTF-16");
			
			result = new HiScoreEntry(regId, hsType, pos, score, user, cc, date, additional1, additional2, additional3);
		}
		catch(Exception e) {
			// do nothing, we'll return null instead
		}
		
		return result;
	}
	
	private static String getField(String entry, int idx) {
		int start=0;
		// Steps past idx separators: for "7|3|42" with idx 1, start becomes 2 and end becomes 3,
		// giving "3".
		for (int i=0; i<idx; i++) {
			start = entry.indexOf('|', start)+1;
		}
		
		int end = entry.indexOf('|', start);
		
		if (end == -1) {
			return entry.substring(start);
		}
		else {
			return entry.substring(start, end);
		}
	}

	public static ArrayList<HiScoreEntry> parseListString(String resp) {
		
		resp = resp.trim();
		
		// StringTokenizer treats each '&' as a delimiter and merges runs of them, so it never
		// yields an empty token.
		StringTokenizer token = new StringTokenizer(resp, "&&");
		
		ArrayList<HiScoreEntry> result = new ArrayList<HiScoreEntry>();
		
		while(token.hasMoreTokens()) {
			result.add(parseHiscoreEntry(token.nextToken()));
		}
		return result;
	}

	public static HiScorePos parsePos(String resp) {
		resp = resp.trim();
		// Unlike entry parsing, a malformed position throws NumberFormatException to the caller.
		return new HiScorePos(Integer.parseInt(getField(resp, 0)),Integer.parseInt(getField(resp, 1)));
	}
	
}
