/*
 * Lists schedule rows while drawing a copy of the current section row over the top edge.
 * dispatchDraw walks back from the first visible position to the nearest pinned row and builds
 * that row's view only when the section changes. It then moves the copy up as the next section row
 * reaches it. A data-set observer and setAdapter clear the cached position so that the copy is
 * rebuilt after data changes. Adapters that do not implement PinnedSectionListAdapter get no
 * pinned row.
 */
package asia.proxure.keepdata.newschedule;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * スケジュール一覧（セクション固定表示）
 * The section row of the first visible row stays pinned at the top while the list scrolls,
 * and the next section row pushes it up. The adapter tells which view types are sections.
 */
public class ScheduleSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	/**
	 * -1 means no section view is cached, so the next draw builds one.
	 */
	private int mPinnedPosition = -1;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedPosition = -1;
		}
	};

	public ScheduleSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaches the observer from the old adapter so that its changes no longer reset the
		// cache.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mDataObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(int position) {
		// Only reached after dispatchDraw has checked the adapter type, so the cast holds.
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		// 先頭表示行のセクションを探す
		int section = getFirstVisiblePosition();
		// Walks back from the first visible row until it reaches a pinned type.
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		// No section row at or above the first visible row, so nothing is pinned.
		if (section < 0) {
			return;
		}
		// Builds and lays out the view again only when the section changes, not on every frame.
		if (section != mPinnedPosition) {
			mPinnedView = getAdapter().getView(section, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Exact width inside the padding and unconstrained height, so the row takes its
			// natural height.
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		// 次のセクション行が上端に来たら押し上げる
		int offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			if (position > section && isPinned(position)) {
				// Example: with a pinned height of 40 and the next section's top at 25, the offset
				// is -15 and the copy moves up 15 pixels. A top of 40 or more gives 0.
				offset = Math.min(0, getChildAt(i).getTop() - mPinnedView.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
