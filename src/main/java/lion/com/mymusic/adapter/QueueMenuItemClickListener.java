/*
 * Handles the remove-from-queue entry that QueueMoreClickListener adds with item id 1.
 */
package lion.com.mymusic.adapter;

import android.content.Intent;
import android.view.MenuItem;

import lion.com.mymusic.MusicPlayer;

class QueueMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final QueueMoreClickListener moreListener;

    QueueMenuItemClickListener(QueueMoreClickListener listener) {
        moreListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The song id is read before removeSong, so the player and the local list drop the
                // same entry, and the sticky broadcast then announces the change. Returning false
                // leaves the click unconsumed.
                MusicPlayer.removeQueueEntry(moreListener.adapter.queue
                                .get(moreListener.position).id,
                        moreListener.position);
                moreListener.adapter.removeSong(moreListener.position);
                moreListener.adapter.notifyDataSetChanged();
                Intent playlistIntent = new Intent("com.lion.music.playlistchanged");
                moreListener.adapter.context.sendStickyBroadcast(playlistIntent);
        }
        return false;
    }
}
