package platforms.Android.tools;

import static org.junit.Assert.assertSame;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class ExpiringMapTest {
	@Test
	public void aMeshPutAgainUnderItsKeyIsCountedOnce() {
		ExpiringMap cache = new ExpiringMap(new CountEvictionPolicy());
		ShapeMesh last = null;
		// The policy evicts from 50 counted meshes on; one key filled 50 times holds one mesh.
		for (int i = 0; i < 50; i++)
			cache.put(1, last = new ShapeMesh(GL10.GL_LINE_LOOP));
		// If every put were counted, the fiftieth would reach the eviction limit and this get
		// could miss.
		assertSame(last, cache.get(1));
	}
}
