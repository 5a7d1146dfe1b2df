/*
 * Opens a queue row's overflow menu. It adds a remove entry (group 100, id 1), handled by
 * QueueMenuItemClickListener, then passes the standard song menu to showSongMenu with the queue
 * and this row's position.
 */
package lion.com.mymusic.adapter;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import lion.com.mymusic.R;

class QueueMoreClickListener implements View.OnClickListener {
    final QueueAdapter adapter;
    final int position;

    QueueMoreClickListener(QueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = adapter.createPopupMenu(adapter.context, v);
        popup.getMenu()
                .add(100, 1, 0, adapter.context.getString(R.string.remove_queue))
                .setOnMenuItemClickListener(new QueueMenuItemClickListener(this));
        adapter.showSongMenu(R.menu.menu_queue_song_list,
                adapter.context,
                adapter.queue,
                adapter.getSongIds(),
                position);
    }
}
