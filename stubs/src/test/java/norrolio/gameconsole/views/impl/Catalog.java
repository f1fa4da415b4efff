/*
 * Stand-in for the console app's catalog, playscape.norrolio.gameconsole.com/
 * norrolio.gameconsole.views.impl.Catalog (ACTION_MAIN), opened when the game exits. Only an intent target:
 * stubs.ConsoleApp registers it in the console package; nothing of it runs.
 */
package norrolio.gameconsole.views.impl;

import android.app.Activity;

public final class Catalog extends Activity {
}
