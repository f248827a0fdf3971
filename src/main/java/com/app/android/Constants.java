/*
 * Names the private preferences file and the keys Utils stores strings under.
 */
package com.app.android;

public class Constants {
	public enum Storage {
		PREF_NAME_MTG_TV, USAGE_OPEN_COUNT, FIREBASE_CONFIG_FETCH_INTERVAL
	}
}
