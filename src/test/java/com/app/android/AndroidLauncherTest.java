package com.app.android;

import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void startsTheGameInsideTheAppFrame() {
        AndroidLauncher launcher = launch().get();
        assertNotNull(main());
        ViewGroup gameFrame = launcher.findViewById(R.id.app);
        assertEquals(1, gameFrame.getChildCount());
        assertTrue(gameFrame.getChildAt(0) instanceof GLSurfaceView20);
        assertTrue(launcher.findViewById(R.id.admob) instanceof android.widget.RelativeLayout);
        assertTrue(launcher.getApplication() instanceof ApplicationManager);
    }
}
