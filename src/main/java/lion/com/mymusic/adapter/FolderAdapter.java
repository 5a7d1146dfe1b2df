/*
 * Shows a list of folders, each row with its title and url, and opens BasicActivity when a row is
 * tapped. The intent carries the folder's title and url plus the folders tab label, so the shared
 * BasicActivity knows what to load. setFolders supplies the list and redraws every row; until it
 * is called the list is empty.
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
import lion.com.mymusic.model.Folder;

public class FolderAdapter extends SongAdapter {
    private Context context;
    private ArrayList<Folder> folders;
    public FolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list, before setFolders is called, shows zero rows instead of throwing.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        final Folder folder = folders.get(position);
        folderViewHolder.titleView.setText(folder.getTitle());
        folderViewHolder.urlView.setText(folder.getUrl());

        folderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is final so the click listener can read it after binding returns.
                Intent intent = new Intent(context, BasicActivity.class);
                intent.putExtra("title", folder.getTitle());
                intent.putExtra("url", folder.getUrl());
                intent.putExtra("tab", context.getString(R.string.folders));
                // With CLEAR_TOP, if BasicActivity is already on the back stack, the activities
                // above it are closed and it gets this intent instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_folder, parent, false));
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show only after
     * another refresh.
     */
    public void setFolders(ArrayList<Folder> folders){
        this.folders = folders;
        notifyDataSetChanged();
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView urlView;
        public FolderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textName);
            urlView = view.findViewById(R.id.textUrl);
        }
    }

}
