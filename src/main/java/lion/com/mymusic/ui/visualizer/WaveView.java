/*
 * A GLSurfaceView that draws layered waves. The builder collects settings, Config bounds them
 * once, and VisualizerRenderer draws using that Config. An attached VisualizerDrawer computes one
 * x and y per layer and reports them through onDataChanged, which hands them to the renderer. The
 * view forwards pause and resume to the drawer and releases a drawer when it is replaced or
 * cleared.
 */
package lion.com.mymusic.ui.visualizer;

import android.content.Context;
import android.opengl.GLSurfaceView;

// WaveView 클래스
public class WaveView extends GLSurfaceView implements WaveDataListener
{
    private final VisualizerRenderer renderer;
    private final Config config;
    private VisualizerDrawer<?> drawer;

	//	빌드를 해준다.
	public WaveView(WaveViewBuilder builder)
	{
        // Config below also reads the builder context's resources for the screen width in pixels.
        super(builder.context);

        config = new Config(builder);
        renderer = new VisualizerRenderer(getContext(), config);

        configure();
    }
	

    private void configure()
	{
        // The ES 2.0 client version must be set before setRenderer, which starts the render
        // thread.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

	@Override
	public void onDataChanged(float[] xs, float[] ys)
	{
		renderer.updateLayers(xs, ys);
    }

	// 드로어 설정
    public <T> void setDrawer(VisualizerDrawer<T> drawer)
	{
        // Releasing the old drawer makes its draw return early, so it stops reporting here. The
        // new drawer gets this view as its listener, and its arrays are sized by
        // config.layerCount, the same count the renderer uses for its layers.
        if (this.drawer != null)
		{
            this.drawer.release();
        }
        this.drawer = drawer;
        this.drawer.init(this, config.layerCount);
    }

    // 드로어 초기화
    public void clearDrawer()
	{
        if (drawer != null)
		{
            drawer.release();
            drawer = null;
        }
    }

    // 드로어 멈춤
    @Override
    public void onPause()
	{
        if (drawer != null)
		{
            // The drawer pauses before the GL thread does; in onResume it resumes after.
            drawer.onPause();
        }
        super.onPause();
    }

    // 드로어 실행
    @Override
    public void onResume()
	{
        super.onResume();
        if (drawer != null)
		{
            drawer.onResume();
        }
    }

    public static abstract class BaseBuilder<T extends BaseBuilder>
	{
        private float[] color;
        private float[][] colors;
        private int layers;
        public BaseBuilder(Context context)
		{
        }

        float[] getColor() {
            return color;
        }


        /**
         * Subclasses return themselves here, and the setters below return that result.
         */
        protected abstract T self();

        float[][] getColors() {
            return colors;
        }

        public T setColor(int color)
		{
            // Converted once through WaveMath.toColor. The renderer reads four entries of this
            // array as the clear color.
            this.color = WaveMath.toColor(color);
            return self();
        }

        public T setColors(int[] colors)
		{
            // One converted color per int; Config requires at least as many entries as the final
            // layer count.
            this.colors = new float[colors.length][];
            for (int i = 0; i < colors.length; i++)
			{
                this.colors[i] = WaveMath.toColor(colors[i]);
            }
            return self();
        }

        public T setLayers(int layers)
		{
            this.layers = layers;
            return self();
        }
    }

	// 빌더
    public static class WaveViewBuilder extends BaseBuilder
	{
        private Context context;
		private int speed;
		private boolean smooth; 
		private float baseHeight;
        private float amplitude;
		private float barWidth;
		private int layerCount;
		private int pointCount;

		public WaveViewBuilder(Context context)
		{
            super(context);
			this.context = context;
        }
		
		@Override
        protected BaseBuilder self()
		{
            // The class extends the raw BaseBuilder type, so setColor and setColors return
            // BaseBuilder; only the setters declared in this class return WaveViewBuilder.
            return selfTyped();
        }

        public WaveView build()
		{
            return new WaveView(this);
        }

        protected WaveViewBuilder selfTyped()
		{
            return this;
        }

		public WaveViewBuilder setSpeed(int speed)
		{
            this.speed = speed;
            return selfTyped();
        }
		
        public WaveViewBuilder setSmooth(boolean smoothLines)
		{
            this.smooth = smoothLines;
            return selfTyped();
        }

        public WaveViewBuilder setBarWidth(float widthFactor)
		{
            this.barWidth = widthFactor;
            return selfTyped();
        }

        /**
         * Each Res variant resolves a dimension resource to whole pixels with
         * getDimensionPixelSize and passes it to the plain setter.
         */
        public WaveViewBuilder setBarWidthRes(int widthFactor)
		{
            return setBarWidth(context.getResources().getDimensionPixelSize(widthFactor));
        }

		
        public WaveViewBuilder setAmplitude(float amplitude)
		{
            this.amplitude = amplitude;
            return selfTyped();
        }

        public WaveViewBuilder setAmplitudeRes(int amplitude)
		{
            return setAmplitude(context.getResources().getDimensionPixelSize(amplitude));
        }


        public WaveViewBuilder setLayerCount(int layerCount)
		{
            this.layerCount = layerCount;
            return selfTyped();
        }

        public WaveViewBuilder setPointCount(int pointCount)
		{
            this.pointCount = pointCount;
            return selfTyped();
        }


        public WaveViewBuilder setBaseHeight(float baseHeight)
		{
            this.baseHeight = baseHeight;
            return selfTyped();
        }
		
		public WaveViewBuilder setBaseHeightRes(int baseHeight)
		{
            return setBaseHeight(context.getResources().getDimensionPixelSize(baseHeight));
        }
	}

	// 공용 뷰어 설정 값
    static class Config
	{
        /**
         * Reads the builder's fields directly. setColors must have been called because
         * colors.length is read here, and setColor too, since the renderer reads color.
         */
        private Config(WaveViewBuilder builder)
		{
			// amplitude is clamped to 10..1920 pixels.
			amplitude = WaveMath.clampFloat(builder.amplitude, 10, 1920);
            pointCount = WaveMath.clampInt(builder.pointCount, 1, 16);
			
			colors = builder.getColors();

			barWidth = WaveMath.clampFloat(builder.barWidth, 10, 200);
			// Dividing by the screen width in pixels turns the bar width into a fraction of that
			// width, e.g. 108 on a 1080-pixel-wide screen gives 0.1.
			barWidth /= builder.context.getResources().getDisplayMetrics().widthPixels;

            baseHeight = WaveMath.clampFloat(builder.baseHeight, 20, 1080);
			smooth = builder.smooth; 
			color = builder.getColor();
            // Copied raw here and passed through clampInt with bounds 1 and 4 below; the colors
            // check uses that bounded result.
            layerCount = builder.layerCount;
            
            // speed is clamped to 1..36 like the other counts.
            speed = WaveMath.clampInt(builder.speed, 1, 36);
            layerCount = WaveMath.clampInt(layerCount, 1, 4);
			
            if (colors.length < layerCount)
			{
                throw new IllegalArgumentException("You specified more layers than colors.");
            }
        }
		
        float amplitude;
		
        int pointCount;
        float[][] colors;
        float barWidth;
        float baseHeight;
		boolean smooth;
        int speed;
        float[] color;
		int layerCount;
    }
}
