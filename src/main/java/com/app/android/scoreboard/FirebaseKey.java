/*
 * Field names of scoreboard documents, used through name() as Firestore keys.
 */
package com.app.android.scoreboard;

public enum FirebaseKey {
    androidid, username, score, coin, timestamp
}
