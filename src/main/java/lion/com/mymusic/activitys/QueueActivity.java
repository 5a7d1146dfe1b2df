/*
 * Shows the player's current queue and lets the user reorder it by dragging or clear it. The list
 * is loaded once from QueueLoader. A drag moves the row in the adapter and then passes the same
 * move to MusicPlayer. lastQueuePosition holds the index of the playing track, so that metadata
 * changes redraw the list only when that index moves.
 */
package lion.com.mymusic.activitys;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.adapter.QueueAdapter;
import lion.com.mymusic.ads.BannerAdLoader;
import lion.com.mymusic.loader.QueueLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.ui.DragSortHelper;

/**
 * Allows the edition of the actual track list.
 * 正在播放列表</br></br>
 */
public class QueueActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private QueueAdapter adapter;
	/**
	 * -1 means no index has been recorded yet; onMetaChanged ignores events until onCreate stores
	 * the real index.
	 */
	private int lastQueuePosition = -1; //记录更换音乐时的index

	@Override
	public void onPlaylistChanged() {
		super.onPlaylistChanged();
	}

	@Override
	public void onMetaChanged() {
		super.onMetaChanged();
		if (lastQueuePosition==-1) return ;
		// Example: with lastQueuePosition 3, a change that keeps index 3 is skipped, while a
		// change to index 4 redraws all rows and records 4.
		if (lastQueuePosition != MusicPlayer.getCurrentIndex()) {
			adapter.notifyDataSetChanged();
			lastQueuePosition = MusicPlayer.getCurrentIndex();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupLayout(R.layout.activity_basic);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.queue));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
		new BannerAdLoader(this, adContainer);

		recyclerView =  findViewById(R.id.recyclerView);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		adapter = new QueueAdapter(QueueActivity.this);
		recyclerView.setAdapter(adapter);
		adapter.setQueue((ArrayList)QueueLoader.getQueue(this));
		//添加拖拽排序
		DragSortHelper dragSortHelper = new DragSortHelper();
		dragSortHelper.setDragHandleId(R.id.btnDrag);
		dragSortHelper.setDragListener(new DragSortHelper.DragListener() {
			@Override
			public void onMove(int start, int end) {
				// The row is taken out at start and inserted at end in the shortened list, and the
				// same pair is then passed to MusicPlayer.moveItem.
				Song song = adapter.getSong(start);
				adapter.removeSong(start);
				adapter.addSong(end, song);
				adapter.notifyDataSetChanged();
				MusicPlayer.moveItem(start, end);
				lastQueuePosition = MusicPlayer.getCurrentIndex(); //当改变队列的时候，也修改位置信息
			}
		});
		recyclerView.addItemDecoration(dragSortHelper);
		recyclerView.addOnItemTouchListener(dragSortHelper);
		recyclerView.setOnScrollListener(dragSortHelper.getScrollListener());

		lastQueuePosition = MusicPlayer.getCurrentIndex();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_queue, menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home)
			finish();
		else if (i == R.id.action_queue_remove) {
			MusicPlayer.clearQueue();
			// The adapter is reloaded from QueueLoader after the clear, so the rows follow the
			// player's queue.
			adapter.setQueue((ArrayList)QueueLoader.getQueue(this));
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
