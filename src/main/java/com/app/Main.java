/*
 * Runs the whole game on one libGDX stage. create sets up the stage, reads the car data, sounds
 * and scenery, then shows the main screen. Each showScreen call empties screenGroup and rebuilds
 * the scenery, then the labels and buttons of the named screen. render advances the run's physics
 * only while the screen is "run", then acts and draws the stage. Ad, score and leaderboard
 * requests go through the platform interface, whose callbacks come back through
 * Gdx.app.postRunnable while the loading overlay blocks touches. A run is reset by startRun,
 * stepped by updateRun and stopped by wreck, then goes on through repairHero or ends through
 * endRun.
 */
package com.app;

import com.app.fonts.FontManager;
import com.app.garage.GarageCar;
import com.app.storage.PreferenceManager;
import com.app.utils.GameDialog;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * The game: a main screen, a garage of cars bought with coins, runs in which the hero car drives
 * over the ground until its wheels give up, and the score at the end. Every screen is rebuilt by
 * showScreen; dialogs and the loading overlay sit above it on the same stage.
 */
public class Main extends ApplicationAdapter {

    /**
     * Virtual size of the FitViewport; every position and size in this class is in these units.
     */
    static final float WIDTH = 1280, HEIGHT = 720;
    /**
     * Damage at which the hero is wrecked.
     */
    static final float WRECK_DAMAGE = 100;

    /**
     * Every exception that Main catches is passed to platform.handledException rather than
     * rethrown.
     */
    final InterfaceListener platform;
    /**
     * When true, showScreen and browse give the keyboard focus to a button so the screen works by
     * D-pad; it is also passed to the scenery picks and the crash dialog.
     */
    final boolean tv;

    Stage stage;
    AssetManager assetManager;
    FontManager fontManager;
    Preferences settings;

    /**
     * Rebuilt by loadCars each time the garage opens; selectedCarIndex indexes this array, and
     * selectedCar is the car a run drives.
     */
    Array<GarageCar> garageCars = new Array<>();
    int selectedCarIndex;
    GarageCar selectedCar;
    /**
     * Set only by buildGarage, so outside the garage they still point at actors from the last
     * garage screen.
     */
    TextButton backButton, garageButton;

    /**
     * After the first showScreen this is one of "main", "garage", "run" or "gameover"; render,
     * repairHero, endRun and KeyListener compare against it.
     */
    String screen = "";
    private final Group screenGroup = new Group();
    /**
     * Non-null only while the overlay is shown, which also makes KeyListener ignore keys and makes
     * a second showLoading do nothing.
     */
    private Group loading;
    /**
     * Null on screens that lack them, so updateCoinsLabel and placeHero check before writing.
     */
    private Label coinsLabel, scoreLabel;
    /**
     * The buttons of the current screen that the D-pad moves between.
     */
    private final Array<Button> focusables = new Array<>();
    /**
     * Kept within [0, focusables.size) by focus().
     */
    private int focusIndex;
    /**
     * The keys whose press Main took: their release is Main's too, not a dialog's that the press opened.
     */
    private final IntSet keysTaken = new IntSet();

    /**
     * Stays null if the file fails to load; applySoundSettings and dispose check for that.
     */
    Music music;
    private Sound crashSound, coinSound;
    boolean musicOn, sfxOn;

    /**
     * Texture names without the ".png" suffix, chosen once per launch by pickScenery.
     */
    private String sky, background, ground;
    /**
     * One image per 32-unit ground column; groundPhase is a random offset into the terrain waves
     * so each launch gets a different landscape.
     */
    private final Array<Image> groundColumns = new Array<>();
    private float groundPhase;

    // The run
    float heroX, heroSpeed, damage;
    /**
     * gas and brake come from the touch pedals or the D-pad; wrecked freezes updateRun until
     * repairHero; runOver makes endRun and repairHero ignore later calls for this run.
     */
    boolean gas, brake, wrecked, runOver;
    /**
     * Best distance reached in the run in units of 50, so backing up never lowers it.
     */
    int score;
    private Group hero;

    public Main(InterfaceListener platform, boolean tv) {
        this.platform = platform;
        this.tv = tv;
    }

    @Override
    public void create() {
        // If any step fails, the error is reported and onGameLoadCompleted is not called.
        try {
            // Catching Back keeps the system from handling it, so KeyListener can use it to leave
            // the garage or the run.
            Gdx.input.setCatchKey(Input.Keys.BACK, true);
            assetManager = new AssetManager();
            fontManager = new FontManager();
            stage = new Stage(new FitViewport(WIDTH, HEIGHT));
            // screenGroup is added first, so the loading overlay and dialogs added to the stage
            // later draw above the screen.
            stage.addActor(screenGroup);
            // A capture listener on the stage sees key events before the focused actor does, which
            // lets Main take its keys ahead of a dialog.
            stage.addCaptureListener(new KeyListener());
            Gdx.input.setInputProcessor(stage);
            settings = Gdx.app.getPreferences("MONSTER_TRUCK_PREFS");
            // A fresh install starts with a stored balance of 0.
            if (PreferenceManager.getCoinBalance() < 0) PreferenceManager.addCoins(0);
            // Order matters: loadCars sets selectedCar and pickScenery sets the texture names, and
            // both are needed by the showScreen call that follows.
            loadCars();
            loadSounds();
            pickScenery();
            showScreen("main");
            platform.onGameLoadCompleted();
        } catch (Exception e) {
            platform.handledException(e);
        }
    }

    /**
     * The cars of the car data file, marked from the stored selection and purchases.
     */
    private void loadCars() {
        JsonReader reader = new JsonReader();
        // The stored selection and purchase list are read before parsing because each car entry is
        // built against them.
        selectedCar = PreferenceManager.loadSelectedCar(reader);
        Array<String> purchased = PreferenceManager.getPurchasedCars();
        garageCars.clear();
        // Iterating the parsed JsonValue walks its children, so each top-level entry of cars.json
        // becomes one GarageCar.
        for (JsonValue value : reader.parse(Gdx.files.internal("cars.json"))) {
            garageCars.add(GarageCar.fromJson(value, selectedCar, purchased));
        }
    }

    private void loadSounds() {
        // Music and effects load in separate try blocks, so a failure in one still leaves the
        // other usable; a sound that fails stays null.
        try {
            music = Gdx.audio.newMusic(Gdx.files.internal("sounds/music.wav"));
            music.setLooping(true);
        } catch (Exception e) {
            platform.handledException(e);
        }
        try {
            crashSound = Gdx.audio.newSound(Gdx.files.internal("sounds/crash.wav"));
            coinSound = Gdx.audio.newSound(Gdx.files.internal("sounds/coin.wav"));
        } catch (Exception e) {
            platform.handledException(e);
        }
        // Both default to true, so a first launch has music and effects on.
        applySoundSettings(settings.getBoolean("music", true), settings.getBoolean("sfx", true));
    }

    void applySoundSettings(boolean musicOn, boolean sfxOn) {
        this.musicOn = musicOn;
        this.sfxOn = sfxOn;
        // The flags are stored even without music, so the effects setting still applies when the
        // music file failed.
        if (music == null) return;
        if (musicOn) music.play();
        else music.pause();
    }

    private void playSound(Sound sound) {
        if (sfxOn && sound != null) sound.play();
    }

    private void pickScenery() {
        sky = MainGameConfig.pickSky(tv);
        background = MainGameConfig.pickBackground(tv, sky);
        ground = MainGameConfig.pickGround(sky);
        groundPhase = MathUtils.random(0f, MathUtils.PI2);
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) stage.getViewport().update(width, height, true);
    }

    @Override
    public void render() {
        try {
            // Capping delta at 0.05 s keeps a long stall from becoming one huge physics step; a
            // 0.5 s frame advances the run as if 0.05 s had passed.
            float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.05f);
            // The run is stepped before the stage acts, so the hero's new position is drawn in the
            // same frame.
            if ("run".equals(screen)) updateRun(delta);
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            stage.act(delta);
            stage.draw();
        } catch (Exception e) {
            platform.handledException(e);
        }
    }

    @Override
    public void dispose() {
        if (stage != null) stage.dispose();
        if (assetManager != null) assetManager.dispose();
        if (fontManager != null) fontManager.disposeFont();
        if (music != null) music.dispose();
        if (crashSound != null) crashSound.dispose();
        if (coinSound != null) coinSound.dispose();
    }

    /**
     * Called by the platform when the app comes back to the foreground.
     */
    public void onAppResumed() {
        // Starts the music again if it is on, and rereads the stored coin balance into the label
        // if the screen shows one.
        applySoundSettings(musicOn, sfxOn);
        updateCoinsLabel();
    }

    // ---------------------------------------------------------------- screens

    public void showScreen(String name) {
        screen = name;
        // Clearing the children and the focus list first leaves only the buttons added by this
        // screen's builder as focus targets; the labels are nulled so stale ones are never
        // updated.
        screenGroup.clearChildren();
        focusables.clear();
        focusIndex = 0;
        coinsLabel = null;
        scoreLabel = null;
        // Scenery goes in first so it sits behind every actor the builders add.
        addScenery();
        switch (name) {
            case "garage":
                buildGarage();
                break;
            case "run":
                buildRun();
                break;
            case "gameover":
                buildGameOver();
                break;
            default:
                // Any unknown name falls back to the main screen and is stored as "main".
                screen = "main";
                buildMain();
        }
        if (tv) focus(0);
    }

    private void addScenery() {
        Image skyImage = new Image(Lib.getTexture(assetManager, sky + ".png"));
        skyImage.setSize(WIDTH, HEIGHT);
        screenGroup.addActor(skyImage);
        Image backgroundImage = new Image(Lib.getTexture(assetManager, background + ".png"));
        backgroundImage.setBounds(0, 140, WIDTH, 360);
        screenGroup.addActor(backgroundImage);
        groundColumns.clear();
        // WIDTH / 32 + 1 is 41 and the loop is inclusive, giving 42 columns (1344 units), enough
        // to cover the screen after a shift of up to 32.
        for (int i = 0; i <= WIDTH / 32 + 1; i++) {
            Image column = new Image(Lib.getTexture(assetManager, ground + ".png"));
            groundColumns.add(column);
            screenGroup.addActor(column);
        }
        placeGround(0);
    }

    /**
     * Lays the ground columns out for a view whose left edge is at worldX.
     */
    private void placeGround(float worldX) {
        // Columns stay on a 32-unit world grid: for worldX 100 the shift is 4, so columns start at
        // -4, 28, 60, and each is as tall as the ground at its centre x + 16.
        float shift = worldX % 32;
        for (int i = 0; i < groundColumns.size; i++) {
            float x = i * 32 - shift;
            groundColumns.get(i).setBounds(x, 0, 32, groundY(worldX + x + 16));
        }
    }

    float groundY(float x) {
        // Base height 150 plus two waves of amplitude 50 and 30, so the ground stays between 70
        // and 230.
        return 150 + 50 * MathUtils.sin(x * 0.004f + groundPhase) + 30 * MathUtils.sin(x * 0.011f + 2 * groundPhase);
    }

    float groundSlope(float x) {
        // The derivative of groundY: 50 * 0.004 = 0.2 and 30 * 0.011 = 0.33.
        return 0.2f * MathUtils.cos(x * 0.004f + groundPhase) + 0.33f * MathUtils.cos(x * 0.011f + 2 * groundPhase);
    }

    float groundCurvature(float x) {
        // The second derivative of groundY: 0.2 * 0.004 = 0.0008 and 0.33 * 0.011 = 0.00363;
        // updateRun uses it for bump jolts.
        return -0.0008f * MathUtils.sin(x * 0.004f + groundPhase) - 0.00363f * MathUtils.sin(x * 0.011f + 2 * groundPhase);
    }

    private void buildMain() {
        addLabel("MONSTER TRUCK", 3f, Color.ORANGE, WIDTH / 2, HEIGHT - 70);
        coinsLabel = addLabel("", 2f, Color.GOLD, WIDTH - 180, HEIGHT - 40);
        updateCoinsLabel();
        Group car = buildCarGroup(selectedCar);
        // WIDTH / 2 is 640, a multiple of 32, so sampling at 656 matches the height of the ground
        // column drawn under the car.
        car.setPosition(WIDTH / 2, groundY(WIDTH / 2 + 16));
        screenGroup.addActor(car);
        addButton("PLAY", WIDTH / 2 - 420, HEIGHT - 250, () -> startRun());
        addButton("GARAGE", WIDTH / 2 - 200, HEIGHT - 250, this::openGarage);
        addButton("SOUND", WIDTH / 2 + 20, HEIGHT - 250, () -> GameDialog.showSoundSettings(platform, settings, tv,
                fontManager, assetManager, stage, this::applySoundSettings));
        // Passes the last run's score, or 0 before any run.
        addButton("LEADERS", WIDTH / 2 + 240, HEIGHT - 250, () -> platform.showLeaders(score));
    }

    /**
     * The garage opens on the selected car, with marks read afresh from the stored purchases.
     */
    private void openGarage() {
        // Reloading replaces every GarageCar and selectedCar with fresh objects from storage.
        loadCars();
        // Falls back to the first car when none is marked selected; if several are, the last one
        // wins.
        selectedCarIndex = 0;
        for (int i = 0; i < garageCars.size; i++) {
            if (garageCars.get(i).isSelected) selectedCarIndex = i;
        }
        showScreen("garage");
    }

    private void buildGarage() {
        // Needs a non-empty garageCars; selectedCarIndex comes from openGarage or browse.
        GarageCar car = garageCars.get(selectedCarIndex);
        addLabel("GARAGE", 3f, Color.ORANGE, WIDTH / 2, HEIGHT - 50);
        coinsLabel = addLabel("", 2f, Color.GOLD, WIDTH - 180, HEIGHT - 40);
        updateCoinsLabel();
        addLabel(car.title, 2.5f, Color.WHITE, WIDTH / 2, HEIGHT - 120);
        addLabel(car.isFree ? "FREE" : car.isOwned ? "OWNED" : "Price: " + car.price + " coins", 2f,
                car.isFree || car.isOwned ? Color.GREEN : Color.GOLD, WIDTH / 2, HEIGHT - 170);
        addLabel("Speed " + car.speed + "   Power " + car.power + "   Grip " + car.grip, 2f, Color.WHITE,
                WIDTH / 2, HEIGHT - 215);
        Group carGroup = buildCarGroup(car);
        carGroup.setPosition(WIDTH / 2, groundY(WIDTH / 2 + 16));
        screenGroup.addActor(carGroup);
        addButton("<", 60, HEIGHT / 2, () -> browse(-1));
        addButton(">", WIDTH - 160, HEIGHT / 2, () -> browse(1));
        // These three buttons get their own listener classes instead of an onClick, but addButton
        // still adds them to the focus list.
        garageButton = addButton(car.isFree || car.isOwned ? "SELECT" : "BUY", WIDTH / 2 - 110, HEIGHT - 330, null);
        garageButton.addListener(new GarageButtonListener());
        TextButton coinsButton = addButton("+ COINS", WIDTH - 260, HEIGHT - 120, null);
        coinsButton.addListener(new CoinsButtonListener());
        backButton = addButton("BACK", 40, HEIGHT - 120, null);
        backButton.addListener(new BackButtonListener());
    }

    /**
     * Coins button: watch an ad for bonus coins.
     * Shows a no-internet dialog when offline, otherwise a dialog for the ad result.
     */
    private class CoinsButtonListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Passed to every dialog below as its closing action, fading the back button in.
            final Runnable showBackBtn = () -> showActor(backButton, 0.3f);
            if (!platform.isInternetAvailable()) {
                GameDialog.showNoInternet(fontManager, assetManager, stage, showBackBtn);
                return;
            }
            // The overlay blocks touches until the ad callback runs; the finally block below
            // removes it on every branch.
            showLoading();
            // The result may arrive off the render thread, so it is posted back before any stage
            // or dialog work.
            platform.watchAdsCoins(result -> Gdx.app.postRunnable(() -> {
                try {
                    if (result == -4) {
                        // Ads still loading
                        GameDialog.showInfoDialog(fontManager, assetManager, stage,
                                "Ads are loading...", "Please wait a bit and try again in a minute!", false, showBackBtn);
                    } else if (result == -2 || result == -1) {
                        // No ad available
                        GameDialog.showNoAdsAvailable(fontManager, assetManager, stage, showBackBtn);
                    } else if (result == -3) {
                        // Ad not watched to the end
                        GameDialog.showAdNotWatched(fontManager, assetManager, stage, showBackBtn);
                    } else if (result >= 0) {
                        // Watched completely: add coins to balance
                        PreferenceManager.addCoins(result);
                        // Coins are stored first; the label is refreshed in a later runnable and
                        // the dialog in one after that, each with its own error reporting.
                        Gdx.app.postRunnable(() -> {
                            try {
                                updateCoinsLabel();
                                Gdx.app.postRunnable(() -> {
                                    try {
                                        GameDialog.showCoinsEarned(fontManager, assetManager, stage, result, showBackBtn);
                                    } catch (Exception e) {
                                        platform.handledException(e);
                                    }
                                });
                            } catch (Exception e) {
                                platform.handledException(e);
                            }
                        });
                    }
                } catch (Exception e) {
                    platform.handledException(e);
                } finally {
                    // Runs for every result, including negative codes not matched above, which
                    // show no dialog.
                    hideLoading();
                }
            }));
        }
    }

    private class GarageButtonListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                GarageCar car = garageCars.get(selectedCarIndex);
                if (car.isFree || car.isOwned) {
                    // Already unlocked (free or purchased): select it and return to main
                    selectedCar = car;
                    PreferenceManager.saveSelectedCar(selectedCar);
                    GameDialog.showCarSelected(fontManager, assetManager, stage, car.title, () -> {
                        try {
                            showScreen("main");
                        } catch (Exception e) {
                            platform.handledException(e);
                        }
                    });
                } else {
                    int bal = PreferenceManager.getCoinBalance();
                    // For a price of 500 and a balance of 320, the dialog below is told 180 coins
                    // are missing.
                    if (bal >= car.price) {
                        // Purchase: mark owned, select it, deduct coins
                        PreferenceManager.addPurchasedCar(car.carName);
                        selectedCar = car;
                        PreferenceManager.saveSelectedCar(selectedCar);
                        PreferenceManager.addCoins(-car.price);
                        Runnable onBack = () -> showScreen("main");
                        GameDialog.showPurchaseSuccess(fontManager, assetManager, stage, car.title, onBack);
                    } else {
                        // Not enough coins: show the missing amount
                        Runnable onBack = () -> showActor(garageButton, 0.4f);
                        GameDialog.showNotEnoughCoins(fontManager, assetManager, stage, car.price - bal, onBack);
                    }
                }
            } catch (Exception e) {
                platform.handledException(e);
                // Any failure in the garage flow falls back to the main screen.
                showScreen("main");
            }
        }
    }

    private class BackButtonListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Show an interstitial ad, then return to the main screen
            showLoading();
            // An interstitial is requested here without an internet check; the main screen returns
            // only once its listener runs.
            platform.admobInterstitial(false, () -> Gdx.app.postRunnable(() -> {
                try {
                    // The screen is rebuilt before the overlay is removed, both on the render
                    // thread.
                    showScreen("main");
                    hideLoading();
                } catch (Exception e) {
                    platform.handledException(e);
                }
            }));
        }
    }

    private void browse(int step) {
        // Adding the size keeps the sum non-negative before the modulo: index 0, step -1, 5 cars
        // gives 4.
        selectedCarIndex = (selectedCarIndex + step + garageCars.size) % garageCars.size;
        showScreen("garage");
        // The arrows are the first two buttons buildGarage adds, so focus stays on the arrow just
        // used.
        if (tv) focus(step < 0 ? 0 : 1);
    }

    /**
     * The car drawn from its GarageCar measures: the body over its wheels, with the car's marks.
     * The group's origin is where the car touches the ground.
     */
    private Group buildCarGroup(GarageCar car) {
        Group group = new Group();
        int wheelCount = car.getWheelCount();
        // Wheels spread evenly from firstWheel to -firstWheel; with an offset of -30 and 3 wheels
        // their centres are -60, 0 and 60, and -20 centres each 40-wide image.
        float firstWheel = car.getWheelOffset() * 2;
        for (int i = 0; i < wheelCount; i++) {
            Image wheel = new Image(Lib.getTexture(assetManager, "wheel.png"));
            wheel.setSize(40, 40);
            wheel.setPosition(firstWheel + i * (-2 * firstWheel) / (wheelCount - 1) - 20, 0);
            group.addActor(wheel);
        }
        Image body = new Image(Lib.getTexture(assetManager, "cars/" + car.carName + ".png"));
        // With a negative offsetX the body is centred on the origin: offsetX -40 gives x -80 and
        // width 160.
        body.setBounds(car.getOffsetX() * 2, car.getChassisHeight() + car.getOffsetY() + 20,
                -car.getOffsetX() * 4, car.getChassisHeight() * 0.8f);
        // Index 0 is drawn first, so the wheels draw over the body.
        group.addActorAt(0, body);
        car.selectedActor = addMark(group, body, "markSelected.png", car.isSelected);
        // The owned mark yields to the selected mark and never shows on a free car.
        car.ownedActor = addMark(group, body, "markOwned.png", car.isOwned && !car.isSelected && !car.isFree);
        car.lockedActor = addMark(group, body, "markLocked.png", !car.isFree && !car.isOwned);
        // The car keeps its group and mark actors so they can be reached from the GarageCar.
        car.group = group;
        return group;
    }

    private Act addMark(Group group, Image body, String texture, boolean visible) {
        Act mark = new Act(Lib.getTexture(assetManager, texture));
        // Each mark sits 24 units inside the body's top-right corner.
        mark.setPosition(body.getRight() - 24, body.getTop() - 24);
        mark.setVisible(visible);
        group.addActor(mark);
        return mark;
    }

    private Label addLabel(String text, float scale, Color color, float centerX, float centerY) {
        Label label = new Label(text, new Label.LabelStyle(fontManager.getFont(), color));
        label.setFontScale(scale);
        // pack sizes the label to its scaled text, which the centring below needs.
        label.pack();
        label.setPosition(centerX - label.getWidth() / 2, centerY - label.getHeight() / 2);
        screenGroup.addActor(label);
        return label;
    }

    private TextButton addButton(String text, float x, float y, Runnable onClick) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = fontManager.getFont();
        style.fontColor = Color.WHITE;
        style.up = new TextureRegionDrawable(Lib.getTexture(assetManager, "btnUp.png"));
        // Focused shares the pressed texture, so the D-pad focus shows as a pressed button.
        style.down = style.focused = new TextureRegionDrawable(Lib.getTexture(assetManager, "btnDown.png"));
        TextButton button = new TextButton(text, style);
        button.getLabel().setFontScale(2f);
        // Width is 22 per character plus 40, at least 100: "PLAY" gives 128 and "<" gives 100.
        button.setBounds(x, y, Math.max(100, text.length() * 22 + 40), 70);
        if (onClick != null) {
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    try {
                        // Errors from the action are reported instead of escaping into the stage's
                        // event handling.
                        onClick.run();
                    } catch (Exception e) {
                        platform.handledException(e);
                    }
                }
            });
        }
        screenGroup.addActor(button);
        // Every button becomes a D-pad target in the order it was created.
        focusables.add(button);
        return button;
    }

    public void updateCoinsLabel() {
        if (coinsLabel != null) coinsLabel.setText("Coins: " + PreferenceManager.getCoinBalance());
    }

    /**
     * Fades the actor in over the given seconds.
     */
    public void showActor(Actor actor, float seconds) {
        if (actor == null) return;
        actor.setVisible(true);
        // Alpha goes to 0 first so the fade starts from invisible.
        actor.getColor().a = 0;
        actor.addAction(Actions.fadeIn(seconds));
    }

    /**
     * A dimmed overlay that takes every touch until hideLoading, while an ad is fetched.
     */
    public void showLoading() {
        if (loading != null) return;
        loading = new Group();
        loading.setSize(WIDTH, HEIGHT);
        // Taking touches over the full screen, added after screenGroup, the overlay catches every
        // touch meant for the screen below.
        loading.setTouchable(Touchable.enabled);
        Image mask = new Image(Lib.getTexture(assetManager, "disableMask.png"));
        mask.setSize(WIDTH, HEIGHT);
        mask.getColor().a = 0.6f;
        loading.addActor(mask);
        Label label = new Label("Loading...", new Label.LabelStyle(fontManager.getFont(), Color.WHITE));
        label.setFontScale(3f);
        label.pack();
        label.setPosition((WIDTH - label.getWidth()) / 2, (HEIGHT - label.getHeight()) / 2);
        loading.addActor(label);
        stage.addActor(loading);
    }

    public void hideLoading() {
        if (loading != null) loading.remove();
        loading = null;
    }

    // ---------------------------------------------------------------- the run

    void startRun() {
        // Reset before showScreen because buildRun places the hero and writes the score from these
        // fields.
        heroX = 0;
        heroSpeed = 0;
        damage = 0;
        score = 0;
        gas = brake = wrecked = runOver = false;
        showScreen("run");
    }

    private void buildRun() {
        hero = buildCarGroup(selectedCar);
        screenGroup.addActor(hero);
        scoreLabel = addLabel("", 2f, Color.WHITE, 200, HEIGHT - 40);
        // Touching the right half is the gas, the left half the brake.
        Actor pedals = new Actor();
        pedals.setSize(WIDTH, HEIGHT);
        pedals.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The pedals sit at the origin of screenGroup, so x is in stage units and WIDTH /
                // 2 splits the screen.
                gas = x >= WIDTH / 2;
                brake = !gas;
                // Returning true claims the touch so touchUp is delivered to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Lifting any finger clears both pedals.
                gas = brake = false;
            }
        });
        screenGroup.addActor(pedals);
        placeHero();
    }

    /**
     * One step of the hero's drive. Power pushes the car up to its top speed, grip caps what the
     * tyres pass on, slopes pull it back, and cresting bumps faster than the grip holds wears the
     * wheels until they give up.
     */
    void updateRun(float delta) {
        if (wrecked || runOver) return;
        // For speed 50, grip 20 and power 200: topSpeed 300, traction 100, and gas pushes min(80,
        // 100) = 80.
        float topSpeed = selectedCar.speed * 6f;
        float traction = selectedCar.grip * 5f;
        float push = gas ? Math.min(selectedCar.power * 0.4f, traction) : brake ? -traction : 0;
        float slope = groundSlope(heroX);
        // The slope is a tangent, so this is -600 times the sine of the ground angle: a slope of
        // 0.5 gives about -268.
        float gravity = -600f * slope / (float) Math.sqrt(1 + slope * slope);
        // Drag of 0.3 times the speed opposes motion; speed is clamped to reverse at a third of
        // top speed and forward at top speed.
        heroSpeed = MathUtils.clamp(heroSpeed + (push + gravity - 0.3f * heroSpeed) * delta, -topSpeed / 3, topSpeed);
        // The hero cannot go behind the start; the speed is left as it is there.
        heroX = Math.max(0, heroX + heroSpeed * delta);
        // Speed squared times curvature is the bump's jolt: at speed 300 and curvature 0.002 the
        // jolt is 180, which over traction 100 adds 16 damage per second.
        float jolt = heroSpeed * heroSpeed * Math.abs(groundCurvature(heroX));
        if (jolt > traction) damage += (jolt - traction) * 0.2f * delta;
        // One point per 50 units driven.
        score = Math.max(score, (int) (heroX / 50));
        placeHero();
        // The hero is placed before wrecking so its last position is the one drawn.
        if (damage >= WRECK_DAMAGE) wreck();
    }

    private void placeHero() {
        // The hero stays at 30% of the screen width (384) and the ground scrolls under it.
        float viewX = heroX - WIDTH * 0.3f;
        placeGround(viewX);
        hero.setPosition(WIDTH * 0.3f, groundY(heroX));
        // Tilts the car to the ground's angle at its x.
        hero.setRotation(MathUtils.atan2(groundSlope(heroX), 1) * MathUtils.radiansToDegrees);
        if (scoreLabel != null) {
            scoreLabel.setText("Score: " + score + "   Damage: " + Math.min(100, (int) damage) + "%");
        }
    }

    private void wreck() {
        // Setting wrecked stops updateRun and makes KeyListener pass keys to the crash dialog.
        wrecked = true;
        gas = brake = false;
        heroSpeed = 0;
        playSound(crashSound);
        // The crash dialog offers the rewarded ad through the platform or ends the run; the ad's
        // answer comes back as repairHero or handleFixCarResult.
        GameDialog.showCrash(tv, fontManager, assetManager, stage, platform::showRewardedAdToFixCar, this::endRun);
    }

    /**
     * The ad was watched: the hero is back on its wheels and the run goes on.
     */
    public void repairHero() {
        // Ignores an answer that comes after the run has ended or the screen has changed.
        if (!"run".equals(screen) || runOver) return;
        damage = 0;
        heroSpeed = 0;
        wrecked = false;
        playSound(coinSound);
    }

    /**
     * The car could not be fixed: tells the player why, then ends the run.
     */
    public void handleFixCarResult(int code) {
        // Each branch ends the run through endRun when its dialog closes.
        if (code == -2) {
            GameDialog.showNoAdsAvailable(fontManager, assetManager, stage, this::endRun);
        } else if (code == -3) {
            GameDialog.showInfoDialog(fontManager, assetManager, stage, "Ad Not Fully Watched",
                    "The ad was closed before its end, so the car could not be fixed.", false, this::endRun);
        } else {
            GameDialog.showInfoDialog(fontManager, assetManager, stage, "Repair Failed",
                    "Something went wrong while fixing the car. Please try again later.", false, this::endRun);
        }
    }

    void endRun() {
        // Makes endRun act once per run, whether it comes from Back or from a dialog.
        if (!"run".equals(screen) || runOver) return;
        runOver = true;
        gas = brake = false;
        // The score is saved before the game-over interstitial, then the score screen is built on
        // the render thread once the ad finishes.
        platform.saveScore(score);
        platform.admobInterstitial(true, () -> Gdx.app.postRunnable(() -> showScreen("gameover")));
    }

    private void buildGameOver() {
        addLabel("GAME OVER", 3f, Color.ORANGE, WIDTH / 2, HEIGHT - 120);
        addLabel("Score: " + score, 3f, Color.WHITE, WIDTH / 2, HEIGHT - 220);
        // PLAY AGAIN is added first, so on TV the focus starts on it.
        addButton("PLAY AGAIN", WIDTH / 2 - 430, HEIGHT - 360, this::startRun);
        addButton("LEADERS", WIDTH / 2 - 110, HEIGHT - 360, () -> platform.showLeaders(score));
        addButton("MENU", WIDTH / 2 + 170, HEIGHT - 360, () -> showScreen("main"));
    }

    // ---------------------------------------------------------------- keys

    private void focus(int index) {
        if (focusables.isEmpty()) return;
        // Wraps both ways: with 4 buttons, index -1 becomes 3 and 4 becomes 0.
        focusIndex = (index + focusables.size) % focusables.size;
        stage.setKeyboardFocus(focusables.get(focusIndex));
    }

    private static void click(Actor button) {
        for (EventListener listener : button.getListeners()) {
            // Calls clicked directly with a null event, which works because Main's click handlers
            // do not read the event.
            if (listener instanceof ClickListener) ((ClickListener) listener).clicked(null, 0, 0);
        }
    }

    /**
     * D-pad, Enter and Back on Main's screens, heard in the stage's capture phase. Keys aimed at a
     * dialog (which holds the keyboard focus) are left to it.
     */
    private class KeyListener extends InputListener {

        private boolean ours(InputEvent event) {
            Actor target = event.getTarget();
            // Key events target the keyboard focus actor, or the root when none has focus; a
            // dialog's actor matches neither, so its keys pass through.
            return loading == null && !wrecked && (target == stage.getRoot()
                    || target instanceof Button && focusables.contains((Button) target, true));
        }

        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            if (!ours(event)) return false;
            try {
                if ("run".equals(screen)) {
                    // During a run every key that reaches here is taken, including those with no
                    // action.
                    if (keycode == Input.Keys.DPAD_RIGHT) gas = true;
                    else if (keycode == Input.Keys.DPAD_LEFT) brake = true;
                    else if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) endRun();
                    keysTaken.add(keycode);
                    return true;
                }
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    // In the garage Back goes through BackButtonListener and its interstitial; on
                    // the main screen Back does nothing but is still taken.
                    if ("garage".equals(screen)) click(backButton);
                    else if ("gameover".equals(screen)) showScreen("main");
                } else if (keycode == Input.Keys.DPAD_RIGHT || keycode == Input.Keys.DPAD_DOWN) {
                    focus(focusIndex + 1);
                } else if (keycode == Input.Keys.DPAD_LEFT || keycode == Input.Keys.DPAD_UP) {
                    focus(focusIndex - 1);
                } else if (keycode == Input.Keys.ENTER || keycode == Input.Keys.DPAD_CENTER) {
                    // An Enter while the focused button is not the stage's keyboard focus only
                    // refocuses it; the next Enter clicks.
                    if (stage.getKeyboardFocus() == focusables.get(focusIndex)) click(focusables.get(focusIndex));
                    else focus(focusIndex);
                } else {
                    // Other keys are not taken and go on to their target.
                    return false;
                }
                keysTaken.add(keycode);
                return true;
            } catch (Exception e) {
                platform.handledException(e);
                return false;
            }
        }

        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            // Pedals are released even when the press came while a dialog or the overlay held the
            // keys, so a car never stays on the gas.
            if (keycode == Input.Keys.DPAD_RIGHT) gas = false;
            else if (keycode == Input.Keys.DPAD_LEFT) brake = false;
            // Stopping the release keeps a dialog opened by the press from seeing a release
            // without its press.
            if (keysTaken.remove(keycode)) event.stop();
            return false;
        }
    }
}
