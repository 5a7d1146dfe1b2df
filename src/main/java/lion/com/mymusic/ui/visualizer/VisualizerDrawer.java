package lion.com.mymusic.ui.visualizer;

import android.content.Context;

//  VisualizerDrawer des dessins de la vue.
public abstract class VisualizerDrawer<TData> {

    private WaveDataListener listener;
    private boolean released;
    private int layerCount;
    private float[] xs;
    private float[] ys;

    // init(WaveDataListener listener, int layerCount) WaveView 호출
    void init(WaveDataListener listener, int layerCount) {

        // The arrays are allocated once here and refilled in place by every onDraw.
        this.listener = listener;
        this.layerCount = layerCount;
        xs = new float[layerCount];
        ys = new float[layerCount];
    }


    // WaveView.onResume 에서 호출
    public void onResume()
	{
    }

    // WaveView.onPause 에서 호출
    public void onPause()
	{
    }

	//  WaveView 호출 하기 위한 X, Y 좌표
    public final void draw(TData data) {
        // After release the arrays and listener are null, so drawing must stop here.
        if(released)
		{
			return;
		}
        onDraw(data, layerCount, xs, ys);
        // The listener gets the same arrays that are reused on the next draw, not copies.
        listener.onDataChanged(xs, ys);
    }

    // onDraw (TData data, int layerCount, float[] xs, float[] ys) 좌표 값을 배열에 채운다.
    protected abstract void onDraw(TData data, int layerCount, float[] xs, float[] ys);

    public void release() {
        released = true;
        xs = null;
        ys = null;
        listener = null;
    }

    public static class WaveColorHelper {

        public static ColorDrawer create(final Context context, int backgroundColor) {
            return new ColorDrawer(context, backgroundColor);
        }
    }
}
