/*
 * Draws the wave layers on the GL thread. onSurfaceCreated sets the clear color and builds one
 * WaveLayer per configured layer, each in its own vertical band, and onSurfaceChanged records the
 * aspect ratio. Each onDrawFrame updates and draws every layer with the elapsed time, then calls
 * endFrame on all of them. Between frames, updateLayers copies the drawer's x and y values into
 * the layers.
 */
package lion.com.mymusic.ui.visualizer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 그리기 <<- WaveView 클래스 호출 WaveLayer updateLayers
public class VisualizerRenderer implements GLSurfaceView.Renderer {

    //Layers
    private WaveLayer[] layers;

    //Config
	private final WaveView.Config config;

    //Aspect ratio
    private float aspectRatio = 1;

    private final Random random;
    private final float screenHeight;

    private long lastTime;

	/**
	 * When set, the next frame loads the clear color from config instead of clearing, and the flag
	 * is then dropped.
	 */
	boolean clearPending;
	
    // VisualizerRenderer(Context context, Config config)
	public VisualizerRenderer(Context context, WaveView.Config config)
	{
        this.config = config;
        this.random = new Random();
        this.lastTime = System.currentTimeMillis();
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        screenHeight = displaymetrics.heightPixels;
    }


    // compileShader ( 종류, 코드 )
    public static int compileShader(int type, String shaderCode) {

        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }


    // updateLayers(float[] xs, float[] ys) WaveView >드로어 설정 > VisualizerDrawer onDraw > // 좌표 배열 전송
    public final void updateLayers(float[] xs, float[] ys)
	{
        // layers stays null until onSurfaceCreated, and a null slot ends the copy early. xs and ys
        // need at least layers.length entries; both are sized from config.layerCount.
        if (layers == null)
		{
			return;
		}
        for (int i = 0; i < layers.length; ++i)
		{
            if (layers[i] == null)
			{
				return;
			}
            layers[i].setPosition(xs[i], ys[i]);
        }
    }

	// onDrawFrame(GL10 gl)
    @Override
    public void onDrawFrame(GL10 gl)
	{
        if(clearPending)
		{
            GLES20.glClearColor(config.color[0], config.color[1], config.color[2], config.color[3]);
			clearPending = false;
        }
		else
		{
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastTime;
        lastTime = currentTime;

        int count = 0;
        for (WaveLayer layer : layers)
		{
            // Later layers get a smaller angle: with 4 layers the factors are 1, 0.8, 0.6 and 0.4
            // times π/200.
            float percent = count * 1.0f / layers.length;
            float angle = (float) Math.PI / 200.0f;

            float factor = 1.0f - percent * 0.8f;
            angle *= factor;
            layer.update(deltaTime, angle, aspectRatio);
            layer.draw();

            count++;
        }
        // endFrame runs only after every layer has been updated and drawn this frame.
        for (WaveLayer layer : layers)
		{
            layer.endFrame();
        }
    }

	// onSurfaceChanged(GL10 gl, int width, int height)
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
	{
        GLES20.glViewport(0, 0, width, height);

        // For example, 1080 by 1920 gives 0.5625; the ratio stays 1 until the first surface
        // change.
        aspectRatio = (float) width / height;
    }

	// onSurfaceCreated(GL10 gl, EGLConfig config)
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
        GLES20.glClearColor(this.config.color[0], this.config.color[1], this.config.color[2], this.config.color[3]);

        layers = new WaveLayer[this.config.layerCount];
		
        // Total height
		float totalHeight = this.config.baseHeight + this.config.amplitude;
			// Pixel heights become fractions of the screen height; amplitude is also doubled, e.g.
			// 96 px on a 1920 px screen gives 0.1.
			totalHeight = totalHeight / screenHeight;
		
        float amplitude = this.config.amplitude / screenHeight * 2;

        for (int i = 0; i < layers.length; ++i)
		{
            // Layer 0 starts highest and the last layer starts at -1. With amplitude 0.1 and 3
            // layers the starts are -0.6, -0.8 and -1, and each end is its start plus twice
            // totalHeight.
            float start = (-1) + (layers.length - i - 1) * amplitude * 2;
            float end = start + totalHeight * 2;

            layers[i] = new WaveLayer(this.config, this.config.colors[i], start, end, random);
        }
    }
}
