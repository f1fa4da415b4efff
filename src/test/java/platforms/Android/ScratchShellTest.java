package platforms.Android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchShellTest {
    @Test public void a() { System.out.println("A " + RuntimeEnvironment.getApplication().getClass()); }
    @Test public void b() { System.out.println("B " + RuntimeEnvironment.getApplication().getClass()); }
}
