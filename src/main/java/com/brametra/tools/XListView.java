/*
 * Tracks finger movement to resize a header at adapter position 0 and to count upward drags at the
 * last row. While pulling at the top, header height grows by the drag divided by 1.8; releasing
 * above the content's full height sets the refreshing state, holds the header open and calls
 * onRefresh. Upward drag at the bottom builds mFooterPull, and releasing past 50px, or tapping the
 * footer, calls startLoadMore if loading is enabled. The host ends each state with stopRefresh or
 * stopLoadMore.
 */
package com.brametra.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 下拉刷新、加载更多的ListView：位置0是下拉刷新的头部，数据之后是“查看更多”的底部。
 * 下拉超过头部高度松手时回调onRefresh；点击底部或在底部上拉时回调onLoadMore（需先setPullLoadEnable(true)）。
 */
public class XListView extends ListView {
	/** 下拉时头部高度与手指移动距离之比 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 底部上拉超过此距离松手即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no previous position; it is reset at each gesture end and reseeded from the next
	 * event.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full height of the header content; pulling beyond it arms a refresh, and during refresh the
	 * header is held at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	/**
	 * Upward drag in pixels while the last item is visible, cleared when each gesture ends.
	 */
	private float mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
		// Read from layout params before any layout, so a wrap_content or match_parent value in
		// the layout would give a negative number here.
		mHeaderViewHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while loading is off or a load is running, so onLoadMore is not
				// called again before stopLoadMore.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在第一次设置adapter时加入，保证它在所有数据之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** 打开或关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also clears a running load, so a later stopLoadMore for it does nothing.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 隐藏底部 */
	public void yinchang() {
		// mEnablePullLoad is left as it is, so an upward pull at the bottom can still call
		// onLoadMore.
		mFooterContent.setVisibility(View.GONE);
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		// Clearing the flag first makes setHeaderState show the idle hint and hide the progress.
		mPullRefreshing = false;
		setHeaderState(false);
		setHeaderHeight(0);
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights clamp to 0, so pushing up on a half-open header closes it without going
		// below zero.
		lp.height = height < 0 ? 0 : height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/** ready为true时提示松开刷新；正在刷新时显示进度 */
	private void setHeaderState(boolean ready) {
		// While refreshing, the loading hint wins whatever ready says.
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen since the last gesture ended, the first event seeds mLastY so its
		// delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta independent of the list moving under the
			// finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows when the first position is visible and the header is open or the
			// finger moves down; e.g. height 0 and deltaY +36 give height 20 (36 / 1.8), and
			// moving up later shrinks it.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderHeight() > mHeaderViewHeight);
				// Pins the list at the top so the drag resizes the header instead of scrolling.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mFooterPull -= deltaY;
			}
			break;
		// Any other action, such as UP or CANCEL, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// With content height 60, a release at 61 starts a refresh and calls onRefresh, at
				// 60 it does not; a release while already refreshing does not call it again.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(false);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Snaps open to full height while refreshing, otherwise closes.
				setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			// e.g. drags of 30 and 25 pixels upward give 55 > 50, so the release starts a load.
			if (mFooterPull > PULL_LOAD_MORE_DELTA && mEnablePullLoad && !mPullLoading) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks continue alongside
		// the tracking.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
