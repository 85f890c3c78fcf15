/*
 * Static data-binding adapters let layout XML bind values to a TextView's compound drawable,
 * padding and text color, to a LinearLayout's orientation, and to a view's layout params (gravity,
 * width, height, weight, left and right margins). Most layout adapters read the view's current
 * params, change one field and set them back, which makes the view lay out again. The weight
 * adapter instead replaces the params outright. The adapters share no state; call order matters
 * only when two of them touch the same view's params.
 */
package app.binding;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;

/**
 * BindingAdapters is a class containing convenience binding functions
 * that can be used within XML.
 */
public class BindingAdapters {
  @BindingAdapter("android:drawablePadding")
  public static void setDrawablePadding(TextView view, float value) {
    // The float dimension is truncated toward zero before use, so 7.9 becomes 7.
    view.setCompoundDrawablePadding((int) value);
  }

  @BindingAdapter("android:drawableRight")
  public static void setDrawableRight(TextView view, int resource) {
    // A resource id of zero or below means "no drawable" and clears all four compound drawables,
    // not only the right one.
    if (resource <= 0) {
      view.setCompoundDrawables(null, null, null, null);
    } else {
      Drawable drawable = view.getContext().getResources().getDrawable(resource);
      // setCompoundDrawables uses the drawable's existing bounds, so they are set first to its
      // minimum width and height.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      // Only the right slot is filled, so any left, top or bottom drawable set earlier is removed.
      view.setCompoundDrawables(null, null, drawable, null);
    }
  }

  @BindingAdapter("android:layout_gravity")
  public static void setLayoutGravity(FrameLayout view, int value) {
    // The cast requires the view's params to already be FrameLayout.LayoutParams; other param
    // types throw ClassCastException.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
    layoutParams.gravity = value;
    view.setLayoutParams(layoutParams);
  }

  @BindingAdapter("android:layout_height")
  public static void setLayoutHeight(View view, float value) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.height = (int) value;
    view.setLayoutParams(layoutParams);
  }

  @BindingAdapter("android:layout_weight")
  public static void setLayoutWeight(View view, int value) {
    // The new params replace the existing ones, so width and height reset to WRAP_CONTENT and any
    // margins are dropped; the int weight is widened to float.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, value);
    view.setLayoutParams(params);
  }

  @BindingAdapter("android:layout_width")
  public static void setLayoutWidth(View view, float value) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.width = (int) value;
    view.setLayoutParams(layoutParams);
  }


  @BindingAdapter("android:layout_marginLeft")
  public static void setLayoutMarginLeft(View view, float value) {
    // setMargins rewrites all four margins, so the top, right and bottom values are copied from
    // the current params to keep them unchanged.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    layoutParams.setMargins((int) value, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
    view.setLayoutParams(layoutParams);
  }

  @BindingAdapter("android:orientation")
  public static void setOrientation(LinearLayout view, String value) {
    // Only the exact string "vertical" selects vertical; anything else, including "Vertical",
    // gives horizontal, and a null value throws.
    if (value.equals("vertical")) {
      view.setOrientation(LinearLayout.VERTICAL);
    } else {
      view.setOrientation(LinearLayout.HORIZONTAL);
    }
  }

  @BindingAdapter("android:layout_marginRight")
  public static void setLayoutMarginRight(View view, float value) {
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, (int) value, layoutParams.bottomMargin);
    view.setLayoutParams(layoutParams);
  }

  @BindingAdapter("android:textColor")
  public static void setTextColor(TextView view, int value) {
    // If the int does not resolve to a color resource, getColor throws NotFoundException and the
    // int is applied as a literal ARGB color; a literal that happens to equal a valid color
    // resource id is resolved as that resource instead.
    try {
      // Try to use a resource id first.
      view.setTextColor(ContextCompat.getColor(view.getContext(), value));
    } catch (Resources.NotFoundException e) {
      // The resource is not found, so use the value directly.
      view.setTextColor(ColorStateList.valueOf(value));
    }
  }
}
