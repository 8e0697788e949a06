/*
 * Draws a section title pinned at the top of a list. On every layout and scroll,
 * configureHeaderView stores the adapter position of the first visible data row in the pinned
 * view's tag and lets a PinnedHandler adapter fill it in. It also works out a negative draw offset
 * when the next section's first row is reaching the top. dispatchDraw then paints the view over
 * the rows at that offset. The list registers itself as its own scroll listener and forwards every
 * event to the listener the caller set.
 */
package com.telmelio.zanzuba.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 顶部固定显示当前分节标题的ListView。
 * 滚动时把第一个可见数据行的位置放进置顶View的tag，交给实现了PinnedHandler的adapter填写；
 * adapter实现SectionIndexer时，下一节到顶时把置顶View往上推。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Drawn over the rows but never added as a child; this class measures, lays out and draws it
     * itself.
     */
    private View mHeaderView;
    private boolean mHeaderVisible;
    /**
     * Vertical shift used when drawing, zero or negative. A negative value pushes the header up as
     * the next section arrives.
     */
    private int mHeaderOffset;
    private ListAdapter mAdapter;
    /**
     * The caller's listener. This view stays registered as the real scroll listener and forwards
     * events to it.
     */
    private OnScrollListener mOnScrollListener;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to the superclass directly, so the override below, which only stores the caller's
        // listener, is not used here.
        super.setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // measureChild reads the child's layout params, so a view without any gets full width and
        // wrap-content height.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setFadingEdgeLength(0);
        requestLayout();
    }

    public View getPinnedHeaderView() {
        return mHeaderView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            // Refreshes content and offset after each layout, so the header is correct even before
            // the first scroll.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** 按第一个可见行更新置顶View的内容、可见性和上推偏移 */
    private void configureHeaderView(int firstVisibleItem) {
        // Subtracting the list header views turns the list index into an adapter position. While
        // such a header view is at the top the position is negative and the pinned view is hidden.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (mHeaderView == null || mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            mHeaderVisible = false;
            return;
        }
        mHeaderVisible = true;
        mHeaderView.setTag(position);
        if (mAdapter instanceof PinnedHandler) {
            ((PinnedHandler) mAdapter).handlerPinnedView(mHeaderView);
        }
        // Content set by the handler may change its size, so it is re-measured at the list width
        // with free height and laid out again at the top.
        if (mHeaderView.isLayoutRequested()) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
        mHeaderOffset = 0;
        if (mAdapter instanceof SectionIndexer && position + 1 < mAdapter.getCount() && getChildCount() > 0) {
            SectionIndexer indexer = (SectionIndexer) mAdapter;
            // next equals position + 1 only when row position + 1 is the first row of its section.
            int next = indexer.getPositionForSection(indexer.getSectionForPosition(position + 1));
            int bottom = getChildAt(0).getBottom();
            int height = mHeaderView.getHeight();
            if (next == position + 1 && bottom < height) {
                // For example, height 40 and a first-row bottom of 25 give an offset of -15, so
                // the header is drawn 15 pixels higher, making room for the next section's row.
                mHeaderOffset = bottom - height;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them. save and restore keep the
        // translation from affecting later drawing.
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            canvas.save();
            canvas.translate(0, mHeaderOffset);
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
