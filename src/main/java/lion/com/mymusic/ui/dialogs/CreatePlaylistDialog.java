/*
 * Shows a dialog with one text field for a playlist name. Confirming a non-blank name creates the
 * playlist through PlaylistRepository, opens PlayListAddSongActivity for the new playlist, and
 * broadcasts a playlist-changed intent so lists refresh. Cancelling, or confirming a blank name,
 * only dismisses the dialog.
 */
package lion.com.mymusic.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import lion.com.mymusic.R;
import lion.com.mymusic.activitys.PlayListAddSongActivity;
import lion.com.mymusic.provider.PlaylistRepository;

// 재생목록 생성
public class CreatePlaylistDialog extends DialogFragment {

    public static CreatePlaylistDialog newInstance()
	{
        return new CreatePlaylistDialog();
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        // Declared final so the positive-button listener can read the typed text at click time.
        final EditText nameInput;
        nameInput = new EditText(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	// 다이얼로그 빌더 선언
        builder.setTitle(getString(R.string.add_new_playlist));		// 제목 세팅
        builder.setView(nameInput);								// edit text 표시
        
		// 다이얼로그 설정
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()	// 취소
				{
                    @Override
                    public void onClick(DialogInterface dialog, int which)
					{
                        dialog.dismiss();
                    }
                }
			);
        builder.setPositiveButton(getString(R.string.create),
                new DialogInterface.OnClickListener()
				{
                    @Override
                    public void onClick(DialogInterface dialog, int which)
					{
                        // The trim is used only for this test, so "   " counts as blank, but the
                        // untrimmed text is what gets stored and passed on as the name.
                        if (! nameInput.getText().toString().trim().equals(""))
						{
                            long new_id = PlaylistRepository.getInstance(getActivity()).createPlaylist(nameInput.getText().toString());
							
							// 이름 세팅하면서 실행
							Intent intent = new Intent(getActivity(), PlayListAddSongActivity.class);
							// The activity receives the long id returned by createPlaylist under
							// "id" and the raw typed text under "name".
							intent.putExtra("id", new_id);
							intent.putExtra("name", nameInput.getText().toString());
							startActivity(intent);
							
							// 리스트 새로 고침
							Intent i = new Intent("com.lion.music.playlistchanged");
							getActivity().sendBroadcast(i);
                        }
                        // Runs on both paths, so a blank name closes the dialog with no message.
                        dialog.dismiss();
                    }
                }
			);
        return builder.create();
    }
}
