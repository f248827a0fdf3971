/*
 * Shows one toast at a time: a centered, bold white label on a rounded background whose color is
 * picked at random from a fixed palette. showToast posts all its work to the main looper, cancels
 * whatever toast the shared static field holds, builds the new view, and stores the new toast
 * there so the next call or cancelToast can dismiss it. The passed Activity is checked for
 * finishing or destroyed both before building and just before showing. Failures are swallowed.
 */
package com.app.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public final class CustomToast {

	/**
	 * Holds only the latest toast. showToast reads and writes it on the main thread, while
	 * cancelToast clears it on whichever thread calls it, without posting.
	 */
	private static Toast currentToast;
	private static final Random random = new Random();

	public static void cancelToast() {
		try {
			if (currentToast != null) {
				try {
					currentToast.cancel();
				} catch (Exception ignored) {
				}
				currentToast = null;
			}
		} catch (Exception ignored) {
		}
	}

	public static void showToast(Context context, String message) {
		if (context == null || message == null) return;

		try {
			// Posting lets the method be called from any thread; every check below runs later,
			// when the main looper handles the message.
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					// Safe context checks for Activities
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						if (activity.isFinishing() || activity.isDestroyed()) return;
					}

					// Cancel previous toast
					if (currentToast != null) {
						try {
							currentToast.cancel();
						} catch (Exception ignored) {
						}
						currentToast = null;
					}

					// The view and the toast are built on the application context, so neither
					// holds the Activity that was passed in.
					Context appContext = context.getApplicationContext();

					// Create TextView for custom toast
					TextView textView = new TextView(appContext);
					textView.setText(message);
					textView.setTextColor(Color.WHITE);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					textView.setGravity(Gravity.CENTER);
					textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setShadowLayer(1, -2, 2, Color.parseColor("#0F0E0E"));
                    textView.setPadding(Utils.dpToPx(24), Utils.dpToPx(20), Utils.dpToPx(24), Utils.dpToPx(20));

					// Create rounded background with a random color from the palette
					GradientDrawable bg = new GradientDrawable();
					// The index comes from the array length, so nine entries give an index from 0
					// to 8, and any added entry joins the draw.
					bg.setColor(Color.parseColor(colorPalette[random.nextInt(colorPalette.length)]));
					bg.setCornerRadius(Utils.dpToPx(40));
                    bg.setStroke(Utils.dpToPx(3), Color.parseColor("#EEEEEE"));

					textView.setBackground(bg);

					// Create toast
					currentToast = new Toast(appContext);
					currentToast.setView(textView);
					currentToast.setDuration(Toast.LENGTH_SHORT);
					currentToast.setGravity(Gravity.CENTER, 0, 0);

					// Safe show with activity check
					try {
						// This is the second activity check; if it fails, the toast that was built
						// is dropped without being shown.
						if (context instanceof Activity) {
							Activity activity = (Activity) context;
							if (activity.isFinishing() || activity.isDestroyed()) {
								currentToast = null;
								return;
							}
						}
						currentToast.show();
					} catch (Exception e) {
						currentToast = null;
					}
				} catch (Exception ignored) {
				}
			});
		} catch (Exception ignored) {
		}
	}
    /**
     * Background colors as #RRGGBB strings for Color.parseColor.
     */
    public static final String[] colorPalette = {
            "#0D4715",
            "#213448",
            "#001F3D",
            "#005461",
            "#628141",
            "#8F0177",
            "#305669",
            "#016B61",
            "#432323"
    };
}
