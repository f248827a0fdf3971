/*
 * Shows a modal prompt with a title, wrapped info text, a confirm button and a cancel button on a
 * scene2d Stage. The constructor builds and attaches it immediately and starts a looping pulse on
 * the confirm button. Choosing an option, by click or, when navigable, by keys, first calls
 * dismiss(), which stops the pulse and detaches the root, and then runs the matching optional
 * Runnable. Exceptions inside handlers and helpers are caught and discarded.
 */
package com.app.utils;

import com.app.Lib;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class TwoButtonDialog {

    /**
     * The buttons are kept as fields so the key listener can compare them with the current
     * keyboard focus, and so dismiss() can stop the confirm pulse.
     */
    private final Stack root;
    private final TextButton confirmButton;
    private final TextButton cancelButton;

    public TwoButtonDialog(boolean navigable, final AssetManager assetManager, final Stage stage,
                           final String titleText, final String infoText,
                           final BitmapFont titleFont, final BitmapFont infoFont,
                           final Color titleColor, final Color infoColor,
                           final String confirmText, final String cancelText,
                           final BitmapFont buttonFont,
                           final Runnable onConfirm, final Runnable onCancel) {

        final Image disableMask = new Image(Lib.getTexture(assetManager, "disableMask.png"));
        // This mask is not touchable itself; at 60% alpha it only dims what lies behind.
        disableMask.setTouchable(Touchable.disabled);
        disableMask.getColor().a = 0.6f;

        final Table dialog = new Table();
        dialog.setBackground(new TextureRegionDrawable(Lib.getTexture(assetManager, "dialogBg.png")));
        // A disabled group is skipped in hit testing along with its children, so in navigable mode
        // both buttons respond only through the key listener.
        dialog.setTouchable(navigable ? Touchable.disabled : Touchable.enabled);

        final Label.LabelStyle titleLabelStyle = new Label.LabelStyle(titleFont, titleColor);
        final Label title = new Label(titleText, titleLabelStyle);
        title.setAlignment(Align.center);
        title.setFontScale(0.8f);

        final Label.LabelStyle infoLabelStyle = new Label.LabelStyle(infoFont, infoColor);
        final Label info = new Label(infoText, infoLabelStyle);
        // Wrapping needs a fixed width, which comes from the width(700) on the info row below.
        info.setWrap(true);
        info.setAlignment(Align.center);
        info.setFontScale(0.55f);

        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = buttonFont;
        buttonStyle.fontColor = Color.WHITE;
        // One style object is shared by both buttons, so any change to it alters both.
        buttonStyle.focusedFontColor = Color.YELLOW;
        buttonStyle.overFontColor = Color.YELLOW;

        confirmButton = new TextButton(confirmText, buttonStyle);
        confirmButton.getLabel().setFontScale(0.8f);
        // The asymmetric padding (confirm 10 below, cancel 10 above) keeps the two buttons close
        // together as a pair.
        confirmButton.pad(20, 40, 10, 40);
        confirmButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // The overlay is detached before the callback runs; a null callback just skips
                    // that step.
                    dismiss();
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                } catch (Exception ignored) {}
            }
        });

        cancelButton = new TextButton(cancelText, buttonStyle);
        cancelButton.getLabel().setColor(Color.GRAY);
        cancelButton.getLabel().setFontScale(0.8f);
        cancelButton.pad(10, 40, 20, 40);
        cancelButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    dismiss();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                } catch (Exception ignored) {}
            }
        });

        // Focused buttons grow to 1.1x and turn yellow; unfocused ones return to 0.8x and to their
        // own resting colour, white for confirm and grey for cancel.
        if (navigable) {
            confirmButton.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        confirmButton.getLabel().setFontScale(focused ? 1.1f : 0.8f);
                        if (focused) {
                            confirmButton.getLabel().setColor(Color.YELLOW);
                        } else {
                            confirmButton.getLabel().setColor(Color.WHITE);
                        }
                    } catch (Exception ignored) {}
                }
            });

            cancelButton.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        cancelButton.getLabel().setFontScale(focused ? 1.1f : 0.8f);
                        if (focused) {
                            cancelButton.getLabel().setColor(Color.YELLOW);
                        } else {
                            cancelButton.getLabel().setColor(Color.GRAY);
                        }
                    } catch (Exception ignored) {}
                }
            });
        } else {
            // Without focus listeners nothing resets this tint, so the confirm label stays yellow
            // for the dialog's lifetime.
            confirmButton.getLabel().setColor(Color.YELLOW);
        }

        dialog.add(title).padTop(60).padBottom(40).row();
        // The 700 width is the wrapping width for the info text, with 60 more on each side.
        dialog.add(info).width(700).padLeft(60).padRight(60).padBottom(40).row();
        dialog.add(confirmButton).padBottom(10).row();
        dialog.add(cancelButton).padBottom(40).row();
        dialog.pack();

        root = new Stack();
        root.setFillParent(true);
        root.add(disableMask);

        final Container<Table> dialogContainer = new Container<Table>(dialog);
        dialogContainer.align(Align.center);
        root.add(dialogContainer);
        stage.addActor(root);
        // The pulse starts whether or not the dialog is navigable.
        startPulse(confirmButton);

        if (navigable) {
            stage.setKeyboardFocus(confirmButton);
            stage.setScrollFocus(confirmButton);
            root.addListener(new InputListener() {
                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    if (event == null) {
                        return true;
                    }

                    try {
                        event.stop();
                        event.cancel();
                        event.handle();
                        event.setCapture(true);

                        final Actor keyboardFocus = stage.getKeyboardFocus();

                        // Only two stops with no wrap-around: Right/Down at cancel, or Left/Up at
                        // confirm, falls through to return false. Unlike the initial setup, scroll
                        // focus is not moved here.
                        if (keycode == Keys.RIGHT || keycode == Keys.DOWN) {
                            if (keyboardFocus == confirmButton) {
                                stage.setKeyboardFocus(cancelButton);
                                return true;
                            }
                        } else if (keycode == Keys.LEFT || keycode == Keys.UP) {
                            if (keyboardFocus == cancelButton) {
                                stage.setKeyboardFocus(confirmButton);
                                return true;
                            }
                        } else if (keycode == Keys.ENTER || keycode == Keys.CENTER || keycode == Keys.SPACE || keycode == Keys.BUTTON_A) {
                            // Dismissal happens before the focus check. When confirm has focus but
                            // onConfirm is null, control falls to the default block below, which
                            // also does nothing and returns true.
                            dismiss();
                            event.stop();
                            event.cancel();
                            event.setCapture(true);
                            if (keyboardFocus == confirmButton) {
                                if (onConfirm != null) {
                                    onConfirm.run();
                                    return true;
                                }
                            } else if (keyboardFocus == cancelButton) {
                                if (onCancel != null) {
                                    onCancel.run();
                                }
                                return true;
                            }

                            // Without a focused button, confirm is the default action.
                            if (onConfirm != null) {
                                onConfirm.run();
                            }
                            return true;
                        } else if (keycode == Keys.BACK || keycode == Keys.ESCAPE || keycode == Keys.BUTTON_B) {
                            // Back, Escape and gamepad B act as cancel no matter which button has
                            // focus.
                            dismiss();
                            if (onCancel != null) {
                                onCancel.run();
                            }
                            return true;
                        }
                    } catch (Exception ignored) {}

                    // Reached for unmatched keys, for arrows at the end of the two-button range,
                    // or after an exception.
                    return false;
                }
            });
        }

        // Keeps the overlay aligned with the screen while the stage root moves.
        root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                try {
                    final Actor stageRoot = stage.getRoot();
                    // Negates the stage-root offset so the overlay stays on screen: a root at
                    // (-50, 0) places the overlay at (50, 0).
                    root.setPosition(-stageRoot.getX(), -stageRoot.getY());
                } catch (Exception ignored) {}
                // Returning false keeps this action running every frame while root is attached.
                return false;
            }
        });
    }

    /**
     * Clearing actions first means repeated calls replace the loop instead of stacking it.
     * Transform with a centred origin makes the scale visible and symmetric. Each cycle goes from
     * 1.0 to 1.06 in 0.25s and back in 0.25s, so it repeats every half second.
     */
    private void startPulse(Button button) {
        try {
            button.clearActions();
            button.setTransform(true);
            button.setOrigin(Align.center);
            button.addAction(
                    Actions.forever(Actions.sequence(
                            Actions.scaleTo(1.06f, 1.06f, 0.25f, Interpolation.sine),
                            Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.sine)
                    ))
            );
        } catch (Exception ignored) {}
    }

    /**
     * Clears every action on the button, not only the pulse, and resets the scale so it isn't
     * frozen mid-cycle, for example at 1.03.
     */
    private void stopPulse(Button button) {
        try {
            button.clearActions();
            button.setScale(1.0f);
        } catch (Exception ignored) {}
    }

    /**
     * Acts only while root is attached, so repeated calls after the first do nothing; callers
     * still run their own callbacks afterwards.
     */
    public void dismiss() {
        try {
            if (root != null && root.hasParent()) {
                stopPulse(confirmButton);
                root.remove();
            }
        } catch (Exception ignored) {}
    }
}
