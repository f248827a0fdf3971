/*
 * Checks Google Play for a newer version of the app and starts the in-app update flow for the
 * given activity. An immediate update is preferred. A flexible update registers
 * installStateListener, which completes the install once the download finishes. An update that is
 * already downloaded is installed, and a developer-triggered update still in progress is resumed
 * as immediate. unregisterInstallListener removes the listener when the owner is done with it.
 */
package com.app.android.config;

import android.app.Activity;

import com.app.android.Utils;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class InAppUpdateHelper {

    private final Activity activity;
    private final AppUpdateManager appUpdateManager;
    /**
     * Only acts for flexible downloads, since it is registered on that path alone.
     */
    private final InstallStateUpdatedListener installStateListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            completeUpdate();
        }
    };

    public InAppUpdateHelper(Activity activity) {
        this.activity = activity;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    private void completeUpdate() {
        try {
            appUpdateManager.completeUpdate();
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType) {
        try {
            // The flow's result is returned to the activity under request code 1001.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, 1001);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public void checkForUpdates() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    startUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE);
                    // Registered once the flexible flow starts, so the DOWNLOADED state can
                    // trigger completeUpdate.
                    appUpdateManager.registerListener(installStateListener);
                }
            }

            // Covers an update that finished downloading before this check ran.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                completeUpdate();
            }


            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
            }
        });
    }

    public void unregisterInstallListener() {
        try {
            appUpdateManager.unregisterListener(installStateListener);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }
}
