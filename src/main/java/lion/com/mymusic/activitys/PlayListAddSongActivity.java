/*
 * Lets the user pick songs from the whole library and append them to the playlist given by the
 * "id" extra. A SelectableSongAdapter reports selection changes back to this screen. Whether every
 * song is selected drives the select-all box, and whether any song is selected shows the complete
 * menu item and stores the chosen list. Pressing complete adds each stored song through
 * PlaylistEditor, broadcasts com.lion.music.playlistchanged and closes the screen.
 */
package lion.com.mymusic.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SelectableSongAdapter;
import lion.com.mymusic.loader.SongLoader;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.PlaylistEditor;

public class PlayListAddSongActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SelectableSongAdapter adapter;
    private long playlistId;
    /**
     * Stays null until the adapter first reports a selection, and the complete action does nothing
     * until then.
     */
    private ArrayList<Song> selectedSongs;
    private CheckBox selectAllBox;
    private MenuItem completeItem;

    /**
     * CompoundButton toggles its state, which fires this callback, before it runs the click
     * listener. A user tap therefore installs a listener holding the new state and then clicks it,
     * which calls selectAll with that state. A programmatic setChecked from onAllSelectedChanged
     * only swaps the listener without a click, so syncing the box never selects or clears the
     * whole list.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.selectAll(isChecked);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_song);

        Bundle b = getIntent().getExtras();
        playlistId = b.getLong("id");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getExtras().getString("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new SelectableSongAdapter(PlayListAddSongActivity.this);
        recyclerView.setAdapter(adapter);

        // The full library returned by SongLoader.getAllSongs is offered for selection.
        adapter.setSongs(SongLoader.getAllSongs(this));

        selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
        selectAllBox.setOnCheckedChangeListener(checkListener);

        adapter.setSelectionListener(new SelectableSongAdapter.SelectionListener() {
            @Override
            public void onAllSelectedChanged(boolean allSelected) {
                selectAllBox.setChecked(allSelected);
            }

            @Override
            public void onSelectionChanged(ArrayList<Song> songs, boolean anySongSelected) {
                // completeItem is assigned in onCreateOptionsMenu, so this callback relies on the
                // menu existing by the time a selection changes.
                completeItem.setVisible(anySongSelected);
                selectedSongs = songs;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_song_add, menu);
        completeItem = menu.findItem(R.id.action_complete);
        completeItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        } else if (i == R.id.action_complete) {
            if (selectedSongs != null) {
                // Songs are added one call at a time in selection order, and a single broadcast
                // after the loop covers the whole batch.
                for (int j = 0; j < selectedSongs.size(); j++) {
                    PlaylistEditor.getInstance(this).addSong(PlayListAddSongActivity.this, playlistId, selectedSongs.get(j));
                }
                Intent intent = new Intent("com.lion.music.playlistchanged");
                sendBroadcast(intent);

                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
