/*
 * Draws one fading circle as a triangle fan of 41 vertices: a center plus 40 rim points. Each
 * update sways x with a sine of phase, moves y by speedY per unit of delta, and raises progress,
 * which sets the alpha. isFinished reports when progress passes 1. reset refills the same object
 * with new motion values so it can be reused.
 */
package lion.com.mymusic.ui.visualizer;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

public class Ripple extends ShaderProgram {

    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;
    private final Random random;

    private float amplitude;
    private float fadeSpeed;
    private float speedY;
    private float centerX;
    private float progress;
    private float startY;
    private float phase;

    public Ripple(float[] color, float centerX, float startY, float endY, float amplitude, Random r) {
        super(color);

        progress = -1;
        // random must be assigned before reset, because reset draws from it.
        this.random = r;

        // The amplitude passed in is doubled before it is stored.
        reset(centerX, startY, endY, amplitude * 2);

        float[] vertices = new float[123];

        short[] indices = new short[120];

        //Triangle fan indices
        int i = 0;
        // Triangles (0, i+1, i+2) for i = 0..38, then (0, 40, 1) closes the ring back to the first
        // rim point: 40 triangles, 120 indices.
        for (; i < 39; i++) {
			indices[i * 3] = 0;
			indices[i * 3 + 1] = (short) (i + 1);
			indices[i * 3 + 2] = (short) (i + 2);
        }
        //Attach the last point to the first
        indices[i * 3] = 0;
        indices[i * 3 + 1] = (short) (i + 1);
        indices[i * 3 + 2] = 1;


        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);

        phase = (float) (random.nextFloat() * 2 * Math.PI);
    }

    // draw
    public void draw() {
        GLES20.glUseProgram(getProgram());

        int mPositionHandle = GLES20.glGetAttribLocation(getProgram(), "vPosition");

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glVertexAttribPointer(
                mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                12, vertexBuffer);

        int mColorHandle = GLES20.glGetUniformLocation(getProgram(), "vColor");

        // Blending makes the alpha written in update visible. It is switched off after the draw so
        // later draws are unaffected.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUniform4fv(mColorHandle, 1, getColor(), 0);

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLE_FAN, indexBuffer.capacity(),
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(mPositionHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    // isFinished () progress
    public boolean isFinished() {
        return progress > 1;
    }

    // reset (float centerX, float startY, float endY, float amplitude)
    public void reset(float centerX, float startY, float endY, float amplitude) {

        this.startY = startY;
        this.amplitude = amplitude;
        this.centerX = centerX;
        progress = -1;
        // The factor lies in [0.4, 1.2) and scales both speed and fade. With a factor of 1,
        // progress climbs from -1 to 1 over 3000 units of delta, alpha falls from 2 to 0, and
        // startY covers endY - startY in the same time.
        float randomnessFactor = 0.8f * random.nextFloat() + 0.4f;
        this.speedY = randomnessFactor * ((endY - startY) / 3000.0f);
        this.fadeSpeed = randomnessFactor * 0.00066666666f;

        // This writes into the color array passed to the constructor, because ShaderProgram keeps
        // it by reference.
        getColor()[3] = 1;
    }

    public void update(long delta, float ratio) {

        // 0.002094395 is 2π/3000, so the sway completes one cycle every 3000 units of delta,
        // swinging x up to 0.05 either side of centerX.
        phase += 0.002094395f * delta;
        float x = centerX + (float) (Math.sin(phase) * 0.05f);
        float y = startY + speedY * delta;
        progress += fadeSpeed * delta;

        //Set the alpha
        getColor()[3] = 1.0f - (progress / 1.0f);

        //Center
        vertexBuffer.put(0, WaveMath.toCoordinate(0f, x, x + amplitude));

        //Outer
        vertexBuffer.put(1, WaveMath.toCoordinate(progress * ratio, y, y + amplitude));

        //40 points around the circle
        for (int i = 1; i <= 40; i++) {
			// 0.15707963267948966 is π/20, so i = 1..40 steps from -π + π/20 up to π. Vertex i
			// starts at float i*3, and its y offset is multiplied by ratio.
			double radians = 0.15707963267948966 * i + -Math.PI;
			vertexBuffer.put(i * 3, WaveMath.toCoordinate((float) Math.sin(radians), x, x + amplitude));
			vertexBuffer.put(i * 3 + 1, WaveMath.toCoordinate((float) Math.cos(radians) * ratio, y, y + amplitude));
		}

        // y above used the old startY; this advances startY by the same step for the next frame.
        startY += speedY * delta;
    }
}
