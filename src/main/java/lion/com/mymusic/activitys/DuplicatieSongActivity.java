/*
 * Lets the user pick songs from the list passed in the "song" extra and delete the picked ones,
 * showing progress in a dialog with a Cancel button. SelectableSongAdapter reports the current
 * selection into duplicates and the all-selected state into the header check box. The delete
 * action starts an AsyncTask whose background loop only paces song ids out, one every 300 ms,
 * through publishProgress. Each actual deletion runs in onProgressUpdate on the main thread: from
 * the media store via EqualizerLauncher, from playlists and from favorites, followed by a sticky
 * metachanged broadcast. Deleting every id closes the activity, while Cancel stops the loop before
 * the next id.
 */
package lion.com.mymusic.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.adapter.SelectableSongAdapter;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.util.EqualizerLauncher;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;

public class DuplicatieSongActivity extends AppCompatActivity {
    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    /**
     * Starts empty, so delete does nothing until the adapter reports a selection; each report then
     * replaces it with the adapter's own list.
     */
    private ArrayList<Song> duplicates = new ArrayList<>();
    private SelectableSongAdapter adapter;
    /**
     * A tap first toggles the box and then runs its click listener, so the listener installed here
     * on that toggle calls selectAll with the box's new state. A setChecked call from the adapter
     * only swaps the listener and selects nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.selectAll(isChecked);
                }
            });
        }
    };
    private CheckBox selectAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_song);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.remove_duplicatie_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Unchecked cast; the extra must hold a serializable ArrayList of Song.
        songs = (ArrayList<Song>) getIntent().getSerializableExtra("song");
        adapter = new SelectableSongAdapter(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
        selectAllBox.setOnCheckedChangeListener(checkedListener);

        adapter.setSongs(songs);

        adapter.setSelectionListener(new SelectableSongAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<Song> selectedtems, final boolean selected) {
                duplicates = selectedtems;
            }

            @Override
            public void onAllSelectedChanged(final boolean selected) {
                // setChecked here fires checkedListener, which only replaces the click listener,
                // so it does not loop back into selectAll.
                selectAllBox.setChecked(selected);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_duplicatie, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_delete:
                if (duplicates.size() == 0)
                    break;
                AsyncTask<Void,Long,String> duplicatedTask = new AsyncTask<Void, Long, String>() {
                    // A one-element array, so the dialog's Cancel listener can set the flag that
                    // doInBackground reads on its thread.
                    final boolean[] cancelled = {false};
                    private AlertDialog dialog;
                    private ProgressBar progressBar;
                    private TextView progressText;
                    int progress = 0;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        AlertDialog.Builder builder = new AlertDialog.Builder(DuplicatieSongActivity.this,
                                android.R.style.Theme_Material_Light_Dialog);

                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        View view = inflater.inflate(R.layout.dialog_delete,null);
                        progressBar = (ProgressBar)view.findViewById(R.id.progress);
                        progressText = (TextView)view.findViewById(R.id.textView);


                        builder.setView(view);
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                cancelled[0] = true;
                                dialog.dismiss();
                            }
                        });

                        dialog = builder.create();
                        dialog.show();
                        // The bar runs from 0 up to the number of selected songs, one step per
                        // deleted id.
                        progressBar.setMax(duplicates.size());
                    }

                    @Override
                    protected String doInBackground(final Void... voids) {
                        for (Song song : duplicates){
                            // Cancellation is checked before each id, so an id already published
                            // is still deleted.
                            if (cancelled[0])
                                return "cancel";
                            try {
                                // Paces the ids so each deletion shows as a visible step; an
                                // interrupt is logged and the loop goes on.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            publishProgress(song.id);
                        }
                        return "ok";
                    }

                    @Override
                    protected void onProgressUpdate(final Long... values) {
                        super.onProgressUpdate(values);
                        final long id = values[0];

                        // Runs on the main thread for one id at a time; removeSong gets -1 as its
                        // first argument.
                        EqualizerLauncher.deleteTracks(DuplicatieSongActivity.this, new long[]{id});
                        PlaylistEditor.getInstance(getApplicationContext()).removeSong(-1, id);

                        FavoriteManager.getInstance(getApplicationContext()).removeFavorite(id);
                        progress++;
                        progressBar.setProgress(progress);
                        // With 5 selected songs, the second update reads "2/5".
                        progressText.setText(progress+"/"+duplicates.size());
                        Intent metaChanged = new Intent("com.lion.music.metachanged");
                        sendStickyBroadcast(metaChanged);
                    }

                    @Override
                    protected void onPostExecute(final String s) {
                        super.onPostExecute(s);
                        // On "cancel" the activity stays open with the selection intact; the
                        // dialog is dismissed on either result.
                        if (s.equals("ok"))
                            finish();
                        dialog.dismiss();
                    }
                };
                duplicatedTask.execute();
                break;
        }
        // Every item, including home after finish, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
