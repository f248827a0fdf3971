/*
 * Builds a modal overlay on a scene2d Stage for switching music and sound effects on and off. Both
 * flags are read from Preferences at construction, and each change is written back and flushed as
 * soon as it is made. The constructor does all the work: it stacks a dimming mask under a centred
 * dialog, adds the stack to the stage, and wires click handlers. When navigable is true, it also
 * adds focus highlighting and key-driven focus cycling on the root. The musicOn and sfxOn fields
 * are shared by the click, key and close paths, and close reports their final values to the
 * optional SoundSettingsListener.
 */
package com.app.utils;

import com.app.InterfaceListener;
import com.app.Lib;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class SoundSettingsDialog {

    /**
     * Called only from close(), once per call, with the toggle states at that moment; individual
     * toggles do not trigger it.
     */
    public interface SoundSettingsListener {
        void onSettingsChanged(boolean musicOn, boolean sfxOn);
    }

    private final InterfaceListener listener;
    private final SoundSettingsListener settingsListener;

    /**
     * Live toggle states, defaulting to true when the "music" or "sfx" key is absent. They are
     * flipped by both the click listeners and the Enter/Space key path, so the icon drawable and
     * the stored preference must be updated alongside each flip.
     */
    private boolean musicOn;
    private boolean sfxOn;

    private final TextureRegion musicOnRegion;
    private final TextureRegion musicOffRegion;
    private final TextureRegion sfxOnRegion;
    private final TextureRegion sfxOffRegion;

    private final Image musicIcon;
    private final Image sfxIcon;
    private final Table musicTable;
    private final Table sfxTable;
    private final TextButton closeButton;

    /**
     * Package-private root of the whole overlay; close() uses whether it still has a parent to
     * decide if removal is needed.
     */
    final Stack root;

    public SoundSettingsDialog(final InterfaceListener listener, final Preferences prefs, boolean navigable,
                               final AssetManager assetManager, final Stage stage,
                               final BitmapFont titleFont, final BitmapFont mediumFont,
                               SoundSettingsListener settingsListener) {
        musicOn = prefs.getBoolean("music", true);
        sfxOn = prefs.getBoolean("sfx", true);
        this.listener = listener;
        this.settingsListener = settingsListener;

        musicOnRegion = Lib.getTexture(assetManager, "btnMusicOn.png");
        musicOffRegion = Lib.getTexture(assetManager, "btnMusicOff.png");
        sfxOnRegion = Lib.getTexture(assetManager, "btnSfxOn.png");
        sfxOffRegion = Lib.getTexture(assetManager, "btnSfxOff.png");

        final Image disableMask = new Image(Lib.getTexture(assetManager, "disableMask.png"));
        // The mask is touchable so taps landing on it stop there, and its alpha of 0.75 lets the
        // screen behind show through dimmed.
        disableMask.setTouchable(Touchable.enabled);
        disableMask.getColor().a = 0.75f;

        final Table dialog = new Table();
        dialog.setBackground(new TextureRegionDrawable(Lib.getTexture(assetManager, "dialogBg.png")));
        // In scene2d a group with Touchable.disabled is skipped in hit testing, children included,
        // so in navigable mode the icons and button cannot be clicked and input comes only through
        // the key listener on root.
        dialog.setTouchable(navigable ? Touchable.disabled : Touchable.enabled);

        final Label.LabelStyle titleLabelStyle = new Label.LabelStyle(titleFont, Color.WHITE);
        final Label title = new Label("Sounds & Music", titleLabelStyle);
        title.setAlignment(Align.center);

        musicIcon = new Image(musicOn ? musicOnRegion : musicOffRegion);
        musicIcon.setScaling(Scaling.fit);

        musicTable = new Table();
        // Transform with a centred origin is required for the focus listener's setScale(1.2f) to
        // render and to grow the icon about its middle; without transform a Table draws its
        // children unscaled.
        musicTable.setTransform(true);
        musicTable.setOrigin(Align.center);
        musicTable.setTouchable(Touchable.enabled);
        musicTable.add(musicIcon).size(250, 250);
        musicTable.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Flip, swap the icon, then persist and flush immediately, so the stored value
                    // matches what is shown even if close() is never reached.
                    musicOn = !musicOn;
                    musicIcon.setDrawable(new TextureRegionDrawable(musicOn ? musicOnRegion : musicOffRegion));
                    prefs.putBoolean("music", musicOn);
                    prefs.flush();
                } catch (Exception e) {
                    listener.handledException(e);
                }
            }
        });

        sfxIcon = new Image(sfxOn ? sfxOnRegion : sfxOffRegion);
        sfxIcon.setScaling(Scaling.fit);

        sfxTable = new Table();
        sfxTable.setTransform(true);
        sfxTable.setOrigin(Align.center);
        sfxTable.setTouchable(Touchable.enabled);
        sfxTable.add(sfxIcon).size(250, 250);
        sfxTable.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Same sequence as the music toggle, against the "sfx" key and the sfx
                    // regions.
                    sfxOn = !sfxOn;
                    sfxIcon.setDrawable(new TextureRegionDrawable(sfxOn ? sfxOnRegion : sfxOffRegion));
                    prefs.putBoolean("sfx", sfxOn);
                    prefs.flush();
                } catch (Exception e) {
                    listener.handledException(e);
                }
            }
        });

        TextButton.TextButtonStyle closeButtonStyle = new TextButton.TextButtonStyle();
        closeButtonStyle.font = mediumFont;
        closeButtonStyle.fontColor = Color.WHITE;

        closeButton = new TextButton("CLOSE", closeButtonStyle);
        // pad takes top, left, bottom, right, giving 20 above the label and 40 on the other sides.
        // The 0.8 font scale is the resting size that the focus listener restores when focus
        // leaves.
        closeButton.pad(20, 40, 40, 40);
        closeButton.getLabel().setFontScale(0.8f);
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        // Focus feedback exists only in navigable mode: icons grow to 1.2x, and the close label
        // goes to full scale and turns yellow.
        if (navigable) {
            musicTable.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        musicTable.setScale(focused ? 1.2f : 1.0f);
                    } catch (Exception e) {
                        listener.handledException(e);
                    }
                }
            });

            sfxTable.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        sfxTable.setScale(focused ? 1.2f : 1.0f);
                    } catch (Exception e) {
                        listener.handledException(e);
                    }
                }
            });

            closeButton.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    try {
                        closeButton.getLabel().setFontScale(focused ? 1.0f : 0.8f);
                        closeButton.getLabel().setColor(focused ? Color.YELLOW : Color.WHITE);
                    } catch (Exception e) {
                        listener.handledException(e);
                    }
                }
            });
        }

        final Table iconsTable = new Table();
        iconsTable.add(musicTable).padRight(25);
        iconsTable.add(sfxTable).padLeft(25);

        // The 120 side padding on the title row widens the whole dialog. pack() sizes the dialog
        // to its preferred size so the Container can centre it at that size.
        dialog.add(title).padTop(60).padBottom(100).padRight(120).padLeft(120).row();
        dialog.add(iconsTable).padBottom(60).row();
        dialog.add(closeButton).padBottom(50).row();
        dialog.pack();

        root = new Stack();
        // Filling the parent makes the Stack, and so the mask, cover the whole stage.
        root.setFillParent(true);
        // The mask is added first so the Stack draws it beneath the dialog; it is touchable, so it
        // absorbs taps meant for actors underneath.
        root.add(disableMask);

        // Wrapping the dialog in a Container keeps it at its packed size and centred, instead of
        // being stretched to fill like a direct Stack child.
        final Container<Table> dialogContainer = new Container<Table>(dialog);
        dialogContainer.align(Align.center);
        root.add(dialogContainer);
        stage.addActor(root);

        if (navigable) {
            stage.setKeyboardFocus(musicTable);
            stage.setScrollFocus(musicTable);
            // Key events go to the keyboard-focus actor and bubble up through root, since all
            // three focus targets are its descendants. Marking the event stopped, cancelled and
            // handled first keeps listeners above root from reacting to any key, including ones
            // this code then ignores.
            root.addListener(new InputListener() {
                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    // A null event is reported as handled without further work.
                    if (event == null) {
                        return true;
                    }

                    try {
                        event.stop();
                        event.cancel();
                        event.handle();
                        event.setCapture(true);

                        final Actor keyboardFocus = stage.getKeyboardFocus();

                        // Right/Down cycles music, then sfx, then close, then back to music;
                        // Left/Up walks the same ring backwards. Scroll focus follows keyboard
                        // focus each time.
                        if (keycode == Keys.RIGHT || keycode == Keys.DOWN) {
                            if (keyboardFocus == musicTable) {
                                stage.setKeyboardFocus(sfxTable);
                                stage.setScrollFocus(sfxTable);
                                return true;
                            }
                            if (keyboardFocus == sfxTable) {
                                stage.setKeyboardFocus(closeButton);
                                stage.setScrollFocus(closeButton);
                                return true;
                            }
                            if (keyboardFocus == closeButton) {
                                stage.setKeyboardFocus(musicTable);
                                stage.setScrollFocus(musicTable);
                                return true;
                            }
                        } else if (keycode == Keys.LEFT || keycode == Keys.UP) {
                            if (keyboardFocus == musicTable) {
                                stage.setKeyboardFocus(closeButton);
                                stage.setScrollFocus(closeButton);
                                return true;
                            }
                            if (keyboardFocus == sfxTable) {
                                stage.setKeyboardFocus(musicTable);
                                stage.setScrollFocus(musicTable);
                                return true;
                            }
                            if (keyboardFocus == closeButton) {
                                stage.setKeyboardFocus(sfxTable);
                                stage.setScrollFocus(sfxTable);
                                return true;
                            }
                        } else if (keycode == Keys.ENTER || keycode == Keys.CENTER || keycode == Keys.SPACE || keycode == Keys.BUTTON_A) {
                            event.stop();
                            event.cancel();
                            event.setCapture(true);
                            if (keyboardFocus == musicTable) {
                                // Same flip, drawable swap and flush as the music click listener;
                                // a change to one path needs the same change in the other.
                                musicOn = !musicOn;
                                musicIcon.setDrawable(new TextureRegionDrawable(musicOn ? musicOnRegion : musicOffRegion));
                                prefs.putBoolean("music", musicOn);
                                prefs.flush();
                            } else if (keyboardFocus == sfxTable) {
                                sfxOn = !sfxOn;
                                sfxIcon.setDrawable(new TextureRegionDrawable(sfxOn ? sfxOnRegion : sfxOffRegion));
                                prefs.putBoolean("sfx", sfxOn);
                                prefs.flush();
                            } else if (keyboardFocus == closeButton) {
                                close();
                            }
                            return true;
                        } else if (keycode == Keys.BACK || keycode == Keys.ESCAPE || keycode == Keys.BUTTON_B) {
                            close();
                            return true;
                        }
                    } catch (Exception e) {
                        listener.handledException(e);
                    }

                    // Reached for unmatched keys or an exception; the event has already been
                    // stopped above regardless.
                    return false;
                }
            });
        } else {
            // Without navigation no key listener is attached, so this focus only gives the close
            // button keyboard focus.
            stage.setKeyboardFocus(closeButton);
        }

        // Keeps the overlay aligned with the screen while the stage root moves.
        root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                try {
                    final Actor stageRoot = stage.getRoot();
                    // Offsetting by the negated stage-root position keeps the overlay at screen
                    // origin: a root at (30, -10) puts the overlay at (-30, 10).
                    root.setPosition(-stageRoot.getX(), -stageRoot.getY());
                } catch (Exception e) {
                    listener.handledException(e);
                }
                // Returning false means the action never completes, so it runs every frame for as
                // long as root stays on the stage.
                return false;
            }
        });
        // Moves root to the end of the stage's children so it draws above everything and is
        // hit-tested first.
        root.toFront();
    }

    /**
     * Removal happens only while root is attached, but the settings listener is notified on every
     * call with the current values.
     */
    public void close() {
        try {
            if (root != null && root.hasParent()) {
                root.remove();
            }
            if (settingsListener != null) {
                settingsListener.onSettingsChanged(musicOn, sfxOn);
            }
        } catch (Exception e) {
            listener.handledException(e);
        }
    }
}
