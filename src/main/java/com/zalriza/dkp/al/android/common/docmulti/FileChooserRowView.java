/*
 * One list row with an icon and a name, shown or hidden according to the chooser's current file
 * kind. setData reads the static FileChooserActivity.fileExtension on each call and treats a name
 * ending in "/" as a directory. Directories are shown, except TRANSBOX folders outside the ".BOX"
 * kind, and files are shown only when their extension fits the kind. Hidden rows set the inner
 * container to GONE, so the row keeps its list position but takes no space.
 */
package com.zalriza.dkp.al.android.common.docmulti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

public class FileChooserRowView extends FrameLayout {

	LinearLayout container;
	TextView nameView;
	ImageView iconView;

	public FileChooserRowView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// Inflates with this frame as parent, so the layout's views become children of the row and
		// can be found by id right after.
		LayoutInflater.from(getContext()).inflate(R.layout.frame_file_chooser_row, this);

		container = (LinearLayout) findViewById(R.id.file_chooser_row_container);
		nameView = (TextView) findViewById(R.id.file_chooser_row_name);
		iconView = (ImageView) findViewById(R.id.file_chooser_row_icon);
	}

	public void setData(String name) {
		// The last character is the directory marker, since the activity appends "/" to directory
		// names and the "../" row ends with it too.
		String lastChar = name.substring(name.length() - 1, name.length());
		// Keeps the untruncated name for the TRANSBOX check below, because name may be shortened
		// for display.
		String fullName = name;

		try {
			if(FileChooserActivity.fileExtension.equals(".MP3")) {
				// For the audio kind, a file is shown only if its upper-cased name ends in one of
				// these extensions, so "song.mp3" passes as "SONG.MP3".
				if(!lastChar.equals("/") &&
						!name.toUpperCase().endsWith(".MP3") &&
						!name.toUpperCase().endsWith(".M4A") &&
						!name.toUpperCase().endsWith(".WAV") &&
						!name.toUpperCase().endsWith(".AAC") &&
						!name.toUpperCase().endsWith(".OGG") &&
						!name.toUpperCase().endsWith(".WMA") &&
						!name.toUpperCase().endsWith(".MID") &&
						!name.toUpperCase().endsWith(".AU") &&
						!name.toUpperCase().endsWith(".RM")) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					if(lastChar.equals("/")) {
						iconView.setImageResource(R.drawable.folder_file);
					} else {
						iconView.setImageResource(R.drawable.folder_text);
					}

					// Names over 30 characters keep the first 20 and the last 7 around "...",
					// giving exactly 30; for a 40-character name this drops indices 20 through 32.
					if(name.length() > 30) {
						name = name.substring(0, 20) + "..." + name.substring(name.length() - 7, name.length());
					}
					nameView.setText(name);
				}
			} else if(FileChooserActivity.fileExtension.equals(".MP3_B")) {
				if(!lastChar.equals("/") &&
						!name.toUpperCase().endsWith(".MP3") &&
						!name.toUpperCase().endsWith(".M4A") &&
						!name.toUpperCase().endsWith(".WAV") &&
						!name.toUpperCase().endsWith(".AAC") &&
						!name.toUpperCase().endsWith(".OGG") &&
						!name.toUpperCase().endsWith(".WMA") &&
						!name.toUpperCase().endsWith(".MID") &&
						!name.toUpperCase().endsWith(".AU") &&
						!name.toUpperCase().endsWith(".RM")) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					if(lastChar.equals("/")) {
						iconView.setImageResource(R.drawable.folder_file);
					} else {
						iconView.setImageResource(R.drawable.folder_text);
					}

					if(name.length() > 30) {
						name = name.substring(0, 20) + "..." + name.substring(name.length() - 7, name.length());
					}
					nameView.setText(name);
				}
			} else if(FileChooserActivity.fileExtension.equals(".PDF")) {
				// The kind itself serves as the suffix, so only names ending in .PDF, in any case,
				// are shown.
				if(!lastChar.equals("/") && !name.toUpperCase().endsWith(FileChooserActivity.fileExtension)) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					if(lastChar.equals("/")) {
						iconView.setImageResource(R.drawable.folder_file);
					} else {
						iconView.setImageResource(R.drawable.folder_book);
					}

					if(name.length() > 30) {
						name = name.substring(0, 20) + "..." + name.substring(name.length() - 7, name.length());
					}
					nameView.setText(name);
				}
			} else if(FileChooserActivity.fileExtension.equals(".BOX")) {
				// Same suffix rule as ".PDF", applied to ".BOX".
				if(!lastChar.equals("/") && !name.toUpperCase().endsWith(FileChooserActivity.fileExtension)) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					if(lastChar.equals("/")) {
						iconView.setImageResource(R.drawable.folder_file);
					} else {
						iconView.setImageResource(R.drawable.folder_closed);
					}

					if(name.length() > 30) {
						name = name.substring(0, 20) + "..." + name.substring(name.length() - 7, name.length());
					}
					nameView.setText(name);
				}
			} else if(FileChooserActivity.fileExtension.equals(".MP4_B")) {
				// A wider video list, so "clip.ts" passes through the .TS test.
				if(!lastChar.equals("/") &&
						!name.toUpperCase().endsWith(".AVI") &&
						!name.toUpperCase().endsWith(".MPG") &&
						!name.toUpperCase().endsWith(".MPEG") &&
						!name.toUpperCase().endsWith(".WMV") &&
						!name.toUpperCase().endsWith(".ASF") &&
						!name.toUpperCase().endsWith(".ASX") &&
						!name.toUpperCase().endsWith(".FLV") &&
						!name.toUpperCase().endsWith(".MOV") &&
						!name.toUpperCase().endsWith(".MP4") &&
						!name.toUpperCase().endsWith(".MKV") &&
						!name.toUpperCase().endsWith(".H264") &&
						!name.toUpperCase().endsWith(".TS") &&
						!name.toUpperCase().endsWith(".PS") &&
						!name.toUpperCase().endsWith(".3GP")) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					if(lastChar.equals("/")) {
						iconView.setImageResource(R.drawable.folder_file);
					} else {
						iconView.setImageResource(R.drawable.folder_movie);
					}

					if(name.length() > 30) {
						name = name.substring(0, 20) + "..." + name.substring(name.length() - 7, name.length());
					}
					nameView.setText(name);
				}
			} else if(FileChooserActivity.fileExtension.equals(".MP4")) {
				// Unlike ".MP4_B", this kind accepts only .MP4 files.
				if(!lastChar.equals("/") && !name.toUpperCase().endsWith(".MP4")) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					if(lastChar.equals("/")) {
						iconView.setImageResource(R.drawable.folder_file);
					} else {
						iconView.setImageResource(R.drawable.folder_movie);
					}

					if(name.length() > 30) {
						name = name.substring(0, 20) + "..." + name.substring(name.length() - 7, name.length());
					}
					nameView.setText(name);
				}
			}

			// Runs after the kind branches and can hide a directory they showed: a directory whose
			// full name ends in TRANSBOX/, in any case, is hidden unless the kind is ".BOX".
			if(!FileChooserActivity.fileExtension.equals(".BOX")) {
				if(lastChar.equals("/") && fullName.toUpperCase().endsWith("TRANSBOX/")) {
					container.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any exception, such as equals throwing on a null fileExtension, hides the row.
			e.printStackTrace();
			container.setVisibility(View.GONE);
		}
	}
}
