/*
 * Lists the songs read from HiddenSongStore in a SongListAdapter, under a toolbar with up
 * navigation. The adapter reports its item count through OnCountChangedListener, and that callback
 * shows the "no songs" text only when the count is 0. Home in the action bar finishes the
 * activity.
 */
package lion.com.mymusic.activitys;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SongListAdapter;
import lion.com.mymusic.data.HiddenSongStore;

public class HideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.hide_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView textNoSongs = (TextView) findViewById(R.id.textNoSongs);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With count 0 the empty-state text becomes VISIBLE; with 3 songs it is GONE.
        SongListAdapter adapter = new SongListAdapter(this, new SongListAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                textNoSongs.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
        // The hidden list is read on the main thread while the screen is created, after the
        // adapter is attached.
        adapter.setSongs(new HiddenSongStore(this).getSongs());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled here; every other item goes straight to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
