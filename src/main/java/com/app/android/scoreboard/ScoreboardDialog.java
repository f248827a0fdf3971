/*
 * Presents the scoreboard as a dialog with three tabs (last 30 days, global and top 50), a list, a
 * loading indicator and a no-data image. show opens the 30-day board, and each tab click calls
 * loadScores. loadScores disables all tabs on the UI thread, marks the chosen one, shows the
 * loading view, and asks FirebaseHandler.fetchScores for that board. Its callback posts back to
 * the UI thread to fill the adapter and scroll to this device's entry. It also re-enables the
 * tabs, swaps the loading view for the list or the no-data image, and refreshes the tooltip with
 * that board's last update time. The tabs stay disabled until a callback arrives.
 */
package com.app.android.scoreboard;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.AndroidLauncher;
import com.app.android.Constants;
import com.app.android.R;
import com.app.android.Utils;

public class ScoreboardDialog extends Dialog implements View.OnClickListener {

    private final AndroidLauncher launcher;
    private final ImageView noDataView;
    private final RecyclerView scoreList;
    private final ScoreAdapter adapter;
    private final TextView top50Button, globalRankButton, last30DaysButton, toolTip;
    private final LinearLayout loadingView;

    /**
     * When isMobile is false, 8 dp of vertical padding is added around the board; the top bar
     * height is set to 36 dp in both cases.
     */
    public ScoreboardDialog(AndroidLauncher activity, boolean isMobile) {
        super(activity);
        launcher = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scoreboard_dialog);
        LinearLayout mainLayout = findViewById(R.id.llTopContainer);
        mainLayout.getLayoutParams().height = Utils.dpToPx(36);
        if(!isMobile) {
            RelativeLayout layout = findViewById(R.id.rlScoreBoard);
            int value = Utils.dpToPx(8);
            layout.setPadding(0, value, 0, value);
        }
        findViewById(R.id.tvBackBtn).setOnClickListener(this);
        top50Button = findViewById(R.id.tvTop50ScoreBtn);
        top50Button.setOnClickListener(this);
        globalRankButton = findViewById(R.id.tvGlobalScoreBtn);
        globalRankButton.setOnClickListener(this);
        last30DaysButton = findViewById(R.id.tvLast30DaysBtn);
        last30DaysButton.setOnClickListener(this);
        adapter = new ScoreAdapter(activity);
        // This must come before setAdapter below, because RecyclerView refuses to change stable
        // ids once the adapter has observers.
        adapter.setHasStableIds(true);
        toolTip = findViewById(R.id.tvToolTip);
        // The initial tooltip reads the 30-day key because show opens that board first.
        toolTip.setText("*Scoreboard updates on every 6 hours. " + Utils.formatUpdateTime(Utils.getStorageValue(launcher, Constants.Storage.LAST_SCORE_UPDATE_TIME_30DAYS)));
        loadingView = findViewById(R.id.tvLoading);
        noDataView = findViewById(R.id.ivNoData);
        scoreList = findViewById(R.id.rvScoreList);
        scoreList.removeAllViews();
        scoreList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        scoreList.setLayoutManager(manager);
        scoreList.setAdapter(adapter);
        scoreList.invalidate();
    }

    private void loadScores(ScoreboardType type) {
        try {
            // runOnUiThread runs this at once when the caller is already on the UI thread, so the
            // tabs are disabled before the fetch starts.
            launcher.runOnUiThread(() -> {
                try {
                    // The tabs are both disabled and made unclickable so no second load starts
                    // during this one; the callback undoes both.
                    last30DaysButton.setEnabled(false);
                    globalRankButton.setEnabled(false);
                    top50Button.setEnabled(false);
                    last30DaysButton.setClickable(false);
                    globalRankButton.setClickable(false);
                    top50Button.setClickable(false);
                    switch (type) {
                        case LAST30DAYS:
                            last30DaysButton.setSelected(true);
                            last30DaysButton.requestFocus();
                            globalRankButton.setSelected(false);
                            top50Button.setSelected(false);
                            break;
                        case TOP50:
                            last30DaysButton.setSelected(false);
                            globalRankButton.setSelected(false);
                            top50Button.setSelected(true);
                            top50Button.requestFocus();
                            break;
                        // Covers GLOBAL_RANK.
                        default:
                            last30DaysButton.setSelected(false);
                            globalRankButton.setSelected(true);
                            globalRankButton.requestFocus();
                            top50Button.setSelected(false);
                            break;
                    }
                    if (noDataView != null) noDataView.setVisibility(View.GONE);
                    if (scoreList != null) scoreList.setVisibility(View.GONE);
                    if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    launcher.handledException(e);
                }
            });
            // The callback can arrive on a background thread, so its view changes are posted to
            // the UI thread.
            FirebaseHandler.fetchScores(launcher, type, (collection, rank) -> {
                try {
                    launcher.runOnUiThread(() -> {
                        try {
                            // Once the activity is finishing the list is not submitted, but the
                            // other views are still updated.
                            if (collection != null && adapter != null && !launcher.isFinishing())
                                adapter.submitList(collection);
                            boolean isEmpty = true;
                            if (scoreList != null && collection != null && collection.size() > 0) {
                                // rank is used directly as the adapter position to scroll to, and
                                // a value at or past the list size leaves the scroll alone; for
                                // example, rank 2 from the server path scrolls to the third row.
                                if (collection.size() > rank) scoreList.scrollToPosition(rank);
                                isEmpty = false;
                            }
                            if (last30DaysButton != null) {
                                last30DaysButton.setEnabled(true);
                                last30DaysButton.setClickable(true);
                            }
                            if (globalRankButton != null) {
                                globalRankButton.setEnabled(true);
                                globalRankButton.setClickable(true);
                            }
                            if (top50Button != null) {
                                top50Button.setEnabled(true);
                                top50Button.setClickable(true);
                            }
                            if (loadingView != null) loadingView.setVisibility(View.GONE);
                            if (isEmpty) {
                                if (noDataView != null) noDataView.setVisibility(View.VISIBLE);
                                if (scoreList != null) scoreList.setVisibility(View.GONE);
                            } else {
                                scoreList.setVisibility(View.VISIBLE);
                                scoreList.setVisibility(View.VISIBLE);
                            }
                            if (toolTip != null) {
                                // Uses the update time of the board just loaded.
                                String stime = Utils.getStorageValue(launcher, type == ScoreboardType.TOP50 ? Constants.Storage.LAST_SCORE_UPDATE_TIME_TOP50
                                        : type == ScoreboardType.GLOBAL_RANK ? Constants.Storage.LAST_SCORE_UPDATE_TIME_GLOBAL : Constants.Storage.LAST_SCORE_UPDATE_TIME_30DAYS);
                                String timeText = "*Scoreboard updates on every 6 hours. " + Utils.formatUpdateTime(stime);
                                toolTip.setText(timeText);
                            }
                        } catch (Exception e) {
                            launcher.handledException(e);
                        }
                    });
                } catch (Exception e) {
                    launcher.handledException(e);
                }

            });
        } catch (Exception e) {
            launcher.handledException(e);
        }
    }

    @Override
    public void dismiss() {
        // Then asks for a garbage collection, which the runtime may treat only as a hint.
        super.dismiss();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tvBackBtn) {
                dismiss();
            } else if (id == R.id.tvLast30DaysBtn) {
                loadScores(ScoreboardType.LAST30DAYS);
            } else if (id == R.id.tvGlobalScoreBtn) {
                loadScores(ScoreboardType.GLOBAL_RANK);
            } else if (id == R.id.tvTop50ScoreBtn) {
                loadScores(ScoreboardType.TOP50);
            }
        } catch (Exception e) {
            launcher.handledException(e);
        }
    }

    @Override
    public void show() {
        try {
            // Nothing is loaded or shown while the activity is finishing.
            if(!launcher.isFinishing()) {
                // Loading starts before the window appears, so the loading state is already set
                // when it becomes visible.
                loadScores(ScoreboardType.LAST30DAYS);
                // On Android TV the dialog is shown without the focus workaround.
                if(launcher.isDeviceAndroidTV)super.show();
                else if (getWindow() != null) {
                    // Show without focus first so the system bars stay hidden
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    Utils.hideSystemUi(launcher);
                    super.show();
                    // Focus comes back once the dialog is shown, so the tabs and the back button
                    // can take input.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }else super.show();
            }
        } catch (Exception e) {
            launcher.handledException(e);
        }
    }

}
