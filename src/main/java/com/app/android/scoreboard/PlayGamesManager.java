/*
 * Handles Google Play Games sign-in and a single leaderboard: checking authentication, loading the
 * current player, submitting scores and opening the leaderboard screen. A player counts as signed
 * in only when authenticated is true and currentPlayer is set, and the async callbacks change
 * these fields under lock. signInAndSubmitScore either submits straight away, or runs one sign-in
 * at a time, loads the player, notifies a waiting listener on the main thread, then submits and
 * shows the leaderboard. submitScoreSilently submits without any UI, and only when already signed
 * in. The activity is held weakly and checked again before each UI step.
 */
package com.app.android.scoreboard;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.app.android.R;
import com.app.android.Utils;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

import java.lang.ref.WeakReference;

public class PlayGamesManager {
    /**
     * Called on the main thread with whether sign-in and player loading both succeeded.
     */
    public interface OnSignInCompleteListener {
        void onSignInComplete(boolean success);
    }

    /**
     * Weak so this manager does not keep a finished activity in memory. Every UI step re-reads it
     * and stops if the activity is gone, finishing or destroyed.
     */
    private final WeakReference<Activity> activityRef;
    private final LeaderboardsClient leaderboardsClient;
    private final GamesSignInClient signInClient;
    private final PlayersClient playersClient;
    /**
     * Empty when the resource lookup failed.
     */
    private final String leaderboardId;
    private final Handler mainHandler;

    /**
     * Volatile and also written under lock; the reads that combine both flags take the lock so
     * they see a matching pair.
     */
    private volatile Player currentPlayer;
    private volatile boolean authenticated;

    // The following fields are synchronized on lock
    private final Object lock = new Object();
    /**
     * The one listener waiting for the current sign-in; notifySignInComplete clears it so it fires
     * at most once.
     */
    private OnSignInCompleteListener signInListener;
    /**
     * Set while a signIn task is pending, so that a second call does not start another one.
     */
    private boolean signInInProgress;

    public PlayGamesManager(Activity activity) {
        try {
            PlayGamesSdk.initialize(activity);
        } catch (Exception e) {
            Utils.logError(e);
        }

        this.activityRef = new WeakReference<>(activity);
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Defaults to empty so the final field is assigned even if getString throws.
        String id = "";
        try {
            id = activity.getString(R.string.leaderboard_id);
        } catch (Exception e) {
            Utils.logError(e);
        }

        this.leaderboardId = id;
        this.signInClient = PlayGames.getGamesSignInClient(activity);
        this.leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        this.playersClient = PlayGames.getPlayersClient(activity);
        // Silent check at construction, so an already authenticated player is recognised without
        // the sign-in UI.
        this.checkAuthentication();
    }

    private void checkAuthentication() {
        try {
            this.signInClient.isAuthenticated().addOnCompleteListener(taskAuthResult -> {
                if (taskAuthResult.isSuccessful()) {
                    AuthenticationResult authenticationResult = taskAuthResult.getResult();
                    if (authenticationResult != null && authenticationResult.isAuthenticated()) {
                        synchronized (this.lock) {
                            this.authenticated = true;
                        }

                        // authenticated is set before the player arrives. Until loadCurrentPlayer
                        // succeeds, signInAndSubmitScore still takes the sign-in path, because it
                        // also needs currentPlayer.
                        this.loadCurrentPlayer();
                    } else {
                        synchronized (this.lock) {
                            this.authenticated = false;
                            this.currentPlayer = null;
                        }
                    }
                } else {
                    synchronized (this.lock) {
                        this.authenticated = false;
                        this.currentPlayer = null;
                    }

                    Exception exception = taskAuthResult.getException();
                    if (exception != null) {
                        Utils.logError(exception);
                    }
                }
            });
        } catch (Exception e) {
            Utils.logError(e);
            synchronized (this.lock) {
                this.authenticated = false;
                this.currentPlayer = null;
            }
        }
    }

    /**
     * A failed lookup also clears authenticated, since both sign-in checks in this class require
     * the Player as well.
     */
    private void loadCurrentPlayer() {
        try {
            this.playersClient.getCurrentPlayer()
                    .addOnSuccessListener(player -> {
                        synchronized (this.lock) {
                            this.currentPlayer = player;
                        }
                    })
                    .addOnFailureListener(e -> {
                        Utils.logError(e);
                        synchronized (this.lock) {
                            this.authenticated = false;
                            this.currentPlayer = null;
                        }
                    });
        } catch (Exception e) {
            Utils.logError(e);
            synchronized (this.lock) {
                this.authenticated = false;
                this.currentPlayer = null;
            }
        }
    }

    /**
     * Sign-in is reported as successful only once the player loads. The listener is notified
     * before the score is submitted and the leaderboard opened.
     */
    private void submitScoreAfterSignIn(int score) {
        try {
            this.playersClient.getCurrentPlayer()
                    .addOnSuccessListener(player -> {
                        synchronized (this.lock) {
                            this.currentPlayer = player;
                        }
                        this.notifySignInComplete(true);
                        this.submitScore(score);
                    })
                    .addOnFailureListener(e -> {
                        Utils.logError(e);
                        synchronized (this.lock) {
                            this.authenticated = false;
                            this.currentPlayer = null;
                        }
                        this.notifySignInComplete(false);
                    });
        } catch (Exception e) {
            Utils.logError(e);
            synchronized (this.lock) {
                this.authenticated = false;
                this.currentPlayer = null;
            }
            this.notifySignInComplete(false);
        }
    }

    /**
     * Takes and clears the listener under lock, then posts it to the main thread. A second
     * notification therefore finds no listener and does nothing.
     */
    private void notifySignInComplete(boolean isSignedIn) {
        OnSignInCompleteListener listener;
        synchronized (this.lock) {
            listener = this.signInListener;
            this.signInListener = null;
        }

        if (listener != null) {
            this.mainHandler.post(() -> {
                try {
                    listener.onSignInComplete(isSignedIn);
                } catch (Exception e) {
                    Utils.logError(e);
                }
            });
        }
    }

    /**
     * The activity is checked before the request and again in the callback, since it can finish
     * while the intent loads.
     */
    private void showLeaderboard() {
        Activity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        try {
            this.leaderboardsClient.getLeaderboardIntent(this.leaderboardId)
                    .addOnSuccessListener(intent -> {
                        Activity leaderboardActivity = this.activityRef.get();
                        if (leaderboardActivity != null && !leaderboardActivity.isFinishing() &&
                                !leaderboardActivity.isDestroyed()) {
                            // 9004 is the request code under which the activity receives the
                            // result.
                            leaderboardActivity.startActivityForResult(intent, 9004);
                        }
                    })
                    .addOnFailureListener(e -> {
                        Utils.logError(e);
                        this.showToast("Couldn't open leaderboard. Please check your connection.");
                    });
        } catch (Exception e) {
            Utils.logError(e);
            this.showToast("Unable to display leaderboard.");
        }
    }

    private void showToast(String message) {
        try {
            Activity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            this.mainHandler.post(() -> {
                try {
                    Activity toastActivity = this.activityRef.get();
                    if (toastActivity != null && !toastActivity.isFinishing() && !toastActivity.isDestroyed()) {
                        Toast.makeText(toastActivity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Utils.logError(e);
                }
            });
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Scores outside 1 to 999999999 are not submitted, but the leaderboard still opens. For
     * example, 0 or 1000000000 only shows the leaderboard, while 500 is submitted and then the
     * leaderboard is shown.
     */
    private void submitScore(int newScore) {
        Activity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (newScore <= 0 || newScore > 999999999) {
            this.showLeaderboard();
            return;
        }

        try {
            // The leaderboard opens after the submit completes, whether it succeeded or failed.
            this.leaderboardsClient.submitScoreImmediate(this.leaderboardId, newScore)
                    .addOnCompleteListener(task -> this.showLeaderboard());
        } catch (Exception e) {
            Utils.logError(e);
            this.showLeaderboard();
        }
    }

    /**
     * Clears the sign-in state and any waiting listener, so the next signInAndSubmitScore starts a
     * new sign-in.
     */
    public void reset() {
        synchronized (this.lock) {
            this.currentPlayer = null;
            this.authenticated = false;
            this.signInListener = null;
            this.signInInProgress = false;
        }
    }

    /**
     * When already signed in, the score is submitted directly and onSignInComplete is never
     * called.
     */
    public void signInAndSubmitScore(int newScore, OnSignInCompleteListener onSignInComplete) {
        boolean alreadySignedIn;
        synchronized (this.lock) {
            alreadySignedIn = this.authenticated && this.currentPlayer != null;
        }

        try {
            if (alreadySignedIn) {
                this.submitScore(newScore);
            } else {
                synchronized (this.lock) {
                    // A call made during a pending sign-in only stores its listener if none is
                    // waiting, and its score is dropped. For example, score 10 with listener A,
                    // then score 20 with listener B, submits 10 and notifies only A.
                    if (this.signInInProgress) {
                        if (onSignInComplete != null && this.signInListener == null) {
                            this.signInListener = onSignInComplete;
                        }
                        return;
                    }
                    this.signInInProgress = true;
                    this.signInListener = onSignInComplete;
                }

                this.signInClient.signIn()
                        .addOnCompleteListener(task -> {
                            boolean isSignedIn;
                            // Flags are changed under lock, and the follow-up calls are made after
                            // it is released, since they take the lock themselves.
                            synchronized (this.lock) {
                                this.signInInProgress = false;
                                if (task.isSuccessful()) {
                                    AuthenticationResult result = task.getResult();
                                    if (result != null && result.isAuthenticated()) {
                                        this.authenticated = true;
                                        isSignedIn = true;
                                    } else {
                                        this.authenticated = false;
                                        this.currentPlayer = null;
                                        isSignedIn = false;
                                    }
                                } else {
                                    this.authenticated = false;
                                    this.currentPlayer = null;
                                    isSignedIn = false;
                                }
                            }

                            if (isSignedIn) {
                                this.submitScoreAfterSignIn(newScore);
                            } else {
                                this.notifySignInComplete(false);
                            }
                        });
            }
        } catch (Exception e) {
            Utils.logError(e);
            synchronized (this.lock) {
                // Cleared so that a later call can start sign-in again.
                this.signInInProgress = false;
            }
            this.notifySignInComplete(false);
        }
    }

    /**
     * Submits without opening any UI and without waiting for the result; nothing is sent unless
     * already signed in.
     */
    public void submitScoreSilently(long score) {
        try {
            Activity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Same score range as submitScore, checked on the long before submitting.
            if (score <= 0 || score > 999999999) return;

            boolean canSubmit;
            synchronized (this.lock) {
                canSubmit = this.authenticated && this.currentPlayer != null;
            }

            if (canSubmit) {
                this.leaderboardsClient.submitScore(this.leaderboardId, score);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }
}
