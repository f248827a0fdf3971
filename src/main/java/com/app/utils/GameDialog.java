/*
 * Shows one dialog at a time through static state: a message dialog, a two-button crash prompt or
 * the sound settings panel. Each show dismisses whatever is open, raises showCount and posts
 * construction to the render thread. The posted code builds the dialog only if no later show or
 * dismissal came first. Each dialog's close callback clears its reference and isShowing before
 * running the caller's callback. A null FontManager is replaced with a new one.
 */
package com.app.utils;

import com.app.InterfaceListener;
import com.app.fonts.FontManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class GameDialog {

    /**
     * Current dialog of each kind, or null; dismissAll closes whichever are set.
     */
    private static SoundSettingsDialog soundSettingsDialog;
    private static CommonDialog commonDialog;
    private static TwoButtonDialog twoButtonDialog;

    /**
     * True from a show call until its dialog closes, fails to build, or dismissAll runs; a show
     * made while true first dismisses the open dialog.
     */
    private static boolean isShowing = false;
    /**
     * Raised by every show and dismissal; a posted construction runs only while its show is the
     * latest, so a dismissed or replaced dialog that is not built yet never appears.
     */
    private static int showCount = 0;

    private static final Color successColor = Color.valueOf("00FF00");
    private static final Color warningColor = Color.CORAL;
    private static final Color textColor = Color.WHITE;


    /**
     * Each close has its own try, so one failing dismiss does not stop the others from being
     * cleared; the settings panel closes via close rather than dismiss.
     */
    private static void dismissAll() {
        if (commonDialog != null) {
            try {
                commonDialog.dismiss();
            } catch (Exception ignored) {
            }
            commonDialog = null;
        }

        if (twoButtonDialog != null) {
            try {
                twoButtonDialog.dismiss();
            } catch (Exception ignored) {
            }
            twoButtonDialog = null;
        }

        if (soundSettingsDialog != null) {
            try {
                soundSettingsDialog.close();
            } catch (Exception ignored) {
            }
            soundSettingsDialog = null;
        }
        isShowing = false;
        showCount++;

    }

    /**
     * With nothing open, it only raises showCount and clears isShowing.
     */
    public static void dismiss() {
        dismissAll();
    }

    public static void showCrash(boolean navigable, FontManager fontManager, AssetManager assetManager, Stage stage, Runnable onConfirm, Runnable onCancel) {
        showCrashDialog(navigable, fontManager, assetManager, stage, onConfirm, onCancel);
    }

    private static void showCrashDialog(boolean navigable, FontManager fontManager, AssetManager assetManager, Stage stage, Runnable onConfirm, Runnable onCancel) {
        // A null stage returns before any state changes, so the dialog already open stays up.
        if (stage == null) {
            return;
        }
        if (isShowing) {
            dismissAll();
        }
        isShowing = true;
        // Example: showCount 4 becomes 5 and is captured; if dismiss runs before the post,
        // showCount becomes 6 and the posted build returns at once.
        final int show = ++showCount;
        FontManager fm = fontManager == null ? new FontManager() : fontManager;
        // postRunnable runs the build on the render thread at the next frame, so the scene2d
        // actors are created there whatever thread called the show.
        Gdx.app.postRunnable(() -> {
            if (show != showCount) return;
            try {
                // Both callbacks reset the static state before running the caller's runnable, so
                // the caller can open another dialog from inside it.
                twoButtonDialog = new TwoButtonDialog(navigable, assetManager, stage, "Oops, Crash!", "Your wheels gave up! Need a quick fix?\n\nHit the Watch Ads button to patch it and keep racing!", fm.getFont(), fm.getFont(), warningColor, textColor, "Watch Ads", "Not Now", fm.getFont(), () -> {
                    twoButtonDialog = null;
                    isShowing = false;
                    if (onConfirm != null) onConfirm.run();
                }, () -> {
                    twoButtonDialog = null;
                    isShowing = false;
                    if (onCancel != null) onCancel.run();
                });
            } catch (Exception ignored) {
                // A failed build leaves nothing showing, so the state is reset to let the next
                // show through.
                twoButtonDialog = null;
                isShowing = false;
            }
        });
    }

    /**
     * A null stage is not rejected here; building CommonDialog then throws inside the posted code,
     * and the catch resets isShowing.
     */
    private static void showDialog(FontManager fontManager, AssetManager assetManager, Stage stage, String title, String message, Color titleColor, Runnable onClose) {
        if (isShowing) {
            dismissAll();
        }
        isShowing = true;
        final int show = ++showCount;
        FontManager fm = fontManager == null ? new FontManager() : fontManager;
        Gdx.app.postRunnable(() -> {
            if (show != showCount) return;
            try {
                // onClose runs after CommonDialog has already removed itself from the stage, and
                // after the state is cleared, so a dialog that it opens is tracked.
                commonDialog = new CommonDialog(assetManager, stage, title, message, fm.getFont(), fm.getFont(), titleColor, textColor, "OK", fm.getFont(), () -> {
                    commonDialog = null;
                    isShowing = false;
                    if (onClose != null) onClose.run();
                });
            } catch (Exception e) {
                e.fillInStackTrace();
                isShowing = false;
            }
        });
    }

    public static void showPurchaseSuccess(FontManager fontManager, AssetManager assetManager, Stage stage, String carName, Runnable onClose) {
        showDialog(fontManager, assetManager, stage, "Purchase Successful", carName + " is purchased successfully and ready to drive.", successColor, onClose);
    }

    public static void showCarSelected(FontManager fontManager, AssetManager assetManager, Stage stage, String carName, Runnable onClose) {
        showDialog(fontManager, assetManager, stage, "Car Selected!", carName + " is ready to drive.", successColor, onClose);
    }

    public static void showCoinsEarned(FontManager fontManager, AssetManager assetManager, Stage stage, int coins, Runnable onClose) {
        // The count is inserted as is: 50 gives "You have earned" and then "50 coins!" on the next
        // line.
        showDialog(fontManager, assetManager, stage, "Congratulations!", "You have earned\n" + coins + " coins!", successColor, onClose);
    }

    public static void showAdNotWatched(FontManager fontManager, AssetManager assetManager, Stage stage, Runnable onClose) {
        showDialog(fontManager, assetManager, stage, "Ad Not Fully Watched", "You need to finish watching the ad to collect your coins. Don't worry, it only takes a few seconds!", warningColor, onClose);
    }

    public static void showNoAdsAvailable(FontManager fontManager, AssetManager assetManager, Stage stage, Runnable onClose) {
        showDialog(fontManager, assetManager, stage, "No Ads Available", "Sorry, no ads are available right now. Please try again in a few minutes.", warningColor, onClose);
    }

    public static void showNoInternet(FontManager fontManager, AssetManager assetManager, Stage stage, Runnable onClose) {
        showDialog(fontManager, assetManager, stage, "No internet connection", "Please turn on your internet connection and try again!", warningColor, onClose);
    }

    public static void showNotEnoughCoins(FontManager fontManager, AssetManager assetManager, Stage stage, int coinsNeeded, Runnable onClose) {
        // The text treats coinsNeeded as the shortfall: 200 reads "You need 200 more coins to
        // purchase this car."
        showDialog(fontManager, assetManager, stage, "Not Enough Coins", "You need " + coinsNeeded + " more coins to purchase this car.", warningColor, onClose);
    }

    public static void showInfoDialog(FontManager fontManager, AssetManager assetManager, Stage stage, String title, String message, boolean isSuccess, Runnable onClose) {
        Color markerColor = isSuccess ? successColor : warningColor;
        // A null, empty or whitespace-only title becomes "Info!", and a null message becomes empty
        // text; isSuccess picks the green or coral title color.
        String safeTitle = title == null || title.trim().isEmpty() ? "Info!" : title;
        String safeMessage = message == null ? "" : message;
        showDialog(fontManager, assetManager, stage, safeTitle, safeMessage, markerColor, onClose);
    }

    /**
     * Unlike the message path, failures are passed to interfaceListener.handledException; the
     * outer catch covers errors raised before the post, such as creating a FontManager.
     */
    public static void showSoundSettings(InterfaceListener interfaceListener, Preferences preferences, boolean navigable, FontManager fontManager, AssetManager assetManager, Stage stage, SoundSettingsDialog.SoundSettingsListener listener) {
        if (stage == null) {
            return;
        }
        try {
            if (isShowing) {
                dismissAll();
            }
            isShowing = true;
            final int show = ++showCount;
            FontManager fm = fontManager == null ? new FontManager() : fontManager;
            Gdx.app.postRunnable(() -> {
                if (show != showCount) return;
                try {
                    // The callback gets the chosen music and sound-effect flags; an exception from
                    // the caller's listener is reported through interfaceListener rather than
                    // thrown into the dialog.
                    soundSettingsDialog = new SoundSettingsDialog(interfaceListener, preferences, navigable, assetManager, stage, fm.getFont(), fm.getFont(), (musicOn, sfxOn) -> {
                        soundSettingsDialog = null;
                        isShowing = false;
                        if (listener != null) {
                            try {
                                listener.onSettingsChanged(musicOn, sfxOn);
                            } catch (Exception e) {
                                interfaceListener.handledException(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    soundSettingsDialog = null;
                    isShowing = false;
                    interfaceListener.handledException(e);
                }
            });
        } catch (Exception e) {
            soundSettingsDialog = null;
            isShowing = false;
            interfaceListener.handledException(e);
        }
    }
}
