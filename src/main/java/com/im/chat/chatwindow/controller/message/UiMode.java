/*
 * Geometry and layout rules for chat message bubbles. Grouping constants place a message within a
 * run of consecutive incoming or outgoing messages; getRadii turns them into corner radii from the
 * user's corner setting, and each LayoutMode uses them to pick vertical margins. layoutMode picks
 * CARD for card binders, otherwise NORMAL for custom themes and SIMPLE for the rest; that mode
 * then measures, lays out and draws the binder's outer and inner views plus extras such as
 * reaction, status, discuss and quote views. getImageSize fits attachment aspect ratios under the
 * mode's maximum size.
 */
package com.im.chat.chatwindow.controller.message;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelLotteryView;
import com.im.chat.chatwindow.list.modelview.ModelReactionView;
import com.im.chat.chatwindow.list.modelview.ModelStatusView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.common.util.ScreenUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.lorrotor.components.ScalarView;

public final class UiMode {
  public static final boolean DISABLE_PRELOAD = false;
  public static final boolean ENABLE_COMPOSE = false;
  public static final boolean SHOW_ID = false;

  /**
   * Lies outside 0..6, so getRadii returns square corners for it and the NORMAL and SIMPLE margin
   * methods fall back to one dp.
   */
  public static final byte GROUPING_INIT = -1;

  /**
   * Values 0..6 also serve as row indexes into each mode's groupHeight table, so their order must
   * match the table rows.
   */
  public static final byte GROUPING_NORMAL = 0;

  public static final byte GROUPING_IN_START = 1;

  public static final byte GROUPING_OUT_START = 2;

  public static final byte GROUPING_IN_MIDDLE = 3;

  public static final byte GROUPING_OUT_MIDDLE = 4;

  public static final byte GROUPING_IN_END = 5;

  public static final byte GROUPING_OUT_END = 6;

  public static final int MSG_FORWARD_CHECK = 2;

  /**
   * The type argument is not read; the mode comes from the view's own binder.
   */
  public static void draw(@NonNull Canvas canvas, @NonNull MessageInnerView inner, int type) {
      inner.drawInner(layoutMode(inner.getBinder()), canvas);
  }

  /**
   * Radii come as x/y pairs for top-left, top-right, bottom-right, bottom-left, as the corner
   * comments in getRadii mark; this zeroes the top pair of corners, and with top set it gives all
   * bottom corners the small joint radius, e.g. a 30px corner setting and an 8px dp_4 yield 8.
   */
  public static float[] getBottomRadii(byte groupMode, boolean top) {
      float[] cr = UiMode.getRadii(groupMode);
      cr[0] = 0;
      cr[1] = 0;
      cr[2] = 0;
      cr[3] = 0;
      if (top) {
          float f = Math.min(AppearanceHelper.getMessageCornersPx(AppearanceManager.getInstance(CurrentUser.getUserId()).getChatMessageCorners()),
                  BaseLayout.getDimenPx(R.dimen.dp_4));
          cr[4] = f;
          cr[5] = f;
          cr[6] = f;
          cr[7] = f;
      }
      return cr;
  }

  @DrawableRes
  public static int getFileIcon(@NonNull String exName) {
      return FileTypeUtils.getIconRes(exName);
  }

  public static Size getImageSize(ViewBinder binder) {
      // Both attachment branches size the media against this mode-specific maximum, with the link
      // flag shrinking it.
      final int layoutMax = layoutMode(binder).dpMax(binder.isForLink());
      if (binder.getContent().getAttachment() instanceof ImageAttachment) {
          int min = BaseLayout.getDp100();
          return getImageSize(((ImageAttachment) binder.getContent().getAttachment()).getWidth(),
                  ((ImageAttachment) binder.getContent().getAttachment()).getHeight(), min, min, layoutMax);
      } else if (binder.getContent().getAttachment() instanceof VideoAttachment) {
          int imageSizeMin = BaseLayout.getDp160() + 2 * BaseLayout.getDp10();
          int imageSizeMax = BaseLayout.getDp135() + BaseLayout.getDp4() + BaseLayout.getDp1();
          return getImageSize(((VideoAttachment) binder.getContent().getAttachment()).getWidth(),
                  ((VideoAttachment) binder.getContent().getAttachment()).getHeight(), imageSizeMin, imageSizeMax, layoutMax);
      } else {
          // Non-media attachments, including a null attachment, fail both instanceof checks and
          // get a zero size.
          return new Size(0, 0);
      }
  }

  public static float[] getRadii(byte groupMode) {
      // Guards the switch and keeps GROUPING_INIT (-1) on square corners.
      if (groupMode < GROUPING_NORMAL || groupMode > GROUPING_OUT_END) {
          return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
      }
      // r is the user's corner radius in pixels; rs caps it at dp_4 for corners where the bubble
      // touches a grouped neighbour, e.g. r 36 and dp_4 12 give rs 12, while r 6 keeps rs 6.
      int r = AppearanceHelper.getMessageCornersPx(AppearanceManager.getInstance(CurrentUser.getUserId()).getChatMessageCorners());
      int rs = Math.min(r, BaseLayout.getDimenPx(R.dimen.dp_4));
      switch (groupMode) {
          case GROUPING_IN_START:
              // Incoming run start: only the bottom-left corner is small, where the next incoming
              // bubble follows.
              return new float[]{r, r, r, r, r, r, rs, rs};
          case GROUPING_OUT_START:
              // Outgoing run start: only the bottom-right corner is small.
              return new float[]{r, r, r, r, rs, rs, r, r};
          case GROUPING_IN_MIDDLE:
              // left top
              // left bottom
              return new float[]{rs, rs, r, r, r, r, rs, rs};
          case GROUPING_IN_END:
              // Incoming run end: only the top-left corner, joined to the bubble above, is small.
              return new float[]{rs, rs, r, r, r, r, r, r};
          case GROUPING_OUT_END:
              // Outgoing run end: only the top-right corner is small.
              return new float[]{r, r, rs, rs, r, r, r, r};
          case GROUPING_OUT_MIDDLE:
              // right top
              // right bottom
              return new float[]{r, r, rs, rs, rs, rs, r, r};
          case GROUPING_NORMAL:
              // left top
              return new float[]{BaseLayout.getDp18(), r, r, r, r, r, r, r};
          default:
              return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
      }
  }

  /**
   * Zeroes the bottom pair of corners and keeps the top ones, e.g. GROUPING_IN_MIDDLE gives {rs,
   * rs, r, r, 0, 0, 0, 0}.
   */
  public static float[] getTopRadii(byte groupMode) {
      float[] cr = UiMode.getRadii(groupMode);
      cr[4] = 0;
      cr[5] = 0;
      cr[6] = 0;
      cr[7] = 0;
      return cr;
  }

  /**
   * Half-open bounds: left and top are inside, right and bottom are not, so x equal to r misses.
   */
  public static boolean isContains(int l, int t, int r, int b, float x, float y) {
      return x >= l && x < r && y >= t && y < b;
  }

  public static boolean isInRect(Rect rect, float x, float y) {
      // Casting truncates toward zero, so 9.7 tests as 9 and -0.5 as 0, which counts as inside a
      // rect starting at 0.
      return rect.contains((int) x, (int) y);
  }

  @NonNull
  public static LayoutMode layoutMode(@NonNull ViewBinder binder) {
      // Cards take CARD whatever the account theme.
      if (binder.isForCard()) {
          return LayoutMode.CARD;
      } else {
          return layoutMode(binder.getAccountId());
      }
  }

  @NonNull
  public static LayoutMode layoutMode(int accountId) {
      if (ChatThemeUtils.isCustomTheme(accountId)) {
          return LayoutMode.NORMAL;
      } else {
          return LayoutMode.SIMPLE;
      }
  }

  @NonNull
  public static Size getImageSize(int imageWidth, int imageHeight, int imageSizeMin, int imageSizeMax, int layoutMax) {
      float wd;
      float hd;
      float limit = imageHeight * 1.0f / imageWidth;
      if (limit < 1.4f) {
          wd = layoutMax;
          hd = imageHeight / (imageWidth * 1.0f / wd);
      } else {
          hd = layoutMax * 1.4f;
          wd = imageWidth / (imageHeight / hd);
      }
      return new Size((int) Math.ceil(wd), (int) Math.ceil(hd));
  }

  // 左右显示方向
  public enum Direct {
      LEFT,
      RIGHT,
      CENTER
  }

  // 来源类型
  public enum OriginType {
      NORMAL,
      LIST,
      GROUP
  }

  /**
   * Among these types, only NORMAL is checked by the measure, layout and draw passes in this file.
   */
  public enum MsgPlaceType {
    NORMAL,
    CARD,
    DISCUSS,
    LINK,
    SCHEDULE,
    COMBINED,
    TOPIC,
    QUICK_REPLY,
    MENTIONS
  }

  /**
   * Contract for each LayoutMode; the one-argument dpTextMax and dpComposeMax are shared on the
   * enum through LayoutModeUtils, layout and draw are shared but CARD overrides layout, and each
   * constant supplies its own measure, maxima and margins.
   */
  interface LayoutModeAction {
      int dpComposeMax(boolean forLink);

      int dpMax(boolean forLink);

      int dpTextMax(boolean forLink);

      int dpTextMax(boolean forLink, int containerPadding);

      void draw(@NonNull Canvas canvas, @NonNull ViewBinder binder);

      /**
       * groupY is expected to be the sum of the top and bottom margins, which every constant
       * keeps.
       */
      int groupBottomY(int groupMode);

      int groupTopY(int groupMode);

      int groupY(int groupMode);

      void layout(@NonNull ViewBinder binder);

      @NonNull
      Pair<Integer, Integer> measure(@NonNull ViewBinder binder);
  }

  // 根据 binder 的类型选择 LayoutMode
  public enum LayoutMode implements LayoutModeAction {
      NORMAL {

          // Rows follow grouping modes 0..6 and columns hold {top, bottom} margin dimen ids
          // resolved per call; run edges get dp_4 and joints between grouped bubbles dp_1, e.g.
          // GROUPING_IN_START gives dp_4 above and dp_1 below.
          private final int[][] groupHeight = {
                  { R.dimen.dp_4, R.dimen.dp_4 }, { R.dimen.dp_4, R.dimen.dp_1 },
                  { R.dimen.dp_4, R.dimen.dp_1 }, { R.dimen.dp_1, R.dimen.dp_1 },
                  { R.dimen.dp_1, R.dimen.dp_1 }, { R.dimen.dp_1, R.dimen.dp_4 },
                  { R.dimen.dp_1, R.dimen.dp_4 },
          };

          @Override
          public int dpMax(boolean forLink) {
              // Link bubbles lose an extra 2*dp12 + dp10 on top of the fixed paddings taken from
              // the screen height.
              int forCombined = forLink ? 2 * BaseLayout.getDp12() + BaseLayout.getDp10() : 0;
              return ScreenUtils.getScreenHeight() - BaseLayout.getDp32() - BaseLayout.getDp15() - BaseLayout.getDp8() - BaseLayout.getDp15() - BaseLayout.getDp4() - BaseLayout.getDp28() - forCombined;
          }

          @Override
          public int dpTextMax(boolean forLink, int containerPadding) {
              // Removes the bubble's 2*dp12 horizontal padding and the container padding, e.g.
              // 1000 - 72 - 20 = 908 with 36px dp12 and 20px padding.
              return this.dpMax(forLink) - 2 * BaseLayout.getDp12() - containerPadding;
          }

          @Override
          public int groupBottomY(int groupMode) {
              // Out-of-range modes such as GROUPING_INIT would index past the table, so they get
              // one dp.
              if (groupMode < GROUPING_NORMAL || groupMode > GROUPING_OUT_END) {
                  return BaseLayout.getDp1();
              }
              return ApplicationUtil.getDimensionInt(groupHeight[groupMode][1]);
          }

          @Override
          public int groupTopY(int groupMode) {
              if (groupMode < GROUPING_NORMAL || groupMode > GROUPING_OUT_END) {
                  return BaseLayout.getDp1();
              }
              return ApplicationUtil.getDimensionInt(groupHeight[groupMode][0]);
          }

          @Override
          public int groupY(int groupMode) {
              return groupTopY(groupMode) + groupBottomY(groupMode);
          }

          @NonNull
          @Override
          public Pair<Integer, Integer> measure(@NonNull final ViewBinder binder) {
              // Width is the widest child and height the sum of stacked children.
              int w = 0;
              int h = 0;
              for (final MessageInnerView outer : binder.getOuters()) {
                  if (outer == null) {
                      continue;
                  }
                  if (!outer.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  // Reaction views are left out here and added once after the inners.
                  if (outer instanceof ModelReactionView) {
                      continue;
                  }
                  Pair<Integer, Integer> size = outer.measureWithMode(this);
                  w = Math.max(size.first, w);
                  h += size.second;
              }
              for (final MessageInnerView inner : binder.getInners()) {
                  if (!inner.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  Pair<Integer, Integer> size = inner.measureWithMode(this);
                  w = Math.max(size.first, w);
                  h += size.second;
                  // Stops after the first inner that allows NORMAL, so later inners add no size;
                  // layout and draw stop at the same inner, which keeps the three passes in step.
                  if (inner.allowsOriginType(OriginType.NORMAL)) {
                      break;
                  }
              }
              // +reaction
              ModelReactionView reactionView = binder.getReactionView();
              if (reactionView != null) {
                  Pair<Integer, Integer> size = reactionView.measureWithMode(this);
                  // Reaction height always counts, but reactions widen the bubble only when drawn
                  // inside it and the message is neither image nor video.
                  if (reactionView.shouldDrawInsideBubble()) {
                      if (binder.getMainType() != ViewBinder.InnerType.IMAGE
                              && binder.getMainType() != ViewBinder.InnerType.VIDEO) {
                          w = Math.max(size.first, w);
                      }
                  }
                  h += size.second;
              }
              // + status
              ScalarView statusView = binder.getStatusView();
              if (statusView != null) {
                  // Status only widens the bubble, by its width plus 2*dp12 padding, and adds no
                  // height.
                  w = Math.max(statusView.width() + 2 * BaseLayout.getDp12(), w);
              }
              // + lottery
              int backWidth = w;
              int backHeight = h;
              // With a lottery view the background takes the lottery's own size, and the height
              // sum is rebuilt from the lottery, discuss, reaction and quote heights, dropping the
              // total from the loops; width keeps the loop result.
              if (binder.canDrawNormalLottery()) {
                  ModelLotteryView lotteryView = (ModelLotteryView) binder.getInnerView(ModelLotteryView.class);
                  if (lotteryView != null) {
                      backWidth = lotteryView.width();
                      backHeight = lotteryView.height();
                      h = lotteryView.height()
                          + (binder.getDiscussView() != null ? binder.getDiscussView().height() : 0)
                          + (binder.getReactionView() != null ? binder.getReactionView().height() : 0)
                          + (binder.getQuoteView() != null ? binder.getQuoteView().height() : 0);
                  }
              }
              // +背景只负责测量宽高，位置由下面负责
              binder.getBackView()
                  .setSize(backWidth, backHeight);
              // += group margin
              h +=  binder.isDirectCenter() ? 0 : groupY(binder.groupingMode());
              return Pair.create(w, h);
          }

      },
      SIMPLE {

          // Same row layout as NORMAL, with dp_8 at run edges and dp_4 between grouped bubbles.
          private final int[][] groupHeight = {
                  { R.dimen.dp_8, R.dimen.dp_8 }, { R.dimen.dp_8, R.dimen.dp_4 },
                  { R.dimen.dp_8, R.dimen.dp_4 }, { R.dimen.dp_4, R.dimen.dp_4 },
                  { R.dimen.dp_4, R.dimen.dp_4 }, { R.dimen.dp_4, R.dimen.dp_8 },
                  { R.dimen.dp_4, R.dimen.dp_8 },
          };

          @Override
          public int dpMax(boolean forLink) {
              // Subtracts dp32, two dp15 and dp8 from the screen height, plus dp10 more for links.
              return ScreenUtils.getScreenHeight() - BaseLayout.getDp32() - BaseLayout.getDp15() * 2 - BaseLayout.getDp8() - (forLink ? BaseLayout.getDp10() : 0);
          }

          @Override
          public int dpTextMax(boolean forLink, int containerPadding) {
              // No bubble padding is removed here, unlike NORMAL, only the container padding.
              return this.dpMax(forLink) - containerPadding;
          }

          @Override
          public int groupBottomY(int groupMode) {
              if (groupMode < GROUPING_NORMAL || groupMode > GROUPING_OUT_END) {
                  return BaseLayout.getDp1();
              }
              return ApplicationUtil.getDimensionInt(groupHeight[groupMode][1]);
          }

          @Override
          public int groupTopY(int groupMode) {
              if (groupMode < GROUPING_NORMAL || groupMode > GROUPING_OUT_END) {
                  return BaseLayout.getDp1();
              }
              return ApplicationUtil.getDimensionInt(groupHeight[groupMode][0]);
          }

          @Override
          public int groupY(int groupMode) {
              return groupTopY(groupMode) + groupBottomY(groupMode);
          }

          @NonNull
          @Override
          public Pair<Integer, Integer> measure(@NonNull final ViewBinder binder) {
              int w = 0;
              int h = 0;
              for (final MessageInnerView outer : binder.getOuters()) {
                  if (outer == null) {
                      continue;
                  }
                  if (!outer.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  Pair<Integer, Integer> size = outer.measureWithMode(this);
                  // Status outers are still measured but not summed; the binder's status view is
                  // added after the inners instead.
                  if (outer instanceof ModelStatusView) {
                      continue;
                  }
                  w = Math.max(size.first, w);
                  h += size.second;
              }

              for (final MessageInnerView inner : binder.getInners()) {
                  if (!inner.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  Pair<Integer, Integer> size = inner.measureWithMode(this);
                  w = Math.max(size.first, w);
                  h += size.second;
                  if (inner.allowsOriginType(OriginType.NORMAL)) {
                      break;
                  }
              }
              // +status
              MessageInnerView statusView = binder.getStatusView();
              if (statusView != null) {
                  Pair<Integer, Integer> size = statusView.measureWithMode(this);
                  w = Math.max(size.first, w);
                  // Unlike NORMAL, status is stacked below the content and adds its height as well
                  // as width.
                  h += size.second;
              }
              // +背景只负责测量宽高，位置由下面负责
              binder.getBackView()
                  .setSize(w, h);
              // += group margin
              h +=  binder.isForLink() ? 0 : (binder.isDirectCenter() ? 0 : groupY(binder.groupingMode()));
              return Pair.create(w, h);
          }
      },
      CARD {

          @Override
          public int dpMax(boolean forLink) {
              // Ignores the link flag; only two dp15 margins come off the screen height.
              return ScreenUtils.getScreenHeight() - BaseLayout.getDp15() * 2;
          }

          @Override
          public int dpTextMax(boolean forLink, int containerPadding) {
              return this.dpMax(forLink) - containerPadding;
          }

          @Override
          public int groupBottomY(int groupMode) {
              // Cards have no grouping margins, so groupY adds nothing in measure.
              return 0;
          }

          @Override
          public int groupTopY(int groupMode) {
              return 0;
          }

          @Override
          public int groupY(int groupMode) {
              return 0;
          }

          // Same as the shared layout except that discuss is laid out even inside a media group,
          // and receipt and lottery foreground views are not laid out.
          @Override
          public void layout(@NonNull final ViewBinder binder) {
              int h = 0;
              for (final MessageInnerView outer : binder.getOuters()) {
                  if (outer == null) {
                      continue;
                  }
                  if (!outer.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  h = Math.max(outer.layoutWithMode(this, h), h);
              }
              for (final MessageInnerView inner : binder.getInners()) {
                  if (!inner.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  h = inner.layoutWithMode(this, h);
                  if (inner.allowsOriginType(OriginType.NORMAL)) {
                      break;
                  }
              }
              MessageInnerView discussView = binder.getDiscussView();
              if (discussView != null) {
                  discussView.layoutWithMode(this, h);
              }
              MessageInnerView quoteView = binder.getQuoteView();
              if (quoteView != null) {
                  quoteView.layoutWithMode(this, h);
              }
          }

          @NonNull
          @Override
          public Pair<Integer, Integer> measure(@NonNull final ViewBinder binder) {
              int w = 0;
              int h = 0;
              for (final MessageInnerView outer : binder.getOuters()) {
                  if (outer == null) {
                      continue;
                  }
                  if (!outer.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  Pair<Integer, Integer> size = outer.measureWithMode(this);
                  w = Math.max(size.first, w);
                  h += size.second;
              }

              for (final MessageInnerView inner : binder.getInners()) {
                  if (!inner.supportsOriginType(OriginType.NORMAL)) {
                      continue;
                  }
                  Pair<Integer, Integer> size = inner.measureWithMode(this);
                  w = Math.max(size.first, w);
                  // All inners that support NORMAL are summed here, with no early stop, and no
                  // reaction, status or background sizing follows.
                  h += size.second;
              }
              // += group margin
              h +=  binder.isDirectCenter() ? 0 : groupY(binder.groupingMode());
              return Pair.create(w, h);
          }

      }
      ;

      @Override
      abstract public int dpMax(boolean forLink);

      @Override
      abstract public int dpTextMax(boolean forLink, int containerPadding);

      @Override
      abstract public int groupBottomY(int groupMode);

      @Override
      abstract public int groupTopY(int groupMode);

      @Override
      public void layout(@NonNull final ViewBinder binder) {
          // h carries the running y offset: each view's layoutWithMode takes the current offset
          // and returns a new one.
          int h = 0;
          for (final MessageInnerView outer : binder.getOuters()) {
              if (outer == null) {
                  continue;
              }
              if (!outer.supportsOriginType(OriginType.NORMAL)) {
                  continue;
              }
              // Taking the maximum stops an outer that returns a smaller offset from moving later
              // views up.
              h = Math.max(outer.layoutWithMode(this, h),h);
          }
          for (final MessageInnerView inner : binder.getInners()) {
              if (!inner.supportsOriginType(OriginType.NORMAL)) {
                  continue;
              }
              // Inners stack, so each one's returned offset becomes the start of the next, up to
              // the same stopping inner as measure.
              h = inner.layoutWithMode(this, h);
              if (inner.allowsOriginType(OriginType.NORMAL)) {
                  break;
              }
          }
          // Discuss, quote, receipt and lottery foreground are all placed from the same offset,
          // and their returned offsets are not used.
          MessageInnerView discussView = binder.getDiscussView();
          if (discussView != null && !binder.isInMediaGroup()) {
              discussView.layoutWithMode(this, h);
          }
          MessageInnerView quoteView = binder.getQuoteView();
          if (quoteView != null) {
              quoteView.layoutWithMode(this, h);
          }
          MessageInnerView receiptFlag = binder.getReceiptFlagView();
          if (receiptFlag != null) {
              receiptFlag.layoutWithMode(this, h);
          }
          MessageInnerView lotteryForegroundView = binder.getLotteryForegroundView();
          if (lotteryForegroundView != null) {
              lotteryForegroundView.layoutWithMode(this, h);
          }
      }

      @Override
      public void draw(@NonNull Canvas canvas, @NonNull final ViewBinder binder) {
          for (final MessageInnerView outer : binder.getOuters()) {
              if (outer == null) {
                  continue;
              }
              // Outers are filtered by their outer type's sequential-draw flag here, not by origin
              // type as in measure and layout.
              if (outer.getOuterType().isSequentialDraw()) {
                  outer.drawInner(this, canvas);
              }
          }
          for (final MessageInnerView inner : binder.getInners()) {
              if (!inner.supportsOriginType(OriginType.NORMAL)) {
                  continue;
              }
              inner.drawInner(this, canvas);
              if (inner.allowsOriginType(OriginType.NORMAL)) {
                  break;
              }
          }

          // + status
          if (!(binder.isTargetType(ViewBinder.InnerType.ENCRYPT))
                  && !binder.isDirectCenter() && binder.getStatusView() != null) {
              binder.getStatusView().drawInner(this, canvas);
          }

          // +discuss
          if (binder.getDiscussView() != null && binder.getDiscussView().supportsOriginType(OriginType.NORMAL)) {
              binder.getDiscussView().drawInner(this, canvas);
          }
          // +quote
          if (binder.getQuoteView() != null && binder.getQuoteView().supportsOriginType(OriginType.NORMAL)) {
              binder.getQuoteView().drawInner(this, canvas);
          }
          // + receipt
          if (binder.getReceiptFlagView() != null && binder.getReceiptFlagView().supportsOriginType(OriginType.NORMAL)) {
              binder.getReceiptFlagView().drawInner(this, canvas);
          }
          // +pin
          if (binder.getPinView() != null && binder.getPinView().supportsOriginType(OriginType.NORMAL)) {
              binder.getPinView().drawInner(this, canvas);
          }
          // +lottery
          if (binder.getLotteryForegroundView() != null && binder.getLotteryForegroundView().supportsOriginType(OriginType.NORMAL)) {
              binder.getLotteryForegroundView().drawInner(this, canvas);
          }
          // +inline keyboard
          if (binder.getInineKeyboardView() != null && binder.getInineKeyboardView().supportsOriginType(OriginType.NORMAL)) {
              binder.getInineKeyboardView().drawInner(this, canvas);
          }
      }
      @Override
      public int dpComposeMax(boolean forLink) {
          // Both one-argument maxima delegate to LayoutModeUtils with the current mode.
          return LayoutModeUtils.layoutMaxDelta(this, forLink);
      }

      @Override
      public int dpTextMax(boolean forLink) {
          return LayoutModeUtils.layoutTextMax(this, forLink);
      }

  }
}
