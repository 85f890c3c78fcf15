/*
 * Shows a centred banner that tells the user whether the chat is encrypted. The banner has a
 * rounded background, a tinted lock icon and a tip of at most two lines. buildLayout chooses the
 * colours, text and icon from the encrypted flag and runs first from the constructor, so a new
 * instance shows the not-encrypted tip. getRenderer returns the NORMAL renderer for every layout
 * mode. That renderer's measure, layout and draw read the icon, text layout and background colour
 * that buildLayout stored. setEncrypted rebuilds those pieces and asks for a new layout pass.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.components.ScalarView;

public class ModelEncryptView extends MessageInnerView implements Cloneable {
    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.ENCRYPT;
    }

    /**
     * Each mode supplies the measure, layout and draw steps for the banner. Both modes return zero
     * top and bottom padding, so the banner adds no spacing of its own around the bubble.
     */
    private enum InternalMode implements InnerRenderer<ModelEncryptView> {
        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelEncryptView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelEncryptView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelEncryptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                // The paint is shared through ScalarView, so it is reset first to clear any text
                // size or style left by other views before the background colour is set.
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(innerView.backgroundColor);
                // The background's bottom edge sits dp4 above height(), so the last dp4 of the
                // measured height is left uncovered.
                canvas.drawRoundRect(innerView.offsetX(), innerView.offsetY(), innerView.right(),
                        innerView.height() - BaseLayout.getDp4(), BaseLayout.getDp8(), BaseLayout.getDp8(),
                        ScalarView.getPaint());

                // Centres the icon vertically in the height that remains after dp8 and dp4 are
                // taken away. With dp values as pixels, height 60, dp8 8, dp4 4 and an icon 24
                // high give an offset of (60 - 8 - 4 - 24) >> 1 = 6.
                int y = innerView.offsetY() + ((innerView.height() -
                        BaseLayout.getDp8() - BaseLayout.getDp4() - innerView.iconDrawable.getIntrinsicHeight()) >> 1);
                innerView.iconDrawable.setBounds(innerView.offsetX() + BaseLayout.getDp12(), y,
                        innerView.offsetX() + BaseLayout.getDp12() + innerView.iconDrawable.getIntrinsicWidth(),
                        innerView.iconDrawable.getIntrinsicHeight() + y);
                innerView.iconDrawable.draw(canvas);

                // The canvas state is saved so the translation used to place the text cannot shift
                // later drawing on the shared canvas.
                canvas.save();
                canvas.translate(innerView.iconDrawable.getBounds().right + BaseLayout.getDp8(),
                        BaseLayout.getDp8() + BaseLayout.getDp6());
                innerView.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int layout(@NonNull ModelEncryptView innerView, @NonNull UiMode.LayoutMode layoutMode, int bottom) {
                // Falls back to getScreenHeight() when the top view is missing or not yet
                // measured. The result is halved afterwards in either case.
                int left = ChatViewUtilities.getScreenHeight();
                int screenWidth = innerView.getTopView() != null ? innerView.getTopView().getMeasuredWidth() : 0;
                if (screenWidth > 0) {
                    // Centres the banner horizontally. A parent 1080 wide and a banner 600 wide
                    // give (1080 - 600) >> 1 = 240.
                    left = screenWidth - innerView.width();
                }
                left = left >> 1;
                innerView.offset(left, BaseLayout.getDp8());
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelEncryptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                // The width adds a dp8 gap between icon and text and a dp12 inset on each side.
                // The height adds dp6 above and below the text, plus dp8 and dp4. These match the
                // offsets used in draw.
                innerView.setSize(innerView.iconDrawable.getIntrinsicWidth() + BaseLayout.getDp8() + BaseLayout.getDp12() * 2 + innerView.textLayout.getWidth(),
                        innerView.textLayout.getHeight() + BaseLayout.getDp6() * 2 + BaseLayout.getDp8() + BaseLayout.getDp4());
                return Pair.create(innerView.width(), innerView.height());
            }
        },
        SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelEncryptView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelEncryptView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelEncryptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                if (innerView.getTopView() == null) {
                    return;
                }
                int y = innerView.offsetY() + (innerView.textLayout.getHeight() -
                        innerView.iconDrawable.getIntrinsicHeight() >> 1);
                innerView.iconDrawable.setBounds(innerView.offsetX(), y,
                        innerView.offsetX() + innerView.iconDrawable.getIntrinsicWidth(),
                        innerView.iconDrawable.getIntrinsicHeight() + y);
                innerView.iconDrawable.draw(canvas);

                canvas.save();
                canvas.translate(innerView.iconDrawable.getBounds().right + BaseLayout.getDp8(),
                        BaseLayout.getDp8());
                innerView.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int layout(@NonNull ModelEncryptView innerView, @NonNull UiMode.LayoutMode layoutMode, int bottom) {
                int left = ChatViewUtilities.getScreenHeight();
                int screenWidth = innerView.getTopView() != null ? innerView.getTopView().getMeasuredWidth() : 0;
                if (screenWidth > 0) {
                    left = screenWidth - innerView.width();
                }
                left = left >> 1;
                innerView.offset(left, BaseLayout.getDp8());
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelEncryptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                innerView.setSize(innerView.iconDrawable.getIntrinsicWidth() + BaseLayout.getDp8() + innerView.textLayout.getWidth(),
                        innerView.textLayout.getHeight() + BaseLayout.getDp8() + BaseLayout.getDp4());
                return Pair.create(innerView.width(), innerView.height());
            }
        };
    }

    /**
     * Defaults to false. It changes only through setEncrypted, which rebuilds the layout each time
     * the value differs.
     */
    private boolean encrypted;
    private Drawable iconDrawable;
    private Layout textLayout;
    private int backgroundColor;
    private int textColor;

    @NonNull
    @Override
    protected InnerRenderer<ModelEncryptView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        return InternalMode.NORMAL;
    }

    public ModelEncryptView(@NonNull ViewBinder viewBinder) {
        super(viewBinder, viewBinder.getAccountId());
        this.binder.setDirect(UiMode.Direct.CENTER);
        buildLayout();
    }

    /**
     * The width reserves dp8 of spacing, plus two dp12 insets when the position uses a custom
     * theme. The height uses the same sum as NORMAL.measure.
     */
    protected void measureSize() {
        int leftOffset = ChatThemeUtils.isCustomTheme(this.position) ? BaseLayout.getDp8() + BaseLayout.getDp12() * 2 : BaseLayout.getDp8();
        setSize(leftOffset + iconDrawable.getIntrinsicWidth() + textLayout.getWidth(),
                BaseLayout.getDp6() * 2 + BaseLayout.getDp8() + textLayout.getHeight() + BaseLayout.getDp4());
    }

    public void buildLayout() {
        String tip;
        // The text width limit starts from the screen dimension and subtracts fixed margins and
        // insets. It is passed to the builder together with the number 2.
        int maxWidth = ChatViewUtilities.getScreenHeight() - BaseLayout.getDp15() * 2 - BaseLayout.getDp12() * 2 - BaseLayout.getDp8() - BaseLayout.getDp24();
        if (isEncrypted()) {
            backgroundColor = getColor2(R.color.color_fffff5d0_ff333333);
            textColor = getColor2(R.color.color_ff606266_fffee36b);
            tip = getLocalizedString(R.string.encryption_tip);
            textLayout = new TextLayoutBuilder().setTextSize(BaseLayout.getSp13())
                    .setText(tip).setTextColor(textColor)
                    .setWidth(maxWidth, 2).build();
        } else {
            backgroundColor = getColor2(R.color.color_ffdefacd_ff333333);
            textColor = getColor2(R.color.color_ff606266_ffafe98b);
            tip = getLocalizedString(R.string.no_encryption_tip);
            textLayout = new TextLayoutBuilder().setTextSize(BaseLayout.getSp13())
                    .setText(tip).setTextColor(textColor)
                    .setWidth(maxWidth, 2).build();
        }
        // The icon is tinted with the text colour, so the icon and the tip change colour together
        // when the encrypted state flips.
        iconDrawable = ChatViewUtilities.tintDrawable(getDrawable2(R.drawable.icon_encrypt), textColor);
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final void setEncrypted(boolean encrypted) {
        // Returns early on an unchanged value, which avoids rebuilding the text layout and
        // relaying out when nothing changes.
        if (this.encrypted == encrypted) return;
        this.encrypted = encrypted;
        buildLayout();
        // A relayout is needed because the new tip text can have a different width and line count,
        // and measure depends on both.
        requestRelayout();
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // The superclass hit test still runs. The method returns false in both branches, so the
        // banner never takes a touch.
        if (!super.containsTouch(event)) {
            return false;
        }
        return false;
    }
}
