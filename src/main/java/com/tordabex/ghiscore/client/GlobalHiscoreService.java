/*
 * Talks to a remote hiscore board over HTTP GET requests. Each call shows a modal progress dialog
 * on the activity, does the network work on a new thread, and parses the reply with
 * ResponseParser. Results go to the caller's Handler through the base class's send methods, and
 * the dialog is dismissed in finally either way. A submission carries a checksum key built from
 * the entry's fields. There is no local rank lookup, no remembered name and no reset for the
 * remote board.
 */
package com.tordabex.ghiscore.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.Adler32;

public class GlobalHiscoreService extends HiscoreService {

	/**
	 * The board URL can be overridden by the beads.scoreboard.url system property.
	 */
	private String baseUrl = System.getProperty("beads.scoreboard.url", "http://scoreboard.example/board");

	private Activity activity;

	public GlobalHiscoreService(Activity act) {
		activity = act;
	}
	
	@Override
	public String getLatestUserName() {
		return "";
	}

	@Override
	public HiScorePos getPosition(long points, int type) {
		// Always an empty position, with rank 0 of 0 entries.
		return new HiScorePos();
	}

	@Override
	public void retreiveHiscore(final int type, final boolean regional,
			final Handler handler) {
		final ProgressDialog pd = ProgressDialog.show(activity, "", "Getting scores...", true);

		new Thread() {
			public void run() {
				try {

					String urlString = baseUrl + "?method=retreive&appId=beads&hsType=" + type;
					// The regional list is filtered by the device's country code, and only when
					// one is known.
					if (regional){
						String location = getLocation();
						if (location != null)
							urlString += "&location=" + Uri.encode(getLocation());						
					}
					
					HttpURLConnection conn = (HttpURLConnection) new URL(
							urlString).openConnection();

					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.connect();

					String retVal = GlobalHiscoreService.toString(conn.getInputStream());

					// The whole body is handed to ResponseParser, with every line ending in a
					// newline.
					sendScoreList(handler, ResponseParser.parseListString(retVal));

				} catch (Exception e) {
					// On failure the error is only logged and the handler gets no message.
					Log.e(getClass().getName(), "retreive", e);

				} finally {
					pd.dismiss();
				}
			}
		}.start();

	}

	@Override
	public void saveHiscore(final HiScoreEntry hsEntry, final Handler handler) {
		final ProgressDialog pd = ProgressDialog.show(activity, "", "Submitting...", true);
		// The location may be null; getSaveUrl then leaves it out of the URL.
		hsEntry.setLocation(getLocation());
		// The name is stored under lastName in the ghiScore<type> preferences before any network
		// call. LocalHiscoreService.getLatestUserName falls back to this value for type 3.
		SharedPreferences prefs = this.getSharedPreferences(hsEntry.getHsType());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastName", hsEntry.getUser());
		editor.commit();
		
		try {
			new Thread() {
				public void run() {
					try {

						HttpURLConnection conn = (HttpURLConnection) new URL(
								getSaveUrl(hsEntry)).openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.connect();

						String retVal = GlobalHiscoreService.toString(conn.getInputStream());

						HiScorePos pos = ResponseParser.parsePos(retVal);
						
						sendPosMsg(handler, pos);


					} catch (Exception e) {
						// The handler gets an error message with KEY_ERROR set, instead of a
						// position.
						sendErrorMsg(handler, "An error occured when contacting the global hi score server");
						Log.e(GlobalHiscoreService.class.getName(), "Exception in saveHiScore thread",
								e);

					} finally {
						pd.dismiss();
					}
				}
			}.start();

		} catch (Exception e) {
			Log.e(getClass().getName(), "saveHiScore", e);

		} 
	}

	/**
	 * Reads the stream as UTF-8 lines and ends each with a newline. A null stream gives an empty
	 * string.
	 */
	private static String toString(InputStream inputStream) throws IOException {
		String string;
		StringBuilder outputBuilder = new StringBuilder();
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			try {
				while (null != (string = reader.readLine())) {
					outputBuilder.append(string).append('\n');
				}
			} finally {
				reader.close();
			}
		}
		return outputBuilder.toString();
	}

	@Override
	public void reset(int type) {
		throw new UnsupportedOperationException("Cannot reset global hiscores");
	}

	/**
	 * Text fields are encoded with Uri.encode, while appId, type and score are added as they are.
	 * Optional fields are added only when non-null, and the key always comes last.
	 */
	private String getSaveUrl(HiScoreEntry hsEntry) {

		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("?method=submit");
		sb.append("&appId=");
		sb.append(hsEntry.getAppId());
		sb.append("&hsType=");
		sb.append(hsEntry.getHsType());
		sb.append("&score=");
		sb.append(hsEntry.getScore());
		sb.append("&user=");
		sb.append(Uri.encode(hsEntry.getUser()));
		if (hsEntry.getLocation() != null) {
			sb.append("&location=");
			sb.append(Uri.encode(hsEntry.getLocation()));
		}
		if (hsEntry.getExtra1() != null) {
			sb.append("&extra1=");
			sb.append(Uri.encode(hsEntry.getExtra1()));
		}
		if (hsEntry.getExtra2() != null) {
			sb.append("&extra2=");
			sb.append(Uri.encode(hsEntry.getExtra2()));
		}
		if (hsEntry.getExtra3() != null) {
			sb.append("&extra3=");
			sb.append(Uri.encode(hsEntry.getExtra3()));
		}

		sb.append("&key=");
		sb.append(createKey(hsEntry));

		return sb.toString();
	}

	// Checksum over the entry and a shared secret, verified by the server
	private String createKey(HiScoreEntry hs) {

		String pwd = "YOUR_HISCORE_SECRET";

		// The parts are joined with no separators, in the order score, appId, type, user, secret.
		// For example, score 120, appId beads, type 3 and user u1 give "120beads3u1" followed by
		// the secret.
		String s = hs.getScore() + hs.getAppId() + hs.getHsType()
				+ hs.getUser() + pwd;

		return String.valueOf(checksum(s));

	}

	/**
	 * Adler32 yields an unsigned 32-bit value held in a long, which createKey writes out in
	 * decimal.
	 */
	private static long checksum(String s) {
		Adler32 a32 = new Adler32();
		try {
			a32.update(s.getBytes("UTF-8"));
		} catch (Exception e) {
		}

		return a32.getValue();
	}

	/**
	 * The country code comes from the LocationHandler singleton; callers check it for null.
	 */
	private String getLocation() {

		LocationHandler lh = LocationHandler.getInstance();

		return lh.getCountryCode();
	}

	private SharedPreferences getSharedPreferences(int type) {

		return activity.getSharedPreferences(
				"ghiScore" + type, Context.MODE_PRIVATE);
	}
}
