/*
 * Holds a full-viewport quad's fixed vertex and texture coordinates in direct buffers shared by
 * all instances, and forwards drawing and texture creation to the wrapped program.
 */
package com.syritia.erxi.camera.util.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad covering the whole viewport, drawn with a Texture2dProgram.
 */
public class FullFrameRect {

    // Triangle strip: bottom left, bottom right, top left, top right.
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Each corner maps to the matching texture corner, so the whole texture fills the quad before
     * texMatrix adjusts it.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    private static final FloatBuffer VERTEX_BUF = CreateFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer TEX_BUF = CreateFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    private static FloatBuffer CreateFloatBuffer(float[] coords) {
        // GL reads the data from native memory, so the buffer must be direct and in native byte
        // order, at 4 bytes per float.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        // Rewinds so GL reads from the first coordinate.
        fb.position(0);
        return fb;
    }

    public Texture2dProgram getProgram() {
        return mProgram;
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(float[] mvpMatrix, int textureId, float[] texMatrix) {
        // 8 coordinates at 2 per vertex give the 4 vertices of the strip.
        mProgram.draw(mvpMatrix, VERTEX_BUF, FULL_RECTANGLE_COORDS.length / 2, 2, texMatrix, TEX_BUF, textureId);
    }
}
