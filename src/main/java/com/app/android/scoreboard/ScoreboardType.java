/*
 * The three boards the dialog shows; fetchScores treats TOP50 as default.
 */
package com.app.android.scoreboard;

public enum ScoreboardType {
    TOP50, LAST30DAYS, GLOBAL_RANK
}
