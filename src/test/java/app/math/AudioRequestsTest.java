package app.math;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class AudioRequestsTest {
    /** SolonGame starts ServiceManager's worker with the in-memory service (no console app). */
    @Test
    public void requestsReachTheServiceAndRepliesReachAudio() throws Exception {
        ActivityController<SolonGame> activity = Robolectric.buildActivity(SolonGame.class).setup();
        try {
            Audio.unlock("farm");
            for (int i = 0; i < 250 && responseCode() == 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(1, responseCode());
            assertTrue(Audio.canUnlock("bonus"));
            assertFalse(Audio.isUnlocked("bonus"));
        } finally {
            activity.pause();
        }
    }

    private static int responseCode() {
        return Audio.responseCode;
    }
}
