/*
 * Lays out a list of emoji drawables in one horizontal row with a getDp2() gap. Each item is
 * square, at a size chosen from the count: getDp45() for two, getDp35() for three and getDp64()
 * for any other count. setBounds places the items from the left and top edges and draw only paints
 * them, so items appear only after bounds are set.
 */
package com.im.chat.chatwindow.widgets.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;

import java.util.List;

public class StackDrawable extends Drawable
{
    private final List<EmojiUtils2.EmojiItem> items;
    private final int itemSize;

    public StackDrawable(@NonNull List<EmojiUtils2.EmojiItem> items)
    {
        this.items = items;
        int size = items.size();
        if (size == 2)
            itemSize = BaseLayout.getDp45();
        else
            if (size == 3)
                itemSize = BaseLayout.getDp35();
            else
                itemSize = BaseLayout.getDp64();
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        for (int i = 0; i < items.size(); ++ i)
            items.get(i).draw(canvas);
    }

    @Override
    public int getIntrinsicHeight()
    {
        return itemSize;
    }

    @Override
    public int getIntrinsicWidth()
    {
        // Example with three items, getDp35() at 35 and getDp2() at 2: 3 * 35 + 2 * 2 = 109.
        return itemSize * items.size() + BaseLayout.getDp2() * (items.size() - 1);
    }

    @Override
    public int getOpacity()
    {
        // Reads the first item, so an empty list throws here.
        return items.get(0).getOpacity();
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
        for (int i = 0; i < items.size(); ++ i)
        {
            Drawable drawable = items.get(i);
            // Right and bottom do not size the items; each keeps itemSize.
            drawable.setBounds(left, top, left + itemSize, top + itemSize);
            left += BaseLayout.getDp2() + itemSize;
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {

    }
}
