package com.app;

/**
 * Random choice of background, ground and sky textures for the main screen.
 */
public final class MainGameConfig {

    /**
     * Background texture for the given sky. "sky4" always maps to "bg8",
     * winter skies get a winter background.
     */
    public static String pickBackground(boolean isTv, String sky) {
        try {
            // Compared with equals first, so a null sky reaches contains, throws, and falls back
            // to "bg0".
            if ("sky4".equals(sky)) {
                return "bg8";
            }
            if (sky.contains("sky_winter")) {
                // Gives bg_winter1 to bg_winter4.
                return "bg_winter" + (int) (Math.random() * 4 + 1);
            }
            // With isTv it gives bg0 to bg7; otherwise always plain "bg".
            return isTv ? "bg" + (int) (Math.random() * 8) : "bg";
        } catch (Exception e) {
            return "bg0";
        }
    }

    public static String pickGround(String sky) {
        try {
            if (sky.contains("sky_winter")) {
                // ground_winter0 or ground_winter1. Other skies get g0 to g25; a null sky gives
                // "g0".
                return "ground_winter" + (int) (Math.random() * 2);
            }
            return "g" + (int) (Math.random() * 26);
        } catch (Exception e) {
            return "g0";
        }
    }

    /**
     * Random sky texture name.
     */
    public static String pickSky(boolean isTv) {
        if (isTv) {
            // Two independent draws: the prefix with even odds, then a suffix of 1 to 4.
            return (Math.random() < 0.5 ? "sky" : "sky_winter") + (int) (Math.random() * 4 + 1);
        }
        // Math.random() is below 1, so the index stays 0 to 5 and all six names are equally
        // likely.
        return new String[]{"sky", "sky4", "sky_winter1", "sky_winter2", "sky_winter3", "sky_winter4"}[(int) (Math.random() * 6)];
    }
}
