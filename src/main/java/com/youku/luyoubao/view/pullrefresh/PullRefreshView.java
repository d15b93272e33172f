/*
 * Turns a ListView into a pull-to-refresh list with a header that sits hidden above the first row.
 * Each touch goes through onTouchEvent. There, handleUpDownEvent reports one up or down swipe per
 * gesture. When a header exists and pulling is allowed, handleTouchEvent also runs a four-state
 * machine through changeHeadState and grows the header through changeHeadPadding. Releasing past
 * the threshold enters REFRESHING and calls the OnRefreshListener, and the pull stays locked until
 * onRefreshComplete resets the state. The view registers itself as its own scroll listener and
 * forwards callbacks to the listener given to setOnScrollListener.
 */
package com.youku.luyoubao.view.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youku.assistant.R;
import com.youku.luyoubao.util.ViewUtils;

public class PullRefreshView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Start Y used by handleScrollDirectionEvent; it only means something while
     * mIsSDFirstPointRecorded is true.
     */
    private float mSDFirstY;

    private boolean mIsSDFirstPointRecorded;

    private OnUpDownListener mOnUpDownListener;

    private boolean mUpDownActionRecorded = false;

    /**
     * Raw screen Y where the current up/down gesture began; -1 means no start point has been
     * recorded yet.
     */
    private int mUpDownPositionY = -1;

    /**
     * View-relative Y where the current pull began; it only counts while mFirstPointCoords is
     * true.
     */
    private int mFirstYPos;

    /**
     * Scales finger travel into header growth, so the header follows the finger at about a third
     * of its speed: a 100 px drag gives a step of 36.
     */
    private final float STEP_RATIO = 0.36f;

    private boolean mFirstPointCoords = false;

    private OnScrollListener mOnScrollListener;

    private static enum ListState {
        INIT_STATE(0),
        PULL_TO_REFRESH(1),
        RELEASE_TO_REFRESH(2),
        REFRESHING(3);
        final int nativeInt;
        private ListState(int ni) {
            nativeInt = ni;
        }
    };

    private PullHeadView mHeadView;

    public boolean HAS_HEADER = true;

    private Context mContext;

    /**
     * Measured once in initView; a top padding of minus this value hides the header completely.
     */
    private int mHeadViewHeight;

    private OnRefreshListener mOnRefreshListener;

    /**
     * Stays null when the view is built without a header.
     */
    private ListState mCurrentState;

    private boolean isCanPullRefresh = true;

    private boolean isAutoLoading = true;

    public PullRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConfigListViewProperty(context, attrs);
        initView(context);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConfigListViewProperty(context, attrs);
        initView(context);
    }

    public PullRefreshView(Context context) {
        super(context);
        initView(context);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public void setOnUpDownListener(OnUpDownListener listener) {
        mOnUpDownListener = listener;
    }

    /**
     * Used in code
     */
    public PullRefreshView(Context context, boolean hasHeader) {
        super(context);
        this.HAS_HEADER = hasHeader;
        initView(context);
    }

    private void ConfigListViewProperty(Context context, AttributeSet attrs) {
        // Reads the header switch from the layout attributes and defaults to true. The TypedArray
        // must be recycled once it has been read.
        TypedArray arrayType = context.obtainStyledAttributes(attrs, R.styleable.pull_listview_header_toggle);
        this.HAS_HEADER = arrayType.getBoolean(0, true);
        arrayType.recycle();
    }

    /**
     * The header is measured by hand because it has not been laid out yet, so getMeasuredHeight
     * would otherwise return 0 and the header would not be hidden. Calling
     * super.setOnScrollListener is needed because the overridden setOnScrollListener only stores
     * the listener.
     */
    private void initView(Context context) {
        mContext = context;
        if (this.HAS_HEADER) {
            mHeadView = new PullHeadView(mContext);
            this.addHeaderView(mHeadView, null, false);
            ViewUtils.measureView(mHeadView);
            mHeadViewHeight = mHeadView.getMeasuredHeight();
            mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
            mHeadView.invalidate();
            mCurrentState = ListState.INIT_STATE;
        }
        super.setOnScrollListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchRes = super.dispatchTouchEvent(ev);
        return dispatchRes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The up/down check runs even without a header. super.onTouchEvent runs last so normal
        // list scrolling still happens.
        handleUpDownEvent(ev);
        if (HAS_HEADER && isCanPullRefresh) {
            handleTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reports a single scroll up or scroll down per gesture once the finger has moved far enough.
     */
    private void handleUpDownEvent(MotionEvent event) {
        if (mOnUpDownListener == null) {
            return;
        }
        // getAction is compared unmasked, so multi-pointer actions fall to the default branch.
        // Example: down at raw Y 500, then a move to 525 gives distY 25 > 20, so onScrollDown
        // fires once and later moves are ignored until ACTION_UP.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mUpDownPositionY = (int) event.getRawY();
            mUpDownActionRecorded = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // If no ACTION_DOWN reached here, the first move becomes the start point.
            if (mUpDownPositionY == -1) {
                mUpDownPositionY = (int) event.getRawY();
            }
            int distY = (int) (event.getRawY() - mUpDownPositionY);
            if (distY > 20) {
                if ((mUpDownActionRecorded == false) && (mOnUpDownListener != null)) {
                    mUpDownActionRecorded = true;
                    mOnUpDownListener.onScrollDown();
                }
            } else if (distY < -20) {
                if ((mUpDownActionRecorded == false) && (mOnUpDownListener != null)) {
                    mUpDownActionRecorded = true;
                    mOnUpDownListener.onScrollUp();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            mUpDownActionRecorded = false;
            mUpDownPositionY = -1;
            break;
        default:
            break;
        }
    }
    
    /**
     * step is computed from the previous start point before the switch, so on ACTION_DOWN it is
     * calculated but not used. Example: header height 100 and a 300 px drag give a step of 108,
     * which is at least 105, so the header moves to RELEASE_TO_REFRESH with a top padding of 8.
     */
    public void handleTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int step = 0;
        if (mFirstPointCoords) {
            step = (int) ((y - mFirstYPos) * STEP_RATIO);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull can only begin when the first row is visible and no refresh is running.
            if ((getFirstVisiblePosition() == 0) && (mFirstPointCoords == false)
                    && (mCurrentState != ListState.REFRESHING)) {

                mFirstYPos = y;
                mFirstPointCoords = true;
                // The scroll bar is hidden during the pull, but only when the vertical fading edge
                // is on.
                if (isVerticalFadingEdgeEnabled()) {
                    setVerticalScrollBarEnabled(false);
                }
                changeHeadState(ListState.INIT_STATE);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (getFirstVisiblePosition() == 0) {
                if (isVerticalFadingEdgeEnabled()) {
                    setVerticalScrollBarEnabled(false);
                }
            } else if (isVerticalScrollBarEnabled() == false) {
                setVerticalScrollBarEnabled(true);
            }

            // Record the start point here too, in case no ACTION_DOWN reached this view
            // while the list was at its top.
            if ((getFirstVisiblePosition() == 0) && (mFirstPointCoords == false)
                    && (mCurrentState != ListState.REFRESHING)) {
                mFirstYPos = y;
                mFirstPointCoords = true;
                changeHeadState(ListState.INIT_STATE);
            }

            // toggle state with move in
            if ((mCurrentState != ListState.REFRESHING) && mFirstPointCoords) {
                if (mCurrentState == ListState.RELEASE_TO_REFRESH) {
                    // Keeping the selection at row 0 pins the list, so the drag is taken up by
                    // header padding instead of by scrolling items.
                    setSelection(0);
                    // The two thresholds differ: PULL moves to RELEASE only at height + 5, while
                    // RELEASE drops back once step falls below height. A step between height and
                    // height + 4 therefore leaves either state unchanged, which stops flicker at
                    // the boundary.
                    if ((step < mHeadViewHeight) && (step > 0)) {
                        changeHeadState(ListState.PULL_TO_REFRESH);
                    } else if (step <= 0) {
                        changeHeadState(ListState.INIT_STATE);
                    }
                }
                if (mCurrentState == ListState.PULL_TO_REFRESH) {
                    setSelection(0);
                    if (step >= mHeadViewHeight + 5) {
                        changeHeadState(ListState.RELEASE_TO_REFRESH);
                    } else if (step <= 0) {
                        changeHeadState(ListState.INIT_STATE);
                    }
                }
                // These checks run in sequence, so a state set by one block is seen by the next in
                // the same event. An INIT list with a positive step becomes PULL and gets its
                // padding in this same move.
                if (mCurrentState == ListState.INIT_STATE && step > 0) {
                    changeHeadState(ListState.PULL_TO_REFRESH);
                }

                // update head height
                if ((mCurrentState == ListState.PULL_TO_REFRESH)
                        || (mCurrentState == ListState.RELEASE_TO_REFRESH)) {
                    changeHeadPadding(step);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // After release, INIT just forgets the start point and PULL collapses the header.
            // RELEASE starts the refresh and leaves mFirstPointCoords set, which blocks new pulls
            // until onRefreshComplete clears it.
            if ((mCurrentState != ListState.REFRESHING) && mFirstPointCoords) {
                if (mCurrentState == ListState.INIT_STATE) {
                    mFirstPointCoords = false;
                }
                if (mCurrentState == ListState.PULL_TO_REFRESH) {
                    changeHeadState(ListState.INIT_STATE);
                    mFirstPointCoords = false;
                }
                if (mCurrentState == ListState.RELEASE_TO_REFRESH) {
                    changeHeadState(ListState.REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts a refresh from code, with the header fully shown, and notifies the listener as a
     * release would.
     */
    public void showRefreshingState() {
        changeHeadState(ListState.REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void hideRefreshingState() {
        changeHeadState(ListState.INIT_STATE);
    }

    /**
     * Only changes the header's look; the list state stays unchanged until onRefreshComplete.
     */
    public void refreshComplete(boolean isSuccess) {
        if (mHeadView != null) {
            mHeadView.showRefreshCompleteState(isSuccess);
        }
    }

    /**
     * Get scroll direction.
     */
    public void handleScrollDirectionEvent(MotionEvent event) {
        // Records the start Y on the first down or move of a gesture and clears it on up or
        // cancel. Callers must feed it events themselves.
        float y = event.getY();
        int dist = 0;
        if (mIsSDFirstPointRecorded) {
            dist = (int) (y - mSDFirstY);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mIsSDFirstPointRecorded) {
                mSDFirstY = y;
                mIsSDFirstPointRecorded = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsSDFirstPointRecorded) {
                mSDFirstY = y;
                mIsSDFirstPointRecorded = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mIsSDFirstPointRecorded = false;
            break;
        default:
            break;
        }
    }

    /**
     * Top padding equals step minus header height: step 0 keeps the header hidden, step equal to
     * the height shows it flush, and larger steps add a gap above it.
     */
    private void changeHeadPadding(int step) {
        mHeadView.setPadding(0, step - mHeadViewHeight, 0, 0);
        
        // Let the head view update itself according to the pull distance.
        mHeadView.setBlowUpProgress(step);
    }

    private void changeHeadState(ListState state) {
        // Re-entering the current state is skipped, except INIT, which always re-applies its
        // padding and look.
        if ((mCurrentState == ListState.INIT_STATE) || (mCurrentState != state)) {
            switch (state) {
            // INIT falls through into the PULL branch, so leaving RELEASE for INIT calls
            // showInitState and then showPullState(true). mCurrentState is updated only after the
            // switch, so the branches can still see the previous state.
            case INIT_STATE:
                mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
                mHeadView.showInitState();
                // falls through
            case PULL_TO_REFRESH:
                if (mCurrentState == ListState.RELEASE_TO_REFRESH) {
                    mHeadView.showPullState(true);
                } else {
                    mHeadView.showPullState(false);
                }
                break;
            case RELEASE_TO_REFRESH:
                mHeadView.showReleaseState();
                break;
            case REFRESHING:
                // Zero padding keeps the whole header visible while the refresh runs.
                mHeadView.setPadding(0, 0, 0, 0);
                mHeadView.showRefreshingState();
                break;
            default:
                break;
            }
            mCurrentState = state;
        }
    }

    /**
     * Refresh end to do some operation.
     */
    public void onRefreshComplete() {
        // Clearing the start point lets the next gesture record a fresh origin instead of reusing
        // the one from before the refresh.
        mFirstPointCoords = false;
        if (mHeadView != null) {
            changeHeadState(ListState.INIT_STATE);
        }
        invalidateViews();
        setSelection(0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the outside listener; this view stays registered with the list and forwards
        // to it.
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onRefresh() {
        // Notifies the listener only when the view was built with a header.
        if ((mOnRefreshListener != null) && HAS_HEADER) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are consumed and ignored.
        return true;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException while drawing children is printed and dropped, so that
        // frame may be drawn only in part.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public boolean isAutoLoading() {
        return isAutoLoading;
    }

    public void showListLoading() {
        // Shows the refreshing header without notifying the refresh listener, unlike
        // showRefreshingState.
        changeHeadState(ListState.REFRESHING);
    }
    
    public void setListAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }
    
    @Override
    public void setAdapter(ListAdapter adpter) {
        super.setAdapter(adpter);
    }

    public boolean isCanPullRefresh() {
        return isCanPullRefresh;
    }

    /**
     * Control whether it can pull refresh.
     */
    public void setCanPullRefresh(boolean isCanPullRefresh) {
        this.isCanPullRefresh = isCanPullRefresh;
    }

}
