package com.app;

import com.app.storage.PreferenceManager;
import com.app.utils.GameDialog;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Coins button: watch an ad for bonus coins.
 * Shows a no-internet dialog when offline, otherwise a dialog for the ad result.
 */
    class Main$4 extends ClickListener {
        final Main this$0;

        Main$4(Main $outer) {
            super();
            this$0 = $outer;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Every dialog below gets this callback, so the back button fades back in after any
            // outcome.
            final Runnable showBackBtn = () -> this$0.showActor(this$0.backButton, 0.3f);
            // Checked before showLoading, so going offline never leaves a loading overlay behind;
            // the early return skips the ad request.
            if (!this$0.platform.isInternetAvailable()) {
                GameDialog.showNoInternet(this$0.fontManager, this$0.assetManager, this$0.stage, showBackBtn);
                return;
            }
            // Hidden again in the finally block for every result code. That includes negative
            // codes below -4, which show no dialog at all.
            this$0.showLoading();
            // The result is handled through Gdx.app.postRunnable, so the stage, dialogs and
            // preferences are touched on the libGDX render thread.
            this$0.platform.watchAdsCoins(result -> Gdx.app.postRunnable(() -> {
                try {
                    // Codes: -4 loading, -1/-2 no ad, -3 not finished. A non-negative value is the
                    // number of coins to credit.
                    if (result == -4) {
                        // Ads still loading
                        GameDialog.showInfoDialog(this$0.fontManager, this$0.assetManager, this$0.stage,
                                "Ads are loading...", "Please wait a bit and try again in a minute!", false, showBackBtn);
                    } else if (result == -2 || result == -1) {
                        // No ad available
                        GameDialog.showNoAdsAvailable(this$0.fontManager, this$0.assetManager, this$0.stage, showBackBtn);
                    } else if (result == -3) {
                        // Ad not watched to the end
                        GameDialog.showAdNotWatched(this$0.fontManager, this$0.assetManager, this$0.stage, showBackBtn);
                    } else if (result >= 0) {
                        // Watched completely: add coins to balance
                        PreferenceManager.addCoins(result);
                        // Coins are already saved. The label refresh and the dialog are each
                        // posted one more time, so they run after hideLoading in the finally
                        // block.
                        Gdx.app.postRunnable(() -> {
                            try {
                                this$0.updateCoinsLabel();
                                Gdx.app.postRunnable(() -> {
                                    try {
                                        GameDialog.showCoinsEarned(this$0.fontManager, this$0.assetManager, this$0.stage, result, showBackBtn);
                                    } catch (Exception e) {
                                        this$0.platform.handledException(e);
                                    }
                                });
                            } catch (Exception e) {
                                this$0.platform.handledException(e);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors go to the platform handler instead of crashing the render thread.
                    this$0.platform.handledException(e);
                } finally {
                    this$0.hideLoading();
                }
            }));
        }
    }
