/*
 * Stand-in for the wheel view of the date-wheel widget library (com.data.time.selecter.wheel), which
 * is not served. A working vertical wheel: it draws the visible items around the current one, a drag
 * moves the current item one step per item height, a fling keeps it turning, and on release it
 * settles on the nearest item (animated with the given interpolator). Cyclic wheels wrap around.
 */
package com.data.time.selecter.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int FRAME_MS = 16;

	private StrericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private Scroller scroller;
	private Paint paint;
	private int itemHeight;
	/** Pixels the items are moved by the drag in progress, less than one item height. */
	private float offset;
	private float lastY;
	private long lastTime;
	private float velocity;
	private int lastScrollY;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				scrollBy(y - lastScrollY);
				lastScrollY = y;
			}
			if (scroller.isFinished()) {
				settle();
			} else {
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2.2f);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		currentItem = cyclic ? wrap(index) : Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public String getCurrentItemValue() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	private int wrap(int index) {
		int count = adapter.getItemsCount();
		return ((index % count) + count) % count;
	}

	/** Moves the items by dy pixels; every whole item height passed changes the current item. */
	private void scrollBy(float dy) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		offset += dy;
		int steps = (int) (offset / itemHeight);
		if (steps != 0) {
			int pos = currentItem - steps;
			offset -= steps * itemHeight;
			if (cyclic) {
				pos = wrap(pos);
			} else if (pos < 0 || pos > adapter.getItemsCount() - 1) {
				pos = Math.max(0, Math.min(pos, adapter.getItemsCount() - 1));
				offset = 0;
				scroller.forceFinished(true);
			}
			currentItem = pos;
		}
		invalidate();
	}

	/** Ends on a whole item: the nearest one when the drag stopped between two. */
	private void settle() {
		if (offset > itemHeight / 2f) {
			scrollBy(itemHeight - offset);
		} else if (offset < -itemHeight / 2f) {
			scrollBy(-itemHeight - offset);
		}
		offset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(turn);
			scroller.forceFinished(true);
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			lastTime = event.getEventTime();
			velocity = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			long dt = event.getEventTime() - lastTime;
			if (dt > 0) {
				velocity = dy * 1000f / dt;
			}
			lastY = event.getY();
			lastTime = event.getEventTime();
			scrollBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastScrollY = 0;
			if (Math.abs(velocity) > itemHeight * 4) {
				scroller.fling(0, 0, 0, (int) velocity, 0, 0, -itemHeight * 1000, itemHeight * 1000);
			} else if (offset != 0) {
				float target = offset > itemHeight / 2f ? itemHeight - offset
						: offset < -itemHeight / 2f ? -itemHeight - offset : -offset;
				scroller.startScroll(0, 0, 0, (int) target, 200);
			}
			postDelayed(turn, FRAME_MS);
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) paint.measureText(adapter.getItem(i)));
			}
		}
		setMeasuredDimension(resolveSize(width + itemHeight, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		paint.setColor(0xffeeeeee);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = wrap(index);
			} else if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			paint.setColor(i == 0 ? 0xff000000 : 0xff999999);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
