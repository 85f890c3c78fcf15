/*
 * Shows a centred quick-reply tip line in the chat message list. It uses the title renderer in
 * normal layout mode and the simple renderer otherwise, and rebuilds its text layout on every bind
 * so the keyword and theme colour match the current host and position.
 */
package com.im.chat.chatwindow.list.modelview;

import android.text.Layout;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ScreenUtils;

public class QuickReplyTipView extends ModelActionView {

        public QuickReplyTipView(@NonNull ViewBinder binder) {
            super(binder);
        }

        @Override
        @NonNull
        protected MessageInnerView.InnerRenderer<ModelActionView> getRenderer(@NonNull UiMode.LayoutMode mode) {
            return mode == UiMode.LayoutMode.NORMAL ? InternalMode.QR_TITLE : InternalMode.SIMPLE;
        }

        @Override
        protected void updateLayout() {
            // The keyword comes from the hosting QuickReplyMessageActivity when the top view's
            // context is one; any other host shows the tip with an empty keyword.
            String keyword = "";
            if (this.getTopView() != null && this.getTopView().getContext() instanceof QuickReplyMessageActivity) {
                keyword = ((QuickReplyMessageActivity)this.getTopView().getContext()).getKeywordName();
            }
            // Custom chat themes swap which of the two colour resources is used for the tip text.
            int textColor2 = this.getColor2(ChatThemeUtils.isCustomTheme(this.position) ? R.color.color_ffffffff_ff909399 : R.color.color_ff909399_ffffffff);
            // The width is getScreenHeight() minus twice the sum of dp38, dp8 and dp8.
            this.layout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp12()).setTextColor(textColor2)
                    .setText(this.getFormattedString(R.string.quick_reply_tip, keyword))
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setWidth(ScreenUtils.getScreenHeight() - (BaseLayout.getDp38() + BaseLayout.getDp8() + BaseLayout.getDp8()) * 2, 2)
                    .build();
        }

        @Override
        public void onBindView(@NonNull View view) {
            super.onBindView(view);
            // The layout is rebuilt on each bind, after the base class has bound the view.
            this.updateLayout();
        }

    }
