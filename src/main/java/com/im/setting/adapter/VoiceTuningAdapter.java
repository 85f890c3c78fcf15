/*
 * Lists the voice tuning choices, puts a check mark on the selected one and reports a tapped
 * choice to a listener. Each holder gets a copy of the listener when it is created, so setListener
 * has to run before rows are first created. Each bind hands the holder its tuning for the click.
 * setSelectedTuning only stores the choice, and rows show it when they are next bound.
 */
package com.im.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.view.tintview.TintImageView;
import com.im.setting.laboratory.VoiceTuning;

import java.util.List;

public class VoiceTuningAdapter extends RecyclerView.Adapter<VoiceTuningAdapter.VoiceTuningViewHolder> {

    private OnTuningSelectListener listener;
    /**
     * Normal is checked until setSelectedTuning is called.
     */
    private VoiceTuning selectedTuning = VoiceTuning.Normal;
    /**
     * Keeps the caller's list itself; the adapter makes no copy.
     */
    private final List<VoiceTuning> tunings;

    public VoiceTuningAdapter(List<VoiceTuning> settings) {
        tunings = settings;
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceTuningViewHolder holder, int position) {
        VoiceTuning setting = tunings.get(position);

        // The last row hides its divider, e.g. with 4 tunings only position 3 does.
        holder.lineView.setVisibility(position == tunings.size() - 1 ? View.GONE : View.VISIBLE);
        // The selected choice is found by comparing tunings with ==.
        holder.selectIcon.setSelected(setting == selectedTuning);
        holder.titleView.setText(setting.nameRes);
        // The holder keeps the tuning it is showing, so after recycling a tap reports what the row
        // currently shows.
        holder.setTuning(setting);
    }

    @NonNull
    @Override
    public VoiceTuningViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_changer_item, parent, false);
        VoiceTuningAdapter.VoiceTuningViewHolder holder = new VoiceTuningAdapter.VoiceTuningViewHolder(view);
        holder.setListener(listener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return tunings.size();
    }

    public void setListener(OnTuningSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedTuning(VoiceTuning tuning) {
        selectedTuning = tuning;
    }

    static class VoiceTuningViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView lineView;
        private final TintImageView selectIcon;

        private VoiceTuning tuning;
        private OnTuningSelectListener listener;

        public VoiceTuningViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.message_tv);
            selectIcon = itemView.findViewById(R.id.select_iv);
            lineView = itemView.findViewById(R.id.item_line);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // Reports the tuning from the last bind to the listener given at creation.
            listener.onTuningSelected(tuning);
        }

        public void setTuning(VoiceTuning setting) {
            tuning = setting;
        }

        public void setListener(OnTuningSelectListener listener) {
            this.listener = listener;
        }
    }

    public interface OnTuningSelectListener {
        void onTuningSelected(VoiceTuning tuning);
    }
}
