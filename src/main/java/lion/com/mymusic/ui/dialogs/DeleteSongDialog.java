/*
 * Asks for confirmation before deleting a song's audio file. It then removes every MediaStore
 * audio row with the same path, handing each row's id to the player, playlists and favorites
 * first, and reloads the queue. If the file is already gone, only that MediaStore cleanup runs. If
 * the file exists but cannot be deleted, only a message is shown.
 */
package lion.com.mymusic.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import lion.com.mymusic.MusicPlayer;
import lion.com.mymusic.R;
import lion.com.mymusic.model.Song;
import lion.com.mymusic.provider.FavoriteManager;
import lion.com.mymusic.provider.PlaylistEditor;

// 곡 삭제 다이얼로그
public class DeleteSongDialog extends DialogFragment
{
    /**
     * Matches rows by exact file path rather than by song id, so every row for that path is
     * cleaned. If the query throws, the cursor stays null and nothing happens: no row deletion,
     * queue reload or broadcast.
     */
    private void deleteMediaRowsByPath(String filePath)
	{
        String[] projection = new String[]
		{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID
        };
		
        String selection = "_data = ?";
        String[] selectionArgs = new String[] { filePath };

		Cursor _cursor = null;
		try
		{
			_cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		}
		catch (Exception e)
		{}
		
        if (_cursor != null)
		{
            // On an empty result the cursor is already after the last row, so the loop is skipped
            // but the delete, reload and broadcast below still run.
            _cursor.moveToFirst();
			
            while (! _cursor.isAfterLast())
			{
                // Column 0 is _ID, the first entry of the projection.
                long songId = _cursor.getLong(0);
                MusicPlayer.onSongRemoved(songId);
				PlaylistEditor.getInstance(getActivity()).removeSong(-1, songId);
				FavoriteManager.getInstance(getActivity()).removeFavorite(songId);
				// 리스트에서 제거
                _cursor.moveToNext();
            }
            _cursor.close();

            // Uses the same path selection as the query and runs only after every row's id has
            // been passed to the player, playlist and favorites code; an exception here is
            // swallowed and the reload still happens.
            try
            {
                getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            }
            catch (Exception e)
            {
            }
            MusicPlayer.reloadQueue();

            Intent i = new Intent("com.lion.music.playlistchanged");
            getActivity().sendStickyBroadcast(i);
        }
    }

    public static DeleteSongDialog newInstance(Song song, boolean is_favor)
	{
        DeleteSongDialog dialog = new DeleteSongDialog();

        Bundle args = new Bundle();
        // Only the song goes into the arguments; onCreateDialog reads it back under the "song"
        // key.
        args.putSerializable("song", song);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        final Song song = (Song) getArguments().getSerializable("song");
        String title = song.artistName + " - " + song.title;
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog
			);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(title);

		// 다이얼로그 설정
        builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}
			);
        builder.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						File f = new File(song.filePath);
						if (f.isFile())
						{
							boolean deleted = f.delete();
							if (deleted)
							{
								// Rows are purged only after the file is really gone. The song's
								// own id is then removed from playlists and favorites as well,
								// which also covers a song with no matching MediaStore row.
								deleteMediaRowsByPath(song.filePath);
								PlaylistEditor.getInstance(getActivity()).removeSong(-1L, song.id);
								FavoriteManager.getInstance(getActivity()).removeFavorite(song.id);

								Toast.makeText(getActivity(),
									getString(R.string.delete),
									Toast.LENGTH_SHORT
								).show();
							}
							else
							{
								Toast.makeText(getActivity(),
									"삭제할 수 없습니다.",
									Toast.LENGTH_SHORT
								).show();
							}
						}
						else
						{
							// A missing or non-regular file still has its MediaStore rows purged,
							// so stale library entries disappear.
							deleteMediaRowsByPath(song.filePath);
							
							Toast.makeText(getActivity(),
								"파일이 없습니다.",
								Toast.LENGTH_SHORT
							).show();
						}
						dialog.dismiss();
					}
				}
			);
        return builder.create();
    }
}
