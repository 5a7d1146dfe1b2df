/*
 * Shows a list of genres by title and, when a row is tapped, opens the shared BasicActivity with
 * the genre's title, id and the genre tab label. setGenres stores the list that the row count and
 * binding read from.
 */
package lion.com.mymusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lion.com.mymusic.R;
import lion.com.mymusic.activitys.BasicActivity;
import lion.com.mymusic.model.Genre;

public class GenreAdapter extends SongAdapter {
    private Context context;
    private ArrayList<Genre> genres;
    public GenreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list, before setGenres is called, gives zero rows.
        return genres != null ? genres.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GenreViewHolder genreViewHolder = (GenreViewHolder) holder;
        final Genre genre = genres.get(position);
        genreViewHolder.titleView.setText(genre.getTitle());

        genreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BasicActivity.class);
                intent.putExtra("title", genre.getTitle());
                // The genre id goes with the genre tab string so the shared BasicActivity can
                // tell which content to load.
                intent.putExtra("id", genre.getId());
                intent.putExtra("tab", context.getString(R.string.genre));
                // CLEAR_TOP brings an existing BasicActivity on the back stack to the front and
                // closes the screens above it, rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenreViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_genre, parent, false));
    }

    /**
     * Stores the caller's list itself; getItemCount and onBindViewHolder read it directly.
     */
    public void setGenres(ArrayList<Genre> genres){
        this.genres = genres;
    }

    private class GenreViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        public GenreViewHolder(View view) {
            super(view);
            // The genre row layout has only a title view; no url is shown, unlike folders.
            titleView = view.findViewById(R.id.textTitle);
        }
    }
}
