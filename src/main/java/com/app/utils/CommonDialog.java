/*
 * Builds a modal one-button message dialog on a scene2d stage: a semi-transparent mask filling the
 * stage, with a centered table of heading, wrapped message and button stacked over it. A button
 * click, or the Back, Escape, Enter, Space or D-pad center key, removes the dialog first and then
 * runs onConfirm. A per-frame action keeps the overlay at the stage's visible origin while the
 * stage root moves.
 */
package com.app.utils;

import com.app.Lib;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class CommonDialog {

    /**
     * Top actor holding the mask and the dialog; removing it takes the whole dialog off the stage.
     */
    private final Stack root;

    public CommonDialog(AssetManager assetManager, Stage stage, String title, String message, BitmapFont headingFont, BitmapFont labelFont, Color titleColor, Color labelColor, String buttonText, BitmapFont buttonFont, Runnable onConfirm) {
        Image dim = new Image(Lib.getTexture(assetManager, "disableMask.png"));
        // The touchable mask is hit instead of the actors below it, so they cannot be tapped while
        // the dialog is up.
        dim.setTouchable(Touchable.enabled);
        // At 60% opacity the mask dims the screen behind the dialog.
        dim.getColor().a = 0.6f;

        Table table = new Table();
        table.setBackground(new TextureRegionDrawable(Lib.getTexture(assetManager, "dialogBg.png")));

        table.setTouchable(Touchable.enabled);

        Label.LabelStyle headingStyle = new Label.LabelStyle(headingFont, titleColor);
        Label heading = new Label(title, headingStyle);
        heading.setAlignment(Align.center);
        heading.setFontScale(0.85f);

        Label.LabelStyle labelStyle = new Label.LabelStyle(labelFont, labelColor);
        Label label = new Label(message, labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setFontScale(0.6f);


        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = buttonFont;

        TextButton button = new TextButton(buttonText, buttonStyle);

        button.pad(20, 40, 20, 40);

        // ClickListener for button
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog is removed before onConfirm runs, so a dialog the callback opens is
                // not taken down with this one.
                dismiss();
                if (onConfirm != null) onConfirm.run();
            }
        });

        table.add(heading).padTop(80).padBottom(50).padRight(60).padLeft(60).row();
        // The fixed 700 width gives the wrapped label a line length; without a width, setWrap has
        // nothing to wrap at.
        table.add(label).padRight(30).padLeft(30).width(700).padBottom(80).row();
        table.add(button).padBottom(80).row();

        // pack sizes the table to its content before the container centers it.
        table.pack();

        root = new Stack();
        root.setFillParent(true);
        root.add(dim);
        Container<Table> center = new Container<>(table);
        center.align(Align.center);
        root.add(center);

        stage.addActor(root);
        // Key events go to the focused actor and bubble up to root, so without this focus the key
        // listener below would get nothing.
        stage.setKeyboardFocus(button);

        // Input listener for physical keyboard keys
        root.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE ||
                        keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE ||
                        keycode == Input.Keys.DPAD_CENTER) {
                    try {
                        dismiss();
                        if (onConfirm != null) onConfirm.run();
                        // Returning true marks the key as handled so it does not reach other
                        // listeners.
                        return true;
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return false;
                    }
                }
                return false;
            }
        });

        // Keeps the dialog aligned with the stage when the root is moved
        root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                Actor rootActor = stage.getRoot();
                // Offsets the overlay by the negated root position: a root at (100, -40) puts it
                // at (-100, 40), over the same screen area. Returning false keeps the action
                // running every frame.
                root.setPosition(-rootActor.getX(), -rootActor.getY());
                return false;
            }
        });
    }

    public void dismiss() {
        // root is final and set in the constructor, and removing an actor with no parent does
        // nothing, so repeated calls are harmless.
        if (root != null) root.remove();
    }
}
