/*
 * Keeps a top-10 list for each score type in the SharedPreferences file hiScore<type>. Slot i is
 * stored under p, n, d, e1, e2 and e3 followed by i, and holds points, name, date millis and three
 * extras, ordered from highest score. getPosition finds where a score would rank, and saveHiscore
 * writes it there and shifts the lower slots down. Results are sent to the handler synchronously
 * on the calling thread. The most recent saver's name is kept in a separate lastHSName file.
 */
package com.tordabex.ghiscore.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;

public class LocalHiscoreService extends HiscoreService {

	public static final int MAX_ENTRIES = 10;

	private Activity activity;

	public LocalHiscoreService(Activity act) {
		activity = act;
	}

	@Override
	public HiScorePos getPosition(long points, int type) {

		// The total is always MAX_ENTRIES, whether or not the list is full.
		return new HiScorePos(getPosition(points, getSharedPreferences(type)),
				MAX_ENTRIES);

	}

	// Returns the 1-based rank the points would get, or 0 if they don't make the list
	private int getPosition(long points, SharedPreferences prefs) {
		for (int i = 0; i < MAX_ENTRIES; i++) {
			// An empty slot reads as -1, so any score of 0 or more takes the first free slot. A
			// score equal to a stored one ranks below it: with stored scores 500 and 300, a score
			// of 300 ranks 3.
			long posPoints = prefs.getInt("p" + i, -1);
			if (points > posPoints) {

				return i + 1;
			}
		}
		return 0;
	}

	@Override
	public void retreiveHiscore(final int type, final boolean regional, Handler handler) {
		ArrayList<HiScoreEntry> retList = new ArrayList<HiScoreEntry>();
		SharedPreferences prefs = getSharedPreferences(type);
		int pos = 0;

		long points;
		// The list stops at the first empty slot, so slots after a gap are never read.
		while ((points = prefs.getInt("p" + pos, -1)) >= 0) {
			String user = prefs.getString("n" + pos, "");
			String e1 = prefs.getString("e1" + pos, "");
			String e2 = prefs.getString("e2" + pos, "");
			String e3 = prefs.getString("e3" + pos, "");
			long scoreDateMillis = prefs.getLong("d" + pos, -1);
			Date scoreDate = null;
			// A missing or non-positive date leaves scoreDate null.
			if (scoreDateMillis > 0)
				scoreDate = new Date(scoreDateMillis);

			HiScoreEntry hs = new HiScoreEntry(null, type, pos + 1, points,
					user, null, scoreDate, e1, e2, e3);

			retList.add(hs);
			pos++;
		}

		sendScoreList(handler, retList);
	}

	public long getTopScore(int type) {

		SharedPreferences prefs = getSharedPreferences(type);

		// An empty list gives 0.
		return prefs.getInt("p0", 0);

	}

	@Override
	public void saveHiscore(HiScoreEntry hsEntry, Handler handler) {
		SharedPreferences prefs = getSharedPreferences(hsEntry.getHsType());

		// pos is 0-based, and it is -1 when the score doesn't make the list.
		int pos = getPosition(hsEntry.getScore(), prefs) - 1;

		if (pos >= 0) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("p" + pos, (int) hsEntry.getScore());
			editor.putString("n" + pos, hsEntry.getUser());
			Date scoreDate = new Date();
			editor.putLong("d" + pos,
					(scoreDate == null ? -1 : scoreDate.getTime()));
			editor.putString("e1" + pos, hsEntry.getExtra1());
			editor.putString("e2" + pos, hsEntry.getExtra2());
			editor.putString("e3" + pos, hsEntry.getExtra3());

			// Shift lower entries down one place, reading the values as they were before this save
			for (int i = MAX_ENTRIES - 1; i > pos; i--) {
				// The entry in the last slot is overwritten and lost; saving at pos 2 moves slot 8
				// to 9, down to slot 2 to 3.
				editor.putInt("p" + i, prefs.getInt("p" + (i - 1), -1));
				editor.putString("n" + i, prefs.getString("n" + (i - 1), ""));
				editor.putLong("d" + i, prefs.getLong("d" + (i - 1), -1));
				editor.putString("e1" + i, prefs.getString("e1" + (i - 1), ""));
				editor.putString("e2" + i, prefs.getString("e2" + (i - 1), ""));
				editor.putString("e3" + i, prefs.getString("e3" + (i - 1), ""));
			}

			editor.commit();

			// Kept outside the per-type file, so reset leaves the latest name in place.
			editor = getLatestHSNamePrefs().edit();
			editor.putString("latestName", hsEntry.getUser());
			editor.commit();
		}
		// A score that didn't make the list gives a position of 0 of MAX_ENTRIES.
		sendPosMsg(handler, new HiScorePos(pos + 1, MAX_ENTRIES));
	}

	private SharedPreferences getSharedPreferences(int type) {

		return activity.getSharedPreferences("hiScore"
				+ type, Context.MODE_PRIVATE);
	}

	@Override
	public String getLatestUserName() {
		SharedPreferences prefs = getLatestHSNamePrefs();
		String name = prefs.getString("latestName", "");
		if ("".equals(name)) {
			// With no local name, the name last submitted to the global board for type 3 is used,
			// or an empty string if there is none.
			name = activity.getSharedPreferences("ghiScore3", Context.MODE_PRIVATE).getString("lastName", "");
		}
		return name;
	}

	@Override
	public void reset(int type) {
		SharedPreferences prefs = getSharedPreferences(type);
		SharedPreferences.Editor e = prefs.edit();
		// Clears every slot for this type only.
		e.clear();
		e.commit();
	}

	private SharedPreferences getLatestHSNamePrefs() {

		return activity.getSharedPreferences("lastHSName", Context.MODE_PRIVATE);
	}
}
