/*
 * An activity that blocks screenshots, writes the static pendingAudioData bytes to a file and
 * plays that file through a CuPlayerView. The file name comes from the intent extra
 * INTENT_EXTRA_KEY_AUDIO_FILENAME. Its extension picks the temp file's suffix, and the full name
 * becomes the playlist title. The single-item playlist is also listed in a RecyclerView through
 * AudioAdapter. Leaving the screen or dismissing the load-failure popup kills the player, clears
 * the temp directories, drops the byte buffer and finishes. Callers must set pendingAudioData
 * before starting the activity.
 */
package com.zalriza.dkp.al.android.common.audioplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.audioplayer.file.FileUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Plays the bytes in pendingAudioData from a temporary file. Playback ends whenever the screen is paused.
 */
public class AudioPlayerActivity extends BasicAppCompatActivity implements CuPlayerView.JcPlayerViewStatusListener,
	CuPlayerView.OnInvalidPathListener {

	private RecyclerView playlistView;
	private CuPlayerView player;
	private AudioAdapter adapter;

	private Activity activity = this;
	
	private Utility utility = null;
	private Handler handler = new Handler();
	
	/**
	 * Shared static buffer filled by the caller and set to null on pause or cleanup, so each
	 * launch needs fresh data.
	 */
	public static byte [] pendingAudioData;
	
	TextView titleView = null;

	private String tempFilePath = "";
	private String audioFileName = null;
	private String extension = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sb_player);
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

		titleView = (TextView) findViewById(R.id.sb_content_title_tv);
		titleView.setText(getResources().getString(R.string.td_receive_audio_play_label));
		
		ImageButton finishButton = (ImageButton) activity.findViewById(R.id.sb_finish_btn);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				activity.finish();
			}
		});
		
		utility = new Utility(activity);
		
		// 오디오 파일 먼저 만들기.

		FileUtils.prepareTempDirectory(activity);
		
		audioFileName = getIntent().getStringExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME");
		// Without the filename extra the player and list are never set up; the later kill calls
		// sit inside try blocks for that case.
		if (audioFileName != null) {
			String stateStr = "";
			int extensionIndex = audioFileName.lastIndexOf(".");
			// A name with no dot ends setup; otherwise the extension keeps its dot, so "memo.m4a"
			// gives a temp path ending in "a_tmp.m4a".
			if(extensionIndex == -1){
				return;
			}else{
				extension = audioFileName.substring(extensionIndex);
			}
			
			try {
				
				try {
					stateStr = Environment.getExternalStorageState();
				} catch (Exception ex) {}
				
				// Always writes to the app files directory, whether or not external storage is mounted.
				// The fixed name a_tmp plus the extension means each playback overwrites the
				// previous file.
				if (stateStr == null) {
					try {
						tempFilePath = activity.getFilesDir() + "/transbox/audio/a_tmp"
							+ extension;
					} catch (Exception ex) {}
				} else {
					boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(stateStr);
					try {
						if (hasSDCard) {
							tempFilePath =
								activity.getFilesDir() + "/transbox/audio/a_tmp"
									+ extension;
						} else {
							tempFilePath =
								activity.getFilesDir() + "/transbox/audio/a_tmp"
									+ extension;
						}
					} catch (Exception ex) {}
				}
				
				// A failed open or write is caught by the outer catch, and the playlist below is
				// still built with this path.
				BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(tempFilePath));
				try {
					buf.write(pendingAudioData);
					buf.flush();
				} finally {
					// Closing in finally releases the file even when write or flush throws.
					buf.close();
				}
				
			} catch (Exception e) {
			}
			
			playlistView = (RecyclerView) findViewById(R.id.list_sb_playlist);
			player = (CuPlayerView) findViewById(R.id.player_view);
			
			ArrayList<CuAudio> playList = new ArrayList<>();
			// The display title is the original file name, while playback reads the temp path.
			playList.add(CuAudio.createFromFile(audioFileName, tempFilePath));
			player.initPlaylist(playList);
			player.registerInvalidPathListener((CuPlayerView.OnInvalidPathListener) this);
			player.registerStatusListener((CuPlayerView.JcPlayerViewStatusListener) this);

			setupPlaylist();
		}
	}

	/**
	 * Pausing also finishes the activity, so it does not come back after being left.
	 */
	@Override public void onPause() {
		super.onPause();
		try {
			player.kill();
		} catch (Exception e) {}
		FileUtils.clearTempDirectory(activity);
		
		// Drops the shared buffer so the audio bytes are not kept after the screen is left.
		pendingAudioData = null;
		try {
			utility.clearTempDir();
		} catch (Exception e) {}
		try {
			finish();
		} catch (Exception e) {}
	}

	/**
	 * Runs the same steps as onPause; it is used after the load-failure popup is dismissed.
	 */
	private void stopAndFinish() {
		try {
			player.kill();
		} catch (Exception e) {}
		FileUtils.clearTempDirectory(activity);
		
		pendingAudioData = null;
		try {
			utility.clearTempDir();
		} catch (Exception e) {}
		try {
			finish();
		} catch (Exception e) {}
	}
	
	@Override protected void onDestroy() {
		// The player was usually already killed in onPause; the try covers both a second kill and
		// a player that was never created.
		super.onDestroy();
		try {
			player.kill();
		} catch (Exception e) {
		}
	}

	protected void setupPlaylist() {
		// The adapter shows the list returned by the player, and removals below go through the
		// player before the adapter is told.
		adapter = new AudioAdapter(player.getMyPlaylist());
		adapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
			// Tapping a row does nothing; only the delete button acts.
			@Override public void onItemClick(int position) {
			}

			@Override public void onDeleteClick(int position) {
				removeAudio(position);
			}
		});

		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		playlistView.setLayoutManager(llm);
		playlistView.setAdapter(adapter);
		((SimpleItemAnimator) playlistView.getItemAnimator()).setSupportsChangeAnimations(false);
	}

	@Override public void onInvalidPath(CuAudio audio) {
		// An unplayable path shows a popup, and closing it stops playback and leaves the screen.
		showPopupNoti(activity, activity.getResources().getString(R.string.al_td_playbox_file_load_fail_msg), new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				stopAndFinish();	
			}
		});
	}

	private void removeAudio(final int position) {
		((SimpleItemAnimator) playlistView.getItemAnimator()).setSupportsChangeAnimations(true);
		player.removeAudio(player.getMyPlaylist()
			.get(position));
		// The position index is looked up in the player's list, so it has to match the adapter
		// row.
		adapter.notifyItemRemoved(position);
		((SimpleItemAnimator) playlistView.getItemAnimator()).setSupportsChangeAnimations(false);
	}

	@Override
	public void onCompletedStatus(CuStatus status) {
            onStatusUpdate(status);
        }

	@Override public void onPausedStatus(CuStatus status) {
	}

	@Override public void onContinueStatus(CuStatus status) {

	}

	@Override public void onPlayingStatus(CuStatus status) {
	}

	@Override public void onTimeChangedStatus(CuStatus status) {
                onStatusUpdate(status);
	}

	@Override public void onPreparedStatus(CuStatus status) {

	}
	
    private void onStatusUpdate(final CuStatus status) {

    }
}
