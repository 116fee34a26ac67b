package eu.dorteto;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.chat.R;

import java.util.Date;

/**
 * A ListView that refreshes when pulled down from its top. While pulled, a header says "pull" and,
 * once pulled far enough, "release"; letting go there calls the OnRefreshListener and shows a
 * spinner until onRefreshComplete, which hides the header and notes the time of the update.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener _onRefreshListener;
	private final View _header, _spinner;
	private final TextView _text, _lastUpdated;
	/** How far, in pixels, the header must be pulled out before a release refreshes. */
	private final int _releaseDistance;
	private int _state = STATE_IDLE;
	private float _startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the header sits in a wrapper, since a hidden list header still takes room
		View wrapper = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		_header = wrapper.findViewById(R.id.ptr_id_header);
		_spinner = wrapper.findViewById(R.id.ptr_id_spinner);
		_text = (TextView) wrapper.findViewById(R.id.ptr_id_text);
		_lastUpdated = (TextView) wrapper.findViewById(R.id.ptr_id_last_updated);
		_releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(wrapper, null, false);
		setState(STATE_IDLE, 0);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		_onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		_lastUpdated.setText(getResources().getString(R.string.ptr_last_updated,
				DateFormat.getTimeFormat(getContext()).format(new Date())));
		_lastUpdated.setVisibility(View.VISIBLE);
		setState(STATE_IDLE, 0);
	}

	/** Watches every touch, since a row may take the first one. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (_startY >= 0 && _state != STATE_REFRESHING) {
				int pulled = (int) (event.getY() - _startY) / 2;
				if (pulled > 0) {
					setState(pulled > _releaseDistance ? STATE_RELEASE : STATE_PULL, pulled);
				} else {
					setState(STATE_IDLE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_startY = -1;
			if (_state == STATE_RELEASE) {
				setState(STATE_REFRESHING, 0);
				if (_onRefreshListener != null) {
					_onRefreshListener.onRefresh();
				}
			} else if (_state == STATE_PULL) {
				setState(STATE_IDLE, 0);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void setState(int state, int pulled) {
		_state = state;
		_header.setVisibility(state == STATE_IDLE ? View.GONE : View.VISIBLE);
		_header.setPadding(_header.getPaddingLeft(), pulled, _header.getPaddingRight(),
				_header.getPaddingBottom());
		_spinner.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_PULL) {
			_text.setText(R.string.ptr_pull_to_refresh);
		} else if (state == STATE_RELEASE) {
			_text.setText(R.string.ptr_release_to_refresh);
		} else if (state == STATE_REFRESHING) {
			_text.setText(R.string.ptr_refreshing);
		}
	}
}
