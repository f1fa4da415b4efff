/*
 * Creates SolonGame and installs a GL proxy that draws nothing. It sets the 800x480 zone and
 * scale, loads ResourceManager's tables, and tests font instance 2. Measuring grows with the text.
 * Wrapped height counts lines at a given width. Drawing adds quads to GlutilsBatchPainter's static
 * counter.
 */
package platforms.render;

import static org.junit.Assert.*;

import app.math.Viewport;
import game.GameLoop;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platforms.Android.GraphicsContext;
import platforms.Android.SolonGame;
import standin.renderer.GlutilsBatchPainter;

@RunWith(RobolectricTestRunner.class)
public class FontRendererTest {
    @Test
    public void measuresWrapsAndDrawsWithTheTableFonts() {
        Robolectric.buildActivity(SolonGame.class).create();
        // Any GL11 call that returns int answers 0, and the other calls return null.
        GraphicsContext.gl10 = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] {GL11.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        // As GameLoop.layoutScreen does for the 800x480 zone.
        GameLoop.zoneWidth = 800;
        GameLoop.zoneHeight = 480;
        Viewport.initScale();
        ResourceManager.loadTables();
        FontRenderer font = FontRenderer.instances[2];
        int word = font.measureString("Harvest");
        assertTrue(word > font.measureString("Harv"));
        assertEquals(font.getLineHeight(), font.getWrappedHeight("Harvest", 800));
        // The width limit is one and a half words. If "Harvest" measures 60, the limit is 90, and
        // two words need at least 120, so each of the three words wraps onto its own line.
        assertEquals(3 * font.getLineHeight(), font.getWrappedHeight("Harvest Harvest Harvest", word * 3 / 2));
        // The counter is static and cumulative, so the expected value is taken relative to its
        // level before drawing.
        int quads = GlutilsBatchPainter.quads;
        // Width 800 keeps both words on one line. The expected 14 is seven letters twice, so the
        // space adds no quad.
        font.drawWrapped("Harvest Harvest", 0, 0, 800, 1, true);
        assertEquals(quads + 14, GlutilsBatchPainter.quads);    // one glyph quad per letter
    }
}
