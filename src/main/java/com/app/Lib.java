package com.app;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Texture access shared by Main and the dialogs.
 */
public final class Lib {

    /**
     * Loads the texture at once on first use; later calls reuse the loaded one.
     */
    public static TextureRegion getTexture(AssetManager assetManager, String name) {
        if (!assetManager.isLoaded(name, Texture.class)) {
            assetManager.load(name, Texture.class);
            // Blocks until this one texture is loaded, so the get below finds it.
            assetManager.finishLoadingAsset(name);
        }
        // A new region each call, over the one shared texture.
        return new TextureRegion(assetManager.get(name, Texture.class));
    }
}
