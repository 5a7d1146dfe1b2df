package lion.com.mymusic.ui.visualizer;

import android.opengl.GLES20;

/**
 * Each instance compiles and links its own program, so it must be created on the GL thread.
 */
public class ShaderProgram {

    private final int program;
    private final float[] color;

    
    /**
     * The array is used as the vColor uniform and kept by reference, so writes through getColor
     * change the drawn color.
     */
    public ShaderProgram(float[] color) {
        this.color = color;
        // The position passes through unchanged, so callers supply clip-space coordinates.
        String vertexShaderCode =
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = vPosition;" +
                "}";


        String fragmentShaderCode =
                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}";

        // OpenGLES Id
        int vertexShader = VisualizerRenderer.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = VisualizerRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        program = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(program, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(program, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(program);                  // creates OpenGL ES program executable
    }

    // 프로그램 ID 전송  GLES 사용
    protected int getProgram() {
        return program;
    }

	// vColor 로 쓰이는 색상 값
    protected float[] getColor() {
        return color;
    }
}
