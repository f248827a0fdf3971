package com.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

    class Main$8 extends ClickListener {
        final Main this$0;

        Main$8(Main $outer) {
            super();
            this$0 = $outer;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Show an interstitial ad, then return to the main screen
            this$0.showLoading();
            // Loading is hidden only from this completion callback, and only after showScreen
            // returns without throwing.
            this$0.platform.admobInterstitial(false, () -> Gdx.app.postRunnable(() -> {
                try {
                    this$0.showScreen("main");
                    this$0.hideLoading();
                } catch (Exception e) {
                    this$0.platform.handledException(e);
                }
            }));
        }
    }
