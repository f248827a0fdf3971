/*
 * Turns a finished Firestore scoreboard query into Score entries, saves up to 250 of them through
 * the DatabaseHelper it was given, stores the fetch time under the board's key, and passes the
 * list and this device's position to OnFetch. FirebaseHandler.fetchScores creates it with all five
 * fields. Parsing runs on a new background task rather than on the thread that delivers the task
 * result. An unsuccessful task, or any exception during parsing, falls back to
 * FirebaseHandler.fetchLocalScores with the same helper.
 */
package com.app.android.scoreboard;

import com.app.android.AndroidLauncher;
import com.app.android.Constants;
import com.app.android.Utils;
import com.app.android.scoreboard.database.DatabaseHelper;
import com.app.android.scoreboard.database.Score;
import com.app.utils.AppExecutors;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class ScoreFetchListener implements OnCompleteListener<QuerySnapshot> {
    final DatabaseHelper helper;
    final ScoreboardType type;
    final AndroidLauncher launcher;
    final Constants.Storage key;
    final FirebaseHandler.OnFetch onFetch;

    ScoreFetchListener(DatabaseHelper helper, ScoreboardType type, AndroidLauncher launcher, Constants.Storage key, FirebaseHandler.OnFetch onFetch) {
        this.helper = helper;
        this.type = type;
        this.launcher = launcher;
        this.key = key;
        this.onFetch = onFetch;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        AppExecutors.runInBackground(()-> {
            ArrayList<Score> scores = new ArrayList<>();
            try {
                if (task.isSuccessful()) {
                    int index = 1;
                    int myScoreRank = 0;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // get with Integer.class returns a boxed value, so a document with no
                        // score gives null and unboxing throws, which sends the whole batch to the
                        // catch and the local fallback; the same holds for timestamp.
                        int score = document.get(FirebaseKey.score.name(), Integer.class);
                        long timestamp = document.get(FirebaseKey.timestamp.name(), Long.class);
                        String username = document.get(FirebaseKey.username.name(), String.class);
                        String name = document.getId();
                        // Without a stored user name, build one from the parts of the document id
                        if(username == null || username.trim().length() == 0) {
                            // Example: the id "a-bc-de" splits into three parts and gives "BCDE",
                            // while "abc" splits into one part and gives "ABC".
                            String[] snames = name.split("-");
                            if(snames.length > 2)
                                username = snames[1].toUpperCase() + snames[2].toUpperCase();
                            else if(snames.length > 0)
                                username = snames[snames.length - 1].toUpperCase();
                            else username = name;
                        }
                        Score scoreCount = new Score();
                        scoreCount.setAndroidId(name);
                        scoreCount.setUsername(username);
                        scoreCount.setScore(score);
                        scoreCount.setTimestamp(timestamp);
                        // One case-insensitive comparison with this device's id sets both the flag
                        // the adapter shows as "YOU" and the 1-based rank.
                        scoreCount.setMyScore(Constants.androidId.equalsIgnoreCase(document.getId()));
                        if (Constants.androidId.equalsIgnoreCase(document.getId()))
                            myScoreRank = index;
                        scores.add(scoreCount);
                        // Only the first 250 entries are cached locally
                        if (index <= 250) {
                            helper.insertOrUpdateScore(scoreCount);
                        }
                        // The index counts every document, not only the cached ones, so it is the
                        // entry's 1-based position in query order.
                        index++;
                    }
                    // The 30-day scores are sorted descending here too and the rank recomputed.
                    if (type.equals(ScoreboardType.LAST30DAYS)) {
                        // The sort is on score alone, descending; Collections.sort is stable, so
                        // equal scores keep their query order.
                        Collections.sort(scores, new Comparator<Score>() {
                            @Override
                            public int compare(Score o1, Score o2) {
                                return Integer.compare(o2.getScore(), o1.getScore());
                            }
                        });
                        index = 1;
                        for (Score score : scores) {
                            if (Constants.androidId.equalsIgnoreCase(score.getAndroidId()))
                                myScoreRank = index;
                            index++;
                        }
                    }
                    // fetchScores compares against this time, in seconds, to skip the server for
                    // the next 6 hours.
                    Utils.setStorageValue(launcher, key, Long.toString(System.currentTimeMillis() / 1000));
                    // The reported rank is zero-based: the position minus one, or 0 when the
                    // device is absent, so first place and absence both give 0; for example, third
                    // place gives 2.
                    onFetch.onScoresFetched(scores, myScoreRank > 0 ? myScoreRank - 1 : 0);
                } else {
                    FirebaseHandler.fetchLocalScores(helper, onFetch, type);
                }
            } catch (Exception e) {
                Utils.logException(e);
                FirebaseHandler.fetchLocalScores(helper, onFetch, type);
            }
        });
    }
}
