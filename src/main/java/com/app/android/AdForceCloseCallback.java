/*
 * Wraps an ad activity's window callback so that releasing the back, escape or any d-pad key
 * either closes the ad or shows a countdown toast, depending on how long the activity has been
 * open. The elapsed time comes from ApplicationManager's recorded start time for the activity, and
 * the delay and close method come from Configs. Every other window event is forwarded to the
 * wrapped callback, with exceptions logged and turned into false or null. Analytics events record
 * each close and each premature attempt.
 */
package com.app.android;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.app.android.config.Configs;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.yandex.mobile.ads.common.AdActivity;

/**
 * Window callback wrapper for ad activities.
 * Lets back/escape/dpad keys close the ad once the configured delay has passed.
 */
public class AdForceCloseCallback implements Window.Callback {

    /**
     * The ad activity whose window this callback serves; it is used for the finishing checks, the
     * start-time lookup, closing and analytics.
     */
    private final Activity activity;
    /**
     * May be null, in which case forwarded boolean events return false, view and action-mode
     * requests return null, and void events do nothing.
     */
    private final Window.Callback wrappedCallback;

    AdForceCloseCallback(Activity activity, Window.Callback wrappedCallback) {
        this.activity = activity;
        this.wrappedCallback = wrappedCallback;
    }

    /**
     * Closes the ad activity using the configured close method.
     * If startTimeMissing is true, the activity is finished directly.
     */
    private void forceCloseAd(Activity activity, boolean startTimeMissing) {
        // Everything is caught so that a failing cast or close call is logged instead of escaping
        // into key dispatch.
        try {
            // Skips activities that are already closing, so a second key release does not close
            // the ad twice or log a second analytics event.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Activity start time could not be retrieved: force close directly
            if (startTimeMissing || activity instanceof AdActivity) {
                // Yandex activities and activities without a start time are finished outright, so
                // only the remaining activities reach the switch, which treats them as
                // AppLovinFullscreenActivity.
                activity.finish();
            } else {
                // adCloseType 1 sends both dismiss arguments in that order, 2 sends only the
                // javascript one, 3 only "back_button", and any other value, 0 included, calls
                // onBackPressed; listing default first does not change which case matches.
                switch (Configs.adCloseType) {
                    default:
                        ((AppLovinFullscreenActivity) activity).onBackPressed();
                        break;
                    case 1:
                        ((AppLovinFullscreenActivity) activity).dismiss("javascript:onBackPressed();");
                        ((AppLovinFullscreenActivity) activity).dismiss("back_button");
                        break;
                    case 2:
                        ((AppLovinFullscreenActivity) activity).dismiss("javascript:onBackPressed();");
                        break;
                    case 3:
                        ((AppLovinFullscreenActivity) activity).dismiss("back_button");
                        break;
                }
            }

            // The label records whether the start time was missing and, if not, which ad network's
            // activity was closed.
            if (startTimeMissing) {
                GoogleAnalyticsManager.trackEvent(activity, "FORCE_AD_ACTION", "AD_ACTIVITY_START_TIME_NULL");
            } else {
                GoogleAnalyticsManager.trackEvent(activity, "FORCE_AD_ACTION", activity instanceof AdActivity ? "AD_CLOSED_YANDEX" : "AD_CLOSED_MAX");
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * This and the following overrides only forward to the wrapped callback; the try/catch makes a
     * failure in it log and report "not handled" instead of throwing.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        try {
            return wrappedCallback != null && wrappedCallback.dispatchGenericMotionEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // For enforcing ad close settings
            if (event != null) {
                // Only the release of these keys is intercepted; a key-down of the same keys and
                // any other key fall through to the wrapped callback at the end.
                boolean isTargetKey =
                        event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                                event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE ||
                                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ||
                                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ||
                                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;

                if (isTargetKey) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            // If the activity is already closing, the release is passed on
                            // unchanged rather than triggering another close or toast.
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return wrappedCallback != null && wrappedCallback.dispatchKeyEvent(event);
                            }
                            // Null means no start time was recorded for this activity, which leads
                            // to an immediate forced close below.
                            Long adActivityStartTime = ApplicationManager.getActivityStartTime(activity);

                            if (adActivityStartTime != null) {
                              // elapsedRealtime is monotonic and keeps counting during deep sleep,
                              // so changes to the wall clock do not affect the watch duration.
                              long  adWatchDuration = SystemClock.elapsedRealtime() - adActivityStartTime;

                                // For example, with adCloseDelay 5000 and 3200 ms watched, 1800 ms
                                // remain; a delay of 0 or less allows closing on the first
                                // release.
                                long remainingTimeMs = Configs.adCloseDelay - adWatchDuration;

                                // Closing happens as soon as the remaining time reaches zero or
                                // goes below it.
                                if (remainingTimeMs <= 0) {
                                    forceCloseAd(activity, false);
                                } else {
                                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                                        // Ceiling division: 1800 ms gives (1800+999)/1000 = 2
                                        // seconds, 1000 ms gives 1 and 1 ms gives 1, so the toast
                                        // never shows 0; the suffix makes "1 second" singular.
                                        long remainingSeconds = (remainingTimeMs + 999) / 1000; // Round up
                                        CustomToast.showToast(activity, "You can close the advertisement in " + remainingSeconds + " second" + (remainingSeconds == 1 ? "" : "s"));
                                    }
                                    // Logged on every early release, so repeated presses while
                                    // waiting each produce an event.
                                    GoogleAnalyticsManager.trackEvent(activity, "FORCE_AD_ACTION", activity instanceof AdActivity ? "AD_CLOSE_WAITING_YANDEX" : "AD_CLOSE_WAITING_MAX");
                                }
                            } else {
                                // Activity start time could not be retrieved: force close directly
                                forceCloseAd(activity, true);
                            }
                        } catch (Exception e) {
                            // Even when handling fails, the method still returns true below, so
                            // the release is consumed and does not reach the wrapped callback.
                            Utils.logError(e);
                        }
                        // Consume the key release
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // After an unexpected error the event is forwarded, as for any key that is not
            // intercepted.
            Utils.logError(e);
        }

        // Reached for null events, non-target keys and key-down actions; a null wrapped callback
        // makes these unhandled.
        return wrappedCallback != null && wrappedCallback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        try {
            return wrappedCallback != null && wrappedCallback.dispatchKeyShortcutEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        try {
            return wrappedCallback != null && wrappedCallback.dispatchPopulateAccessibilityEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return wrappedCallback != null && wrappedCallback.dispatchTouchEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        try {
            return wrappedCallback != null && wrappedCallback.dispatchTrackballEvent(event);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onActionModeFinished(mode);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onActionModeStarted(mode);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onAttachedToWindow();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onContentChanged() {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onContentChanged();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        try {
            return wrappedCallback != null && wrappedCallback.onCreatePanelMenu(featureId, menu);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    /**
     * Returns null both when there is no wrapped callback and when it throws, which tells the
     * window to create no custom panel view.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        try {
            return wrappedCallback != null ? wrappedCallback.onCreatePanelView(featureId) : null;
        } catch (Exception e) {
            Utils.logError(e);
        }
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onDetachedFromWindow();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        try {
            return wrappedCallback != null && wrappedCallback.onMenuItemSelected(featureId, item);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        try {
            return wrappedCallback != null && wrappedCallback.onMenuOpened(featureId, menu);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onPanelClosed(featureId, menu);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        try {
            return wrappedCallback != null && wrappedCallback.onPreparePanel(featureId, v, menu);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean onSearchRequested() {
        try {
            return wrappedCallback != null && wrappedCallback.onSearchRequested();
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        try {
            return wrappedCallback != null && wrappedCallback.onSearchRequested(searchEvent);
        } catch (Exception e) {
            Utils.logError(e);
            return false;
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onWindowAttributesChanged(attrs);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (wrappedCallback != null) {
                wrappedCallback.onWindowFocusChanged(hasFocus);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * As with panel views, null is returned when there is no wrapped callback or it fails, so no
     * action mode is supplied from here.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        try {
            return wrappedCallback != null ? wrappedCallback.onWindowStartingActionMode(callback) : null;
        } catch (Exception e) {
            Utils.logError(e);
        }
        return null;
    }

    /**
     * The typed variant follows the same rule, passing the action-mode type through unchanged.
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        try {
            return wrappedCallback != null ? wrappedCallback.onWindowStartingActionMode(callback, type) : null;
        } catch (Exception e) {
            Utils.logError(e);
        }
        return null;
    }
}
