/*
 * Holds one scoreboard row and the SQLite schema for its table, taking column names from the
 * Firebase key enum so local columns match those keys.
 */
package com.app.android.scoreboard.database;

import com.app.android.Utils;
import com.app.android.scoreboard.FirebaseKey;

public class Score {

	public static final String TABLE_NAME = "scoreboard";

	/**
	 * Column names are the enum constant names, so renaming a constant also renames its column.
	 */
	public static final String COLUMN_ANDROID_ID = FirebaseKey.androidid.name();
	public static final String COLUMN_SCORE = FirebaseKey.score.name();
	public static final String COLUMN_USERNAME = FirebaseKey.username.name();
	public static final String COLUMN_TIMESTAMP = FirebaseKey.timestamp.name();

	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " ("
					+ COLUMN_ANDROID_ID + " TEXT PRIMARY KEY,"
					+ COLUMN_SCORE + " INTEGER,"
					+ COLUMN_USERNAME + " TEXT,"
					+ COLUMN_TIMESTAMP + " INTEGER"
					+ ")";

	private String androidId;
	private int score;
	private String username;
	private long timestamp;
	/**
	 * Has no column in CREATE_TABLE, so it is never stored; both constructors leave it false.
	 */
	private boolean isMyScore;

	public Score() {
		isMyScore = false;
	}

	public String getAndroidId() { return androidId; }
	public String getName() {
		try {
			// Without a username, fall back to the last part of the android id
			if (username == null || username.trim().length() == 0) {
				// The derived name is written back into username, so later getUsername calls
				// return it. A null android id makes split throw, and the catch then returns "".
				username = androidId;
				String[] names = username.split("-");
				if (names.length > 0) {
					// Example: android id "ab-cd-ef" splits into three parts and gives "EF".
					username = names[names.length - 1].toUpperCase();
				}
			}
			return username;
		} catch (Exception e) {
			Utils.logError(e);
			return "";
		}
	}
	public int getScore() { return score; }
	public long getTimestamp() { return timestamp; }
	/**
	 * Returns "" for a missing name instead of deriving one as getName does.
	 */
	public String getUsername() { return username != null ? username : ""; }

	public boolean isMyScore() { return isMyScore; }

	public void setAndroidId(String androidId) { this.androidId = androidId; }
	public void setMyScore(boolean isMyScore) { this.isMyScore = isMyScore; }
	public void setScore(int score) { this.score = score; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public void setUsername(String username) { this.username = username; }
	
	public Score(String androidId, int score, String username, long timestamp) {
		this.androidId = androidId;
		this.score = score;
		this.username = username;
		this.timestamp = timestamp;
	}
}
