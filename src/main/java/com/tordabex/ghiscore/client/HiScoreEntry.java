/*
 * Holds one hiscore row for both services: app, type, rank, score, user, country, date and three
 * free-text extras. It is Serializable so lists of entries and single entries can travel in a
 * Handler Message bundle. toString renders the row as one pipe-separated line.
 */
package com.tordabex.ghiscore.client;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.logging.Logger;

public class HiScoreEntry implements Serializable {

	/**
	 * LocalHiscoreService leaves this null, and the global submit URL sends it unencoded.
	 */
	private String appId;
	private int hsType;
	private long score;
	private String user;
	private String location;
	/**
	 * May be null, for instance when a locally stored slot has no valid date.
	 */
	private Date scoreDate;
	/**
	 * A 1-based rank; LocalHiscoreService fills it from the slot index plus one.
	 */
	private int position;
	private String extra1;
	private String extra2;
	private String extra3;
	
	public HiScoreEntry(String appId, int hsType, int position, long score, String user,
			String location, Date scoreDate, String extra1, String extra2, String extra3) {
		this.appId = appId;
		this.hsType = hsType;
		this.position = position;
		this.score = score;
		this.user = user;
		this.location = location;
		this.scoreDate = scoreDate;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getHsType() {
		return hsType;
	}
	public void setHsType(int hsType) {
		this.hsType = hsType;
	}
	public long getScore() {
		return score;
	}
	public void setScore(long score) {
		this.score = score;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Date getScoreDate() {
		return scoreDate;
	}
	public void setScoreDate(Date scoreDate) {
		this.scoreDate = scoreDate;
	}
	/**
	 * The order is appId, type, location, score, date millis, user, extra1 to extra3, separated by
	 * '|'. Text fields are URL-encoded, so a '|' inside them is escaped, and null text becomes an
	 * empty field. scoreDate must be non-null here.
	 */
	public String toString() {
		try {
			StringBuilder builder = new StringBuilder();
			
			builder.append(this.appId);
			builder.append('|');
			builder.append(this.hsType);
			builder.append('|');
			builder.append(this.location == null ? "" : URLEncoder.encode(this.location, "UTF-16"));
			builder.append('|');
			builder.append(this.score);
			builder.append('|');
			builder.append(this.scoreDate.getTime());
			builder.append('|');
			builder.append(this.user == null ? "" : URLEncoder.encode(this.user, "UTF-16"));
			builder.append('|');
			builder.append(this.extra1 == null ? "" : URLEncoder.encode(this.extra1, "UTF-16"));
			builder.append('|');
			builder.append(this.extra2 == null ? "" : URLEncoder.encode(this.extra2, "UTF-16"));
			builder.append('|');
			builder.append(this.extra3 == null ? "" : URLEncoder.encode(this.extra3, "UTF-16"));
			
			return builder.toString();
		} catch (UnsupportedEncodingException e) {
			// If the encoding is unavailable, the error is logged and the whole line is empty.
			Logger.getLogger(this.getClass().getName()).severe(e.getMessage());
			return "";
		}
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getExtra1() {
		return extra1;
	}
	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
	public String getExtra2() {
		return extra2;
	}
	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	public String getExtra3() {
		return extra3;
	}
	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}
	
	
}
