package com.app;

// Callback invoked when an ad completes.
    public interface OnAdCompleteListener {
        /**
         * Takes no arguments, so the listener learns nothing about the ad's outcome.
         */
        void onCompleted();
    }
