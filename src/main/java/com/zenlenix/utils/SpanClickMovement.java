/*
 * Lets a TextView react to taps on ClickableSpans: each touch point is mapped to a character
 * offset, and the span under it is highlighted on press. The span fires only when the finger lifts
 * before the long-press timeout, which lets long presses fall through unhandled. One lazily
 * created instance is shared by all widgets, together with its press timestamp.
 */
package com.zenlenix.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpanClickMovement extends LinkMovementMethod
{
	private static SpanClickMovement instance;
	private long lastClickTime;
	
	public static SpanClickMovement getInstance()
	{
		if (instance == null)
		{
			instance = new SpanClickMovement();
		}
		return instance;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		try
		{
			int action = event.getAction();// ACTION_UP ACTION_DOWN
			int x = (int) event.getX();
			int y = (int) event.getY();
			// 减去setpadding大小
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

			if (links.length != 0)
			{
				if (action == MotionEvent.ACTION_UP)
				{
					// lastClickTime was set by the matching ACTION_DOWN, so a release after the
					// long-press timeout is consumed without clicking.
					if (System.currentTimeMillis() - lastClickTime < ViewConfiguration.getLongPressTimeout())
					{
						links[0].onClick(widget);
					}
				} else if (action == MotionEvent.ACTION_DOWN)
				{
					Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					lastClickTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastClickTime >= ViewConfiguration.getLongPressTimeout())
				{
					// For moves and other actions, once the press has outlasted the timeout the
					// event is reported as unhandled.
					return false;
				}
				return true;
			} else
			{
				// With no span under the touch, the selection is cleared and the method returns
				// false without falling back to LinkMovementMethod's default handling.
				Selection.removeSelection(buffer);
			}
		}
		catch(Exception e)
		{
			LogUtils.logException(e);
		}
		return false;
	}
}
