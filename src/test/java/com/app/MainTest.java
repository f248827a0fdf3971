package com.app;

import static com.app.GameTestSupport.launch;
import static com.app.GameTestSupport.main;
import static com.app.GameTestSupport.shows;
import static com.app.GameTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.storage.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void loadsTheMainScreenWithAFreshBalance() {
        launch();
        assertEquals("main", main().screen);
        assertEquals(0, PreferenceManager.getCoinBalance());
        assertTrue(shows("Coins: 0"));
        assertEquals("hero", main().selectedCar.carName);
        tap("GARAGE");
        assertEquals("garage", main().screen);
        assertTrue(shows("Monster SUV"));
    }
}
