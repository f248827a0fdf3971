package com.app;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The actor of a garage mark (selected, owned or locked) drawn over a car.
 */
public class Act extends Image {

    /**
     * The region is the mark's texture; Main places and shows it.
     */
    public Act(TextureRegion region) {
        super(region);
    }
}
