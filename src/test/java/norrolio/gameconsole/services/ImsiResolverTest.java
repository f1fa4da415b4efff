/*
 * Checks that ImsiResolver returns the subscriber id from a string resource named simulatedIMSI
 * when the context's resources supply one. The application is wrapped in a ContextWrapper whose
 * Resources map that name to one id and that id to a fixed string.
 */
package norrolio.gameconsole.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImsiResolverTest {
    @Test
    public void aSimulatedSubscriberIdStringResourceIsUsed() {
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // The app defines no simulatedIMSI string; this test's resources answer for one.
        Resources withSimulated = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Only an exact match on name, type "string" and the app's own package yields the
                // id; any other lookup gets 0, which Resources treats as not found.
                return "simulatedIMSI".equals(name) && "string".equals(defType) && app.getPackageName().equals(defPackage)
                        ? 0x7f0fffff : 0;
            }

            @Override
            public String getString(int id) {
                // Any other id falls through to the real resources, so unrelated string lookups
                // still resolve.
                return id == 0x7f0fffff ? "310150123456789" : super.getString(id);
            }
        };
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return withSimulated;
            }
        };
        assertEquals("310150123456789", ImsiResolver.getInstance().getImsi(context));
    }
}
