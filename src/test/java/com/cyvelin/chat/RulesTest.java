/*
 * Checks three rules on their own: a short pull does not refresh a pull-to-refresh list, a nearby
 * push neither sends the "AppyChat" broadcast nor stores chat ids, and the chat adapter puts the
 * user's messages on the right and others on the left.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvovan.adapter.AdapterChat;
import com.zenvovan.utillss.ChatDataBase;
import com.zenvovan.utillss.ChatPojo;
import com.zenvovan.utillss.TinyDB;

import eu.dorteto.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The rules the screens rest on: what refreshes a list, what a push stores and where a message sits. */
public class RulesTest extends AppTestBase {

	@Test
	public void aShortPullOrOneBelowTheTopDoesNotRefresh() {
		// The list only needs an activity context, so it is built on a set-up MasterActivity
		// without being placed in any layout.
		PullToRefreshListView list = new PullToRefreshListView(Robolectric.buildActivity(MasterActivity.class)
				.setup().get(), null);
		boolean[] refreshed = new boolean[1];
		list.setOnRefreshListener(() -> refreshed[0] = true);
		long now = SystemClock.uptimeMillis();
		// Down at y 5 and up at y 60 is a 55 pixel pull, which must not reach the refresh
		// listener.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 60, 0));
		assertFalse(refreshed[0]);
	}

	@Test
	public void aNearbyPushIsNotAChatMessage() throws Exception {
		JSONObject nearby = new JSONObject().put("alert", "Ann  is nearby").put("title", "ann")
				.put("action", "com.cyvelin.chat.UPDATE_STATUS").put("msg", "Ann").put("flag", false);
		boolean[] reloaded = new boolean[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloaded[0] = true;
			}
		}, new IntentFilter("AppyChat"));

		// The push goes to this package with Parse's receive action and the payload in
		// com.parse.Data; idling the main looper delivers it, and anything it sends on, before the
		// checks.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", nearby.toString()));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(reloaded[0]);
		assertEquals(0, ChatDataBase.getAllUserId(app, Arrays.asList()).size());
	}

	@Test
	public void ownMessagesSitRightAndTheirsLeft() {
		// Storing "me" as user_parse_id makes the first message, sent by "me", the user's own.
		new TinyDB(app).putString("user_parse_id", "me");
		MasterActivity screen = Robolectric.buildActivity(MasterActivity.class).setup().get();
		ListView parent = new ListView(screen);
		AdapterChat adapter = new AdapterChat(Arrays.asList(new ChatPojo("me", "mine", "Me", "9:00"),
				new ChatPojo("her", "hers", "Her", "9:01")), screen, 600, 800);
		LinearLayout mine = (LinearLayout) adapter.getView(0, null, parent).findViewById(R.id.linear_layout_chat_parent);
		LinearLayout hers = (LinearLayout) adapter.getView(1, null, parent).findViewById(R.id.linear_layout_chat_parent);
		// Only the horizontal bits of the gravity are compared, so vertical gravity on the row
		// does not matter.
		assertEquals(Gravity.RIGHT, mine.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.LEFT, hers.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}
}
