/*
 * Builds one flat-colored four-vertex shape once, at construction, in native-order direct buffers.
 * draw renders it with the ShaderProgram, feeding the vertices to vPosition and the color array to
 * vColor.
 */
package lion.com.mymusic.ui.visualizer;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Quad extends ShaderProgram{

    // Quad Object
    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;


    public Quad(float[] color, float leftY, float leftHeight, float rightY, float rightHeight) {
        super(color);

        // Four vertices of three floats each, with z always 0. Each x comes from
        // WaveMath.toCoordinate with the left values and each y with the right values, using a
        // first argument of -1 or 1.
        float[] vertices = new float[] {
				WaveMath.toCoordinate(-1.0f, leftY, leftHeight), WaveMath.toCoordinate(1.0f, rightY, rightHeight), 0.0f,
                WaveMath.toCoordinate(-1.0f, leftY, leftHeight), WaveMath.toCoordinate(-1.0f, rightY, rightHeight), 0.0f,
                WaveMath.toCoordinate(1.0f, leftY, leftHeight), WaveMath.toCoordinate(-1.0f, rightY, rightHeight), 0.0f,
                WaveMath.toCoordinate(1.0f, leftY, leftHeight), WaveMath.toCoordinate(1.0f, rightY, rightHeight), 0.0f
        };

        // GLES20 reads vertex data from native memory, hence a direct buffer in native byte order;
        // 12 floats at 4 bytes each is 48 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        // Six shorts at 2 bytes each; the indices 0,1,2,0,2,3 refer to the four vertices.
        ByteBuffer dlb = ByteBuffer.allocateDirect(6 * 2);
        dlb.order(ByteOrder.nativeOrder());
        indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(new short[] { 0, 1, 2, 0, 2, 3 });
        ((Buffer) indexBuffer).position(0);
    }

    public void draw() {
        GLES20.glUseProgram(getProgram());

        int mPositionHandle = GLES20.glGetAttribLocation(getProgram(), "vPosition");

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Stride 12 is three 4-byte floats per vertex, matching the layout built above.
        GLES20.glVertexAttribPointer(
                mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                12, vertexBuffer);

        int mColorHandle = GLES20.glGetUniformLocation(getProgram(), "vColor");
        GLES20.glUniform4fv(mColorHandle, 1, getColor(), 0);

        // Draws all six indices (indexBuffer.capacity()) as a triangle fan.
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLE_FAN, indexBuffer.capacity(),
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
