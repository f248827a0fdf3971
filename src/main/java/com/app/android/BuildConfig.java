package com.app.android;

public final class BuildConfig {
}
