/*
 * Defines the operations shared by the local and global hiscore stores. Results reach callers as
 * Messages on a Handler, each with one of the bundle keys below. The protected send helpers build
 * those messages, and each one skips sending when the handler is null.
 */
package com.tordabex.ghiscore.client;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public abstract class HiscoreService {
	public static final String KEY_POSITION = "pos";
	public static final String KEY_SCORELIST = "scoreList";
	/**
	 * An error message sets this key to true and puts its text in msg.obj, not in the bundle.
	 */
	public static final String KEY_ERROR = "error";

	public abstract void retreiveHiscore(int type, boolean regional, Handler handler);

	public abstract HiScorePos getPosition(long points, int type);

	public abstract void saveHiscore(HiScoreEntry hsEntry, Handler handler);

	public abstract String getLatestUserName();

	public abstract void reset(int type);

	protected void sendPosMsg(Handler handler, HiScorePos pos) {
		if (handler != null) {
			Message msg = new Message();
			msg.getData().putSerializable(KEY_POSITION, pos);
			handler.sendMessage(msg);
		}
	}

	protected void sendScoreList(Handler handler, ArrayList<HiScoreEntry> list) {
		if (handler != null) {
			Message msg = new Message();
			msg.getData().putSerializable(KEY_SCORELIST, list);
			handler.sendMessage(msg);
		}
	}

	protected void sendErrorMsg(Handler handler, String errorMsg) {
		if (handler != null) {
			Message msg = new Message();
			msg.getData().putBoolean(KEY_ERROR, true);
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}
	}
}
