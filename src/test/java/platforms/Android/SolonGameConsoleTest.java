package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import java.util.Hashtable;
import java.util.List;

import norrolio.gameconsole.services.SocialServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ConsoleApp;

@RunWith(RobolectricTestRunner.class)
public class SolonGameConsoleTest {
    @Test
    public void bindsTheConsoleServiceSavesValuesAndReturnsToTheCatalogOnExit() throws Exception {
        ConsoleApp console = ConsoleApp.install(14);
        console.service.flags.add("friend");
        ActivityController<SolonGame> controller = Robolectric.buildActivity(SolonGame.class).setup();
        SolonGame game = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            SocialServiceApi api = game.socialService;
            api.setFloat("score", 2.5f);
            assertEquals(2.5f, api.getFloat("score"), 0f);
            assertEquals(2.5f, console.service.floats.get("score"), 0f);
            assertTrue(api.hasFlag("friend"));
            assertFalse(api.hasFlag("stranger"));
            api.track("achievement");
            assertTrue(api.isEnabled("achievement"));

            Hashtable<String, Integer> values = new Hashtable<>();
            values.put("coins", 1440);
            game.saveValues(values, false);
            List<ContentValues> rows = console.provider.rows.get("cloud/" + game.getPackageName());
            assertEquals("coins", rows.get(0).getAsString("name"));
            assertEquals(0.5f, rows.get(0).getAsFloat("value"), 0f);

            game.exitGame();
            assertTrue(console.service.tracked.isEmpty());
            Intent catalog = shadowOf(game).getNextStartedActivity();
            assertEquals(ConsoleApp.CATALOG, catalog.getComponent());
            assertEquals("launchEvent_exitGame",
                    catalog.getStringExtra("norrolio.gameconsole.services.SocialServiceFactory.LAUNCH_EVENT_KEY"));
        } finally {
            // Ends the activity as a device would, so the process-wide bind and services are released.
            controller.pause();
        }
    }
}
