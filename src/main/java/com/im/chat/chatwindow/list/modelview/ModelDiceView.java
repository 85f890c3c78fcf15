/*
 * Shows a message whose trimmed text is exactly one emoji from a fixed set as one large text
 * layout, with no bubble around it. DiceType.typeof picks the matching emoji, or null when there
 * is none. The constructor builds the 64dp layout once from the trimmed show text. The stateless
 * Renderer then sizes the view to that layout, places it at the back view's left edge and draws it
 * there.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.widgets.BaseLayout;

/**
 * A text message that is only a dice emoji, drawn large without a bubble.
 */
public class ModelDiceView extends MessageInnerView {

    /**
     * The emoji that are sent as dice.
     */
    public enum DiceType {
        DICE("🎲"), DART("🎯"), BASKETBALL("🏀"), FOOTBALL("⚽"), SLOT("🎰"), BOWLING("🎳");

        private final String emoji;

        DiceType(String emoji) {
            this.emoji = emoji;
        }

        /**
         * Null or empty text gives null. Otherwise the text is trimmed and compared exactly, so "
         * 🎲 " matches DICE while "🎲🎲" matches nothing.
         */
        @Nullable
        public static DiceType typeof(@Nullable String text) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            String trimmed = text.trim();
            for (DiceType type : values()) {
                if (type.emoji.equals(trimmed)) {
                    return type;
                }
            }
            return null;
        }
    }

    private Layout emojiLayout;

    private ModelDiceView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        // Nothing in this class rebuilds the layout after construction; refreshStatus only
        // invalidates.
        emojiLayout = newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp64())
                .setText(binder.getContent().getRealShowText().trim())
                .build();
    }

    @NonNull
    public static ModelDiceView create(@NonNull ViewBinder binder) {
        return new ModelDiceView(binder);
    }

    /**
     * The send state shows in the status view; the dice itself only needs a redraw.
     */
    public void refreshStatus() {
        invalidateView();
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.DICE;
    }

    @Override
    public Layout getTextLayout() {
        return emojiLayout;
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelDiceView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        return Renderer.INSTANCE;
    }

    private enum Renderer implements InnerRenderer<ModelDiceView> {
        INSTANCE;

        @NonNull
        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelDiceView view, @NonNull UiMode.LayoutMode mode) {
            // The size is exactly the layout's width and height with no padding, which agrees with
            // the zero paddings returned below.
            view.setSize(view.emojiLayout.getWidth(), view.emojiLayout.getHeight());
            return Pair.create(view.width(), view.height());
        }

        @Override
        public int layout(@NonNull ModelDiceView view, @NonNull UiMode.LayoutMode mode, int top) {
            // The view sits at the back view's left edge, and the space it reports using is just
            // its own height.
            view.setPosition(view.binder.getBackView().left(), top);
            return view.height();
        }

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelDiceView view, @NonNull UiMode.LayoutMode mode) {
            // Saving and restoring around the translation keeps the offset from carrying into
            // later drawing on the shared canvas.
            canvas.save();
            canvas.translate(view.left(), view.top());
            view.emojiLayout.draw(canvas);
            canvas.restore();
        }

        @Override
        public int paddingBottom(@NonNull ModelDiceView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int paddingTop(@NonNull ModelDiceView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }
    }
}
