/*
 * Drives a pull-to-refresh and push-to-load gesture through the state field. A drag that starts at
 * the content's top or bottom edge moves IDLE to PULLING or PUSHING, and the header or footer then
 * grows with the finger. Releasing at the threshold height or beyond moves to REFRESHING or
 * LOADING and calls the listener. The caller must then call finishRefreshing or finishLoading,
 * because startDrag starts nothing unless the state is IDLE. A shorter release or a cancel returns
 * straight to IDLE.
 */
package com.example.howl.ddwuyoudriver.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a RecyclerView). Pulling down at the top shows a header and refreshes;
 * pushing up at the bottom shows a footer and loads more. The header and footer are built in code.
 */
public class PullToRefreshAndPushToLoadView extends LinearLayout {
    /**
     * startDrag begins a new gesture only from this state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_PUSHING = 3;
    private static final int STATE_LOADING = 4;

    private final TextView header;
    private final TextView footer;
    /**
     * 60dp in pixels, for example 180 px at density 3. A tip must reach this height for a release
     * to start work, it is the height shown while working, and twice this value caps the drag.
     */
    private final int threshold;
    /**
     * Moves smaller than this leave the gesture to the content, so taps and jitter still reach it.
     */
    private final int touchSlop;
    private View content;
    private int state = STATE_IDLE;
    /**
     * Set on ACTION_DOWN in either onInterceptTouchEvent or onTouchEvent, and every drag distance
     * is measured from it.
     */
    private float downY;
    private PullToRefreshAndPushToLoadMoreListener listener;

    public interface PullToRefreshAndPushToLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullToRefreshAndPushToLoadView(Context context) {
        this(context, null);
    }

    public PullToRefreshAndPushToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = buildTip(context);
        footer = buildTip(context);
    }

    private TextView buildTip(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.GRAY);
        tip.setTextSize(14);
        tip.setVisibility(GONE);
        return tip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is inserted at index 0, since afterwards child 0 would be the
        // header.
        content = getChildAt(0);
        if (content != null) {
            // The content takes the room the header and footer leave.
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The header goes above the content and the footer below it. Both start at height 0, which
        // setTipHeight treats as hidden.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshAndLoadMoreListener(PullToRefreshAndPushToLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Hides the header once the refresh is over. */
    public void finishRefreshing() {
        setTipHeight(header, 0);
        // Only the refresh states are reset, so a finishRefreshing call during a load leaves the
        // load running.
        if (state == STATE_REFRESHING || state == STATE_PULLING) {
            state = STATE_IDLE;
        }
    }

    /** Hides the footer once the load is over. */
    public void finishLoading() {
        setTipHeight(footer, 0);
        if (state == STATE_LOADING || state == STATE_PUSHING) {
            state = STATE_IDLE;
        }
    }

    /** Shows the refreshing header and asks the listener to refresh, as a pull would. */
    public void autoRefresh() {
        // Sets REFRESHING whatever the current state is, even over a load in progress, and hides
        // the footer.
        setTipHeight(footer, 0);
        startRefreshing();
    }

    private void startRefreshing() {
        state = STATE_REFRESHING;
        header.setText("正在刷新…");
        setTipHeight(header, threshold);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoading() {
        state = STATE_LOADING;
        footer.setText("正在加载…");
        setTipHeight(footer, threshold);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setTipHeight(TextView tip, int height) {
        // Null only before onFinishInflate has added the tip; after that these are LinearLayout
        // params.
        LayoutParams lp = (LayoutParams) tip.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        tip.setLayoutParams(lp);
        // A height of 0 makes the tip GONE, so it takes no space.
        tip.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    /** Starts a pull or a push when the finger moved past the slop and the content is at its edge. */
    private boolean startDrag(float dy) {
        if (state != STATE_IDLE || content == null) {
            return false;
        }
        // A positive dy means the finger moved down, and canScrollVertically(-1) is false at the
        // content's top. For example, with a slop of 24 px, a move of 30 px at the top starts a
        // pull.
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            state = STATE_PULLING;
            return true;
        }
        // A push needs the finger moved up past the slop with the content already at its bottom.
        if (dy < -touchSlop && !content.canScrollVertically(1)) {
            state = STATE_PUSHING;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the content, and the following events go
                // to onTouchEvent. ACTION_DOWN is never intercepted, so the content still receives
                // taps.
                return startDrag(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Half of the finger's travel, so the header and footer follow with some resistance.
        float distance = (event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // This handler also gets moves the content did not consume, for example when it is
                // empty, so a drag can start here too.
                if (state == STATE_IDLE) {
                    startDrag(event.getY() - downY);
                }
                if (state == STATE_PULLING) {
                    // Clamped to the range 0 to 2 × threshold. With threshold 180: a 500 px drag
                    // gives 250, which shows "释放刷新", and an 800 px drag gives 400, capped to 360.
                    int height = (int) Math.min(Math.max(distance, 0), threshold * 2);
                    header.setText(height >= threshold ? "释放刷新" : "下拉刷新");
                    setTipHeight(header, height);
                } else if (state == STATE_PUSHING) {
                    int height = (int) Math.min(Math.max(-distance, 0), threshold * 2);
                    footer.setText(height >= threshold ? "释放加载" : "上拉加载");
                    setTipHeight(footer, height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release far enough starts the work; a cancelled gesture just springs back.
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (state == STATE_PULLING) {
                    // The decision uses the height set by the last MOVE, not the release position.
                    if (released && header.getLayoutParams().height >= threshold) {
                        startRefreshing();
                    } else {
                        finishRefreshing();
                    }
                } else if (state == STATE_PUSHING) {
                    if (released && footer.getLayoutParams().height >= threshold) {
                        startLoading();
                    } else {
                        finishLoading();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
