/*
 * Collects 2D vertices into fixed-size arrays and turns them into a ShapeMesh. Each vertex is
 * stored as x, y, 0 and gets one index equal to its ordinal. build copies only the filled parts
 * and does not reset the counts, so vertices added later are appended to the earlier ones.
 */
package platforms.Android.tools;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class MeshBuilder {
    private float[] vertices = new float[300];
    private short[] indices = new short[200];
    private int indexCount = 0;
    private int floatCount = 0;

    private int primitiveType;

    public MeshBuilder(int primitiveType) {
        this.primitiveType = primitiveType;
    }

    public final ShapeMesh build() {
        ShapeMesh mesh = new ShapeMesh(primitiveType);
        mesh.setBuffers(buildVertexBuffer(), buildIndexBuffer());
        return mesh;
    }

    private ShortBuffer buildIndexBuffer() {
        ShortBuffer shortBuffer = ShortBuffer.allocate(indexCount);
        shortBuffer.put(indices, 0, indexCount);
        shortBuffer.position(0);
        return shortBuffer;
    }

    private FloatBuffer buildVertexBuffer() {
        FloatBuffer buffer = FloatBuffer.allocate(floatCount);
        buffer.put(vertices, 0, floatCount);
        buffer.position(0);
        return buffer;
    }

    public final int addVertex(float x, float y) {
        // Each vertex takes three floats, so with 6 floats already stored the new vertex gets
        // index 2.
        int index = floatCount / 3;
        vertices[floatCount++] = x;
        vertices[floatCount++] = y;
        vertices[floatCount++] = 0f;

        addIndex(index);

        return index;
    }

    private void addIndex(int index) {
        indices[indexCount++] = (short)index;
    }
}
