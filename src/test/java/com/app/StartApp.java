package com.app;

import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.main;
import static com.app.GameTestSupport.run;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command: AndroidLauncher under Robolectric with the real Main on the GPU
 * stand-in, for start.seconds of looper time (10 by default), with the app's log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        launch();
        // Long.getLong reads the system property, e.g. -Dstart.seconds=30. A missing or unparsable
        // value gives 10.
        run(Duration.ofSeconds(Long.getLong("start.seconds", 10)));
        System.out.println("StartApp: screen '" + main().screen + "', " + Gdx.graphics.getFrameId() + " frames drawn");
    }
}
