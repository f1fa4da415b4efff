/*
 * Stand-in for the console app's game page, playscape.norrolio.gameconsole.com/
 * norrolio.gameconsole.activities.GamePageActivity (action
 * norrolio.gameconsole.services.SocialServiceFactory.SHOW_GAME_PAGE_ACTION). Only an intent target:
 * stubs.ConsoleApp registers it in the console package; nothing of it runs.
 */
package norrolio.gameconsole.activities;

import android.app.Activity;

public final class GamePageActivity extends Activity {
}
