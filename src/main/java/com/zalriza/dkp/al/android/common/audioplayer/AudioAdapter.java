/*
 * A RecyclerView adapter that shows the titles of a CuAudio list and passes row and delete-button
 * taps on by adapter position. Each bound row gets its CuAudio as the view tag and a split of its
 * width between a left and a right part. The split comes from a per-position weight map that
 * defaults to 0. Row ids come from CuAudio.getId.
 */
package com.zalriza.dkp.al.android.common.audioplayer;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter {
	public static final String TAG = "AudioAdapter";

	/**
	 * Static, so setting a listener on any adapter replaces it for the view holders of every
	 * adapter.
	 */
	private static OnItemClickListener itemClickListener;

	/**
	 * Left-part weight per adapter position; a position with no entry gets 0f, giving the whole
	 * width to the right part.
	 */
	private SparseArray<Float> selectedWeights = new SparseArray<>();

	private List<CuAudio> items;

	public AudioAdapter(List<CuAudio> items) {
		this.items = items;
		// Stable ids let RecyclerView match rows across changes by the value getItemId returns.
		setHasStableIds(true);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		AudioAdapter.itemClickListener = itemClickListener;
	}

	@Override public long getItemId(int position) {
		return items.get(position)
			.getId();
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public AudioAdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.item_playlist, parent, false);

		return new AudioAdapterViewHolder(view);
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((AudioAdapterViewHolder) holder, position);
	}

	public void bindItem(AudioAdapterViewHolder holder, int position) {
		String title = items.get(position)
			.getTitle();
		holder.titleView.setText(title);

		// The tag lets code that has only the row view find its audio item.
		holder.itemView.setTag(items.get(position));
		applyWeight(holder, selectedWeights.get(position, 0f));
	}

	private void applyWeight(AudioAdapterViewHolder holder, float weight) {
		LinearLayout.LayoutParams leftPartParams = (LinearLayout.LayoutParams) holder.leftPart.getLayoutParams();
		LinearLayout.LayoutParams rightPartParams = (LinearLayout.LayoutParams) holder.rightPart.getLayoutParams();
		leftPartParams.weight = weight;
		holder.leftPart.setLayoutParams(leftPartParams);
		// The two weights always sum to 1, for example 0.3 left and 0.7 right.
		rightPartParams.weight = 1f - weight;
		holder.rightPart.setLayoutParams(rightPartParams);
	}

	@Override public int getItemCount() {
		// A null list is shown as empty instead of failing.
		return items == null ? 0 : items.size();
	}

	static class AudioAdapterViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private Button actionButton;
		private View leftPart;
		private View rightPart;

		public AudioAdapterViewHolder(View itemView) {
			super(itemView);
			this.titleView = (TextView) itemView.findViewById(R.id.title);
			this.actionButton = (Button) itemView.findViewById(R.id.action_delete);
			this.leftPart = itemView.findViewById(R.id.left_part);
			this.rightPart = itemView.findViewById(R.id.right_part);

			this.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (itemClickListener != null) {
						// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout
						// is changing, and the value is passed on unchanged.
						itemClickListener.onDeleteClick(getAdapterPosition());
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(getAdapterPosition());
					}
				}
			});
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);

		void onDeleteClick(int position);
	}
}
