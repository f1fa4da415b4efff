package platforms.Android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossAppPreferencesTest {

    @Test
    public void typedValuesRoundTripThroughTheProvider() {
        CrossAppPreferences prefs = new CrossAppPreferences(RuntimeEnvironment.getApplication());
        assertNull(prefs.getString("name"));
        assertEquals(7, prefs.getInt("count", 7));
        prefs.putString("name", "farm");
        prefs.putInt("count", 3);
        prefs.putLong("when", 1234567890123L);
        assertEquals("farm", prefs.getString("name"));
        assertEquals(3, prefs.getInt("count", -1));
        assertEquals(1234567890123L, prefs.getLong("when"));
    }
}
