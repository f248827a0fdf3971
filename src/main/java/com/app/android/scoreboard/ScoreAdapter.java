/*
 * Shows Score entries in a RecyclerView, with a rank, a name and a score on each score_item row.
 * New lists go through AsyncListDiffer, which diffs them off the main thread against the current
 * list and matches entries by Android id. After each update the whole range is rebound, because
 * the rank label comes from the row position rather than from the entry. getItemId derives stable
 * ids from the Android id, for use when the dialog turns stable ids on.
 */
package com.app.android.scoreboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.AndroidLauncher;
import com.app.android.R;
import com.app.android.Utils;
import com.app.android.scoreboard.database.Score;

import java.util.ArrayList;

public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ViewHolder> {

    private final AndroidLauncher launcher;
    private final AsyncListDiffer<Score> differ;

    public ScoreAdapter(AndroidLauncher activity) {
        launcher = activity;
        // Entries match by Android id, ignoring case, and their contents count as equal when the
        // score is unchanged.
        differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<Score>() {
            @Override
            public boolean areItemsTheSame(@NonNull Score oldItem, @NonNull Score newItem) {
                return oldItem.getAndroidId().equalsIgnoreCase(newItem.getAndroidId());
            }
            @Override
            public boolean areContentsTheSame(@NonNull Score oldItem, @NonNull Score newItem) {
                return oldItem.getScore() == newItem.getScore();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // The shown rank is position + 1, so the submitted list must already be sorted best
            // first.
            Score score = differ.getCurrentList().get(position);
            // The device's own entry shows "YOU" and sets the row's selected state, which the
            // layout can style.
            holder.nameView.setText(score.isMyScore() ? "YOU" : score.getName());
            holder.scoreView.setText(Integer.toString(score.getScore()));
            holder.rankView.setText("#" + (position + 1));
            holder.itemView.setSelected(score.isMyScore());
        } catch (Exception e) {
            launcher.handledException(e);
        }
    }

    public void submitList(ArrayList<Score> scores) {
        try {
            // Ranks come from row positions, so every row is rebound once the new list is in.
            differ.submitList(scores, () -> notifyItemRangeChanged(0, getItemCount()));
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public long getItemId(int position) {
        // Positions past the current list fall back to the default id instead of throwing.
        if (differ.getCurrentList().size() > position)
            return differ.getCurrentList().get(position).getAndroidId().hashCode();
        else return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView rankView, nameView, scoreView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.tvRank);
            nameView = itemView.findViewById(R.id.tvName);
            scoreView = itemView.findViewById(R.id.tvScore);
        }
    }
}
