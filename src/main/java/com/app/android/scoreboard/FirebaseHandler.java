/*
 * Loads leaderboard entries from the Firestore "scoreboard" collection, keeps a local copy through
 * DatabaseHelper, and writes this device's own entry. fetchScores picks a query and a storage key
 * for the requested board, then compares the stored last-update time with the clock. It either
 * runs the server query, whose result ScoreFetchListener parses and caches, or reads the local
 * copy through fetchLocalScores; both paths end in an OnFetch callback. submitScore and
 * configureCache also hand their work to AppExecutors background tasks. All of them share one
 * Firestore instance through getFirestore.
 */
package com.app.android.scoreboard;

import com.app.android.AndroidLauncher;
import com.app.android.Constants;
import com.app.android.Utils;
import com.app.android.scoreboard.database.DatabaseHelper;
import com.app.android.scoreboard.database.Score;
import com.app.storage.PreferenceManager;
import com.app.utils.AppExecutors;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.MemoryCacheSettings;
import com.google.firebase.firestore.PersistentCacheSettings;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseHandler {

    /**
     * Created on first use by getFirestore and shared by every query, write and settings change in
     * this class.
     */
    private static FirebaseFirestore firestore;

    /**
     * Returns at once because all work is handed to AppExecutors.runInBackground; onFetch is
     * called later, from the thread of whichever path delivers the result, so callers must post
     * any UI work themselves.
     */
    public static void fetchScores(AndroidLauncher launcher, ScoreboardType scoreboardType, OnFetch onFetch) {
        AppExecutors.runInBackground(() -> {
            try {
                // TOP50 is the default: any type other than the two checked below keeps this key
                // and the query for the best 50 scores.
                Constants.Storage key = Constants.Storage.LAST_SCORE_UPDATE_TIME_TOP50;
                Query query = getFirestore().collection("scoreboard").orderBy(FirebaseKey.score.name(), Query.Direction.DESCENDING).limit(50L);
                if (scoreboardType.equals(ScoreboardType.LAST30DAYS)) {
                    key = Constants.Storage.LAST_SCORE_UPDATE_TIME_30DAYS;
                    // 2592000 seconds is 30 days, so only scores submitted in that window match;
                    // the best 500 of them are taken.
                    query = getFirestore().collection("scoreboard").whereGreaterThan(FirebaseKey.timestamp.name(), (System.currentTimeMillis() / 1000) - 2592000L).orderBy(FirebaseKey.score.name(), Query.Direction.DESCENDING).limit(500L);
                } else if (scoreboardType.equals(ScoreboardType.GLOBAL_RANK)) {
                    // The global board uses the same ordering as TOP50 but takes 500 entries and
                    // keeps its own update time.
                    key = Constants.Storage.LAST_SCORE_UPDATE_TIME_GLOBAL;
                    query = getFirestore().collection("scoreboard").orderBy(FirebaseKey.score.name(), Query.Direction.DESCENDING).limit(500L);
                }
                // The helper stays open for the asynchronous query listeners, which use it after
                // this block exits; a read from the local copy alone closes it at once.
                DatabaseHelper helper = new DatabaseHelper(launcher);
                try {
                    // An empty stored value means this board was never fetched, so the server is
                    // queried; a non-numeric value makes parseLong throw, and the inner catch only
                    // logs it without calling onFetch.
                    String string = Utils.getStorageValue(launcher, key);
                    boolean shouldUpdate = true;
                    if(string.trim().length() > 0) {
                        // Query the server at most every 6 hours; drop the local copy after 25 hours
                        long time = (System.currentTimeMillis() / 1000) - Long.parseLong(string);
                        // Example: a value stored 30000 seconds ago gives time 30000 > 21600, so
                        // the server is queried, and since 30000 < 90000 the cached rows are kept;
                        // at 100000 seconds the rows are deleted first.
                        shouldUpdate = time > 21600L;
                        if(time >= 90000L)
                            helper.deleteAllScore();
                    }
                    if (shouldUpdate) {
                        // ScoreFetchListener takes over the helper and the storage key, and writes
                        // the new update time only after a successful read.
                        query.get().addOnCompleteListener(new ScoreFetchListener(helper, scoreboardType, launcher, key, onFetch))
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // A failed query reports whatever the local copy holds
                                        // instead.
                                        fetchLocalScores(helper, onFetch, scoreboardType);
                                    }
                                });
                    } else {
                        fetchLocalScores(helper, onFetch, scoreboardType);
                        helper.close();
                    }
                }catch (Exception e) {
                    Utils.logException(e);
                }
            } catch (Exception e) {
                Utils.logException(e);
            }
        });
    }

    public static FirebaseFirestore getFirestore() {
        if (firestore == null) {
            firestore = FirebaseFirestore.getInstance();
        }
        return firestore;
    }


    /**
     * Reports this device's 1-based position in the stored list for the given board, or 0 when it
     * has no entry, in the order getAllScores returns; any exception is logged and onFetch is not
     * called.
     */
    static void fetchLocalScores(DatabaseHelper helper, OnFetch onFetch, ScoreboardType type) {
        try {
            ArrayList<Score> scoreList = helper.getAllScores(type);
            int myScoreRank = 0;
            int index = 1;
            for (Score score : scoreList) {
                if (Constants.androidId.equalsIgnoreCase(score.getAndroidId())) {
                    myScoreRank = index;
                    break;
                }
                index++;
            }
            onFetch.onScoresFetched(scoreList, myScoreRank);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Firestore accepts new settings only before the instance is first used, so this must run
     * before any query or write; otherwise the call throws and the exception is only logged.
     */
    public static void configureCache() {
        AppExecutors.runInBackground(() -> {
            try {
                // The second setLocalCacheSettings call replaces the first, leaving a persistent
                // cache with no size limit.
                FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder(
                        getFirestore().getFirestoreSettings()).setLocalCacheSettings(MemoryCacheSettings.newBuilder().build())
                        .setLocalCacheSettings(PersistentCacheSettings.newBuilder().setSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED).build()).build();
                getFirestore().setFirestoreSettings(settings);
            } catch (Exception e) {
                Utils.logException(e);
            }
        });
    }

    /**
     * The document id is Constants.androidId, so each device holds one entry; set replaces that
     * whole document with exactly these four fields, and the timestamp is in seconds to match the
     * 30-day filter.
     */
    public static void submitScore(int score) {
        AppExecutors.runInBackground(() -> {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put(FirebaseKey.score.name(), score);
                data.put(FirebaseKey.coin.name(), PreferenceManager.getCoins());
                data.put(FirebaseKey.timestamp.name(), System.currentTimeMillis() / 1000);
                data.put(FirebaseKey.androidid.name(), Constants.androidId);
                getFirestore().collection("scoreboard").document(Constants.androidId).set(data)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {}
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Utils.logException(e);
                            }
                        });
            } catch (Exception e) {
                Utils.logException(e);
            }
        });
    }

    /**
     * myRank is 0 when the device has no entry; otherwise fetchLocalScores passes a 1-based
     * position and ScoreFetchListener a 0-based one.
     */
    public interface OnFetch {
        void onScoresFetched(ArrayList<Score> collection, int myRank);
    }
}
