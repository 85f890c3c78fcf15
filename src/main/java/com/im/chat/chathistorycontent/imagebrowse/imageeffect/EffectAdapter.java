/*
 * RecyclerView adapter that lists effect items as a thumbnail plus a name and tracks one selected
 * position, which is highlighted with a rounded white outline. A tap stores the position and
 * rebinds every row so that only that row keeps the outline. It then reports the position and the
 * item to the EffectSelectListener.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.widget.imageview.RectangleImageView;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private List<ImageEffectItem> items;
    /**
     * Starts at 0, so the first row is outlined before any tap; setItems does not reset it.
     */
    private int selectedPosition = 0;
    private EffectSelectListener listener;
    /**
     * One shared drawable is set only on the selected row's container; every other row gets a null
     * background.
     */
    private GradientDrawable selectedBackground;

    public EffectAdapter(EffectSelectListener listener) {
        this.listener = listener;
        selectedBackground = new GradientDrawable();
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        selectedBackground.setCornerRadius(BaseAndroidUtilities.dp(4));
        selectedBackground.setColor(Color.TRANSPARENT);
        selectedBackground.setStroke(BaseAndroidUtilities.dp(2), Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public List<ImageEffectItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull final EffectViewHolder holder, final int position) {
        // A null list or a position past the end of the list leaves the row as it was.
        if(items == null || items.size() < position+1) return;
        ImageEffectItem item = items.get(position);
        // item.type is looked up as a string resource; rows without a thumbnail show the stock
        // photo icon.
        holder.nameView.setText(ApplicationUtil.getResString(item.type));
        if (item.thumbnail != null) {
            holder.imageView.setImageBitmap(item.thumbnail);
        } else {
            holder.imageView.setImageResource(R.drawable.icon_type_photo);
        }
        holder.container.setBackground(position == selectedPosition ? selectedBackground : null);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position reported is the one captured at bind time. It stays current because
                // every selection change and setItems rebinds all rows.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position, item);
                }
            }
        });
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.image_effect_item_layout, parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(view);

        return viewHolder;
    }

    public void setItems(List<ImageEffectItem> items) {
        // Keeps the caller's list instance, so getItems returns that same list, and later edits to
        // it appear only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        RectangleImageView imageView;
        TextView nameView;
        ViewGroup container;

        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_effect_imageview);
            nameView = itemView.findViewById(R.id.image_effect_nameview);
            container = itemView.findViewById(R.id.image_container);
        }
    }

    public interface EffectSelectListener {
        void onItemSelected(int position, ImageEffectItem effectItem);
    }
}
