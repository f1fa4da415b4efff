/*
 * Runs SolonGame against the console stub along two paths. With console version 14, saveValues
 * stores values in the game's social service, and exitGame starts the console catalog with the
 * exitGame launch event. With version 7 and no bootstrap provider answering, the game still starts
 * and builds its GameView. Each test pauses the controller in finally so the console binding is
 * released for later tests.
 */
package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.math.Viewport;
import norrolio.gameconsole.services.contentprovider.ConsoleProvider;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.ConsoleApp;

@RunWith(RobolectricTestRunner.class)
public class SolonGameConsoleTest {
    @Test
    public void savesValuesToTheConsoleAndReturnsToTheCatalogOnExit() throws Exception {
        ConsoleApp.install(14);
        ActivityController<SolonGame> controller = Robolectric.buildActivity(SolonGame.class).setup();
        SolonGame game = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Hashtable<String, Integer> values = new Hashtable<>();
            values.put("coins", 1440);
            game.saveValues(values, false);
            // 1440 reads back as 0.5f, so the service holds a scaled value rather than the raw
            // count.
            assertEquals(0.5f, game.socialService.getFloat("coins"), 0f);

            game.exitGame();
            Intent catalog = shadowOf(game).getNextStartedActivity();
            assertEquals(ConsoleApp.CATALOG, catalog.getComponent());
            assertEquals("launchEvent_exitGame",
                    catalog.getStringExtra("norrolio.gameconsole.services.SocialServiceFactory.LAUNCH_EVENT_KEY"));
        } finally {
            // Ends the activity as a device would, so the process-wide bind and services are released.
            controller.pause();
        }
    }

    @Test
    public void startsTheGameWhenTheConsoleIsTooOldForTheBootstrap() {
        // Viewport.pendingY is static and is changed below, so its earlier value is kept here and
        // restored in finally.
        int earlier = Viewport.pendingY;
        // As a start with a console of version 8 or later left it; the console now is version 7, which
        // has no bootstrap provider.
        Viewport.pendingY = 1440 * 2;
        ConsoleApp.install(7);
        // Registering null under the bootstrap authority leaves no provider to answer, as on a
        // version 7 console.
        ShadowContentResolver.registerProviderInternal(ConsoleProvider.BOOTSTRAP, null);
        ActivityController<SolonGame> controller = Robolectric.buildActivity(SolonGame.class).setup();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // A non-null gameView shows the game started instead of waiting for a bootstrap that
            // cannot come.
            assertNotNull(controller.get().gameView);
        } finally {
            controller.pause();
            Viewport.pendingY = earlier;
        }
    }
}
