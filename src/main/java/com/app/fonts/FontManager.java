/*
 * Loads one bitmap font from the internal fonts folder with linear texture filtering and frees it
 * on request; after disposeFont, getFont returns null.
 */
package com.app.fonts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class FontManager {

    private BitmapFont font;

    public FontManager() {
        font = new BitmapFont(Gdx.files.internal("fonts/zen.fnt"));
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public void disposeFont() {
        try {
            if (font != null)
                font.dispose();
            font = null;
        } catch (Exception ignored) {
        }
    }

    public BitmapFont getFont() {
        return font;
    }
}
