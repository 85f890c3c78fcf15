/*
 * Vertical container that stacks a 1 dp divider above a FocusModeTipView and keeps the divider's
 * visibility equal to the tip view's. bindConversation passes the chat's conversation to the tip
 * view, or null when there is no intent or the intent carries a quoted message.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;

class PanelContainerView extends LinearLayout {
   private FocusModeTipView contentView;

   public PanelContainerView(Context context) {
      super(context);
      this.initLayout();
   }

   private void initLayout() {
      this.setOrientation(VERTICAL);
      final View divider = new View(this.getContext());
      divider.setBackgroundResource(R.color.color_day_input);
      this.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_1));
      this.contentView = new FocusModeTipView(getContext()) {
         @Override
         protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            // Reads the tip view's own visibility rather than the callback argument, because this
            // callback also fires when an ancestor changes visibility.
            divider.setVisibility(contentView.getVisibility());
         }
      };
      this.addView(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   public void bindConversation(@Nullable ChatWindowFragment.ChatIntent chatIntent) {
      Conversation conversation = null;
      // A quoted message or a missing intent clears the tip view's conversation by passing null.
      if(chatIntent != null && !chatIntent.hasQuotedMessage()){
         conversation = chatIntent.conversation;
      }
      this.contentView.setConversation(conversation);
   }

   public PanelContainerView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.initLayout();
   }

   public PanelContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initLayout();
   }
}
