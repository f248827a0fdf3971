package com.app;

import com.app.garage.GarageCar;
import com.app.storage.PreferenceManager;
import com.app.utils.GameDialog;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

    class Main$7 extends ClickListener {
        final Main this$0;

        Main$7(Main $outer) {
            super();
            this$0 = $outer;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                // An out-of-range selectedCarIndex throws here. The catch below reports it and
                // returns to the main screen.
                GarageCar car = this$0.garageCars.get(this$0.selectedCarIndex);
                // Free or owned cars cost nothing and never touch the coin balance.
                if (car.isFree || car.isOwned) {
                    // Already unlocked (free or purchased): select it and return to main
                    this$0.selectedCar = car;
                    PreferenceManager.saveSelectedCar(this$0.selectedCar);
                    GameDialog.showCarSelected(this$0.fontManager, this$0.assetManager, this$0.stage, car.title, () -> {
                        try {
                            this$0.showScreen("main");
                        } catch (Exception e) {
                            this$0.platform.handledException(e);
                        }
                    });
                } else {
                    int bal = PreferenceManager.getCoinBalance();
                    // Uses >=, so a balance equal to the price is enough to buy.
                    if (bal >= car.price) {
                        // Purchase: mark owned, select it, deduct coins
                        PreferenceManager.addPurchasedCar(car.carName);
                        this$0.selectedCar = car;
                        PreferenceManager.saveSelectedCar(this$0.selectedCar);
                        // Deducts by adding a negative amount. The purchase and selection are
                        // already saved at this point.
                        PreferenceManager.addCoins(-car.price);
                        Runnable onBack = () -> this$0.showScreen("main");
                        GameDialog.showPurchaseSuccess(this$0.fontManager, this$0.assetManager, this$0.stage, car.title, onBack);
                    } else {
                        // Not enough coins: show the missing amount
                        Runnable onBack = () -> this$0.showActor(this$0.garageButton, 0.4f);
                        // The shortfall is always positive here. For example, a price of 500 with
                        // a balance of 320 shows 180.
                        GameDialog.showNotEnoughCoins(this$0.fontManager, this$0.assetManager, this$0.stage, car.price - bal, onBack);
                    }
                }
            } catch (Exception e) {
                // Any failure in either branch is reported, and the user lands back on the main
                // screen.
                this$0.platform.handledException(e);
                this$0.showScreen("main");
            }
        }
    }
