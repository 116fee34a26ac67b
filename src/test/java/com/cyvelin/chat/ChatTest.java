/*
 * Drives ActivityGeneralChat and the contacts tab of MainTabActivity against the host backend.
 * Helpers build the intent a chat screen is started with, and read rows from the chat ListView.
 * Another helper writes chat_history rows straight into ChatDataBase, so a user becomes a chat
 * partner without any message being sent. One test sends a message, then posts a reply through the
 * host's REST push and rebroadcasts it as Parse's receive intent so it lands in the open chat. The
 * others cover the chat menu and the contacts list.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.ChatDataBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Chat and the contacts tab. */
public class ChatTest extends AppTestBase {

	/**
	 * The two extras every chat screen in these tests is started with: the partner's objectId and
	 * email.
	 */
	static Intent chatWith(JSONObject other) throws Exception {
		return new Intent().putExtra("_parseUserId", other.getString("objectId")).putExtra("email", other.getString("email"));
	}

	/**
	 * Returns 0 while no adapter is set, for example before the first message.
	 */
	static int shownMessages(ActivityGeneralChat chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView_chat);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Inflates a fresh row view (null convertView) and reads its message text. It needs an adapter
	 * to be set already.
	 */
	static String shownMessage(ActivityGeneralChat chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.listView_chat);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_chat_message))
				.getText().toString();
	}

	@Test
	public void sentMessageIsPushedStoredAndShownAndAReplyArrivesInTheOpenChat() throws Exception {
		JSONObject me = hostUser(unique("talk"), "Male", 30, null);
		JSONObject her = hostUser(unique("listen"), "Female", 28, null);
		hostInstallation(her.getString("email"));
		logIn(me);
		// Tags this device's installation with my email, so a push addressed to installations
		// where email is mine reaches it.
		ParseInstallation.getCurrentInstallation().put("email", me.getString("email"));
		ParseInstallation.getCurrentInstallation().save();
		ActivityGeneralChat chat = start(ActivityGeneralChat.class, chatWith(her));

		// Submitting an empty box must add no row.
		click(chat, R.id.submit_btn);
		assertEquals(0, shownMessages(chat));
		String text = unique("hello ");
		RegisterTest.type(chat, R.id.editText_message, text);
		click(chat, R.id.submit_btn);
		assertEquals(1, shownMessages(chat));
		assertEquals(text, shownMessage(chat, 0));
		// The pushed message is found by its unique text. The first recipient carries her email,
		// and data.fromid is my objectId.
		JSONObject sent = waitForRecord("push.log", text);
		assertEquals(her.getString("email"), sent.getJSONArray("to").getJSONObject(0).getString("email"));
		assertEquals(me.getString("objectId"), sent.getJSONObject("data").getString("fromid"));

		// her device answers; the host's push stand-in records the push to this device
		String reply = unique("hi back ");
		// Posted with her session token. The data fields mirror a chat message: text, action,
		// sender name, flag, from and to ids, and time.
		rest("POST", "/push", new JSONObject().put("where", new JSONObject().put("email", me.getString("email")))
				.put("data", new JSONObject().put("msg", reply).put("action", "com.cyvelin.chat.UPDATE_STATUS")
						.put("user_name", her.getString("username")).put("flag", true)
						.put("fromid", her.getString("objectId")).put("toid", me.getString("objectId"))
						.put("text_time", "9:00 AM, 01 Jan 2026")), her.getString("sessionToken"));
		JSONObject delivered = waitForRecord("push.log", reply);
		assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(),
				delivered.getJSONArray("to").getJSONObject(0).getString("installationId"));
		// as the device messaging service hands a push to Parse's receiver
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", delivered.getJSONObject("data").toString()));
		// Polls until the broadcast reply becomes the second shown row.
		waitFor("the reply in the open chat", () -> shownMessages(chat) == 2);
		assertEquals(reply, shownMessage(chat, 1));
	}

	@Test
	public void chatMenuBlocksClearsOpensSettingsAndReports() throws Exception {
		JSONObject me = hostUser(unique("menu"), "Male", 30, null);
		JSONObject her = hostUser(unique("rude"), "Female", 28, null);
		logIn(me);
		ActivityGeneralChat chat = start(ActivityGeneralChat.class, chatWith(her));
		// One message is sent first, so Clear Chat has something to remove.
		RegisterTest.type(chat, R.id.editText_message, "one");
		click(chat, R.id.submit_btn);

		HomeTest.menu(chat, "Settings");
		// nextScreen's result is compared with the settings screen's class name.
		assertEquals(ActivitySettings.class.getName(), nextScreen(chat));

		HomeTest.menu(chat, "Report");
		((EditText) shadowOf(dialog()).getView()).setText("spam");
		// The report dialog's view is an EditText. Confirming must create exactly one ReportUser
		// row with her id and the reason.
		press(AlertDialog.BUTTON_POSITIVE);
		JSONObject report = new JSONObject().put("reporting_on_user", her.getString("objectId")).put("reason", "spam");
		waitFor("the report", () -> hostCount("ReportUser", report) == 1);

		HomeTest.menu(chat, "Clear Chat");
		assertTrue(chat.isFinishing());
		// Clear Chat both finishes the screen and empties the stored messages between the two ids.
		assertEquals(0, ChatDataBase.getAllMessages(app, her.getString("objectId"), me.getString("objectId")).size());

		// A new chat screen is needed because the first one is finishing.
		ActivityGeneralChat again = start(ActivityGeneralChat.class, chatWith(her));
		HomeTest.menu(again, "Block");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("the closed chat", again::isFinishing);
		// Blocking must leave exactly one BlockedUser row from me to her.
		assertEquals(1, hostCount("BlockedUser", new JSONObject().put("user", me.getString("objectId"))
				.put("blockedUser", her.getString("objectId"))));

		// a block the host refuses leaves the chat open and says why
		JSONObject him = hostUser(unique("him"), "Male", 33, null);
		ActivityGeneralChat refused = start(ActivityGeneralChat.class, chatWith(him));
		// After the session is ended, the host refuses the block, and the error dialog must
		// mention the invalid session token.
		endSession();
		HomeTest.menu(refused, "Block");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("the error", () -> dialogMessage().contains("Invalid session token"));
		assertFalse(refused.isFinishing());
		// No BlockedUser row may exist for him.
		assertEquals(0, hostCount("BlockedUser", new JSONObject().put("blockedUser", him.getString("objectId"))));
	}

	/**
	 * Inserts one chat_history row from myId to the other user directly into the local database.
	 */
	static void chatted(String myId, JSONObject other) throws Exception {
		SQLiteDatabase db = new ChatDataBase(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("message", "hi");
		row.put("from_user", myId);
		row.put("to_user", other.getString("objectId"));
		row.put("from_user_name", "me");
		row.put("keyTime", "now");
		db.insert("chat_history", null, row);
		db.close();
	}

	@Test
	public void contactsListChatPartnersLessBlockedOnesWithTheirStatus() throws Exception {
		long now = System.currentTimeMillis();
		JSONObject me = hostUser(unique("con"), "Male", 30, null);
		// Online was last active now. Offline was last active 600,000 ms (10 minutes) ago, which
		// must show as "offline".
		JSONObject online = hostUser(unique("on"), "Female", 26, new JSONObject().put("user_last_active", date(now)));
		JSONObject offline = hostUser(unique("off"), "Female", 44, new JSONObject().put("user_last_active", date(now - 600000)));
		JSONObject blocker = hostUser(unique("bl"), "Female", 26, new JSONObject().put("user_last_active", date(now)));
		JSONObject blocked = hostUser(unique("bd"), "Female", 26, new JSONObject().put("user_last_active", date(now)));
		HomeTest.block(blocker, me);
		HomeTest.block(me, blocked);
		String myId = me.getString("objectId");
		chatted(myId, online);
		chatted(myId, offline);
		chatted(myId, blocker);
		chatted(myId, blocked);
		// never active and no birth date: listed without status or age, and not a way into another chat
		JSONObject quiet = hostUser(unique("qu"), "Female", 30, null);
		// The "__op": "Delete" update removes the dob field from the host user.
		rest("PUT", "/users/" + quiet.getString("objectId"), new JSONObject().put("dob",
				new JSONObject().put("__op", "Delete")), quiet.getString("sessionToken"));
		chatted(myId, quiet);
		logIn(me);

		// leaving home before its loads answer is safe
		org.robolectric.android.controller.ActivityController<MainTabActivity> left =
				org.robolectric.Robolectric.buildActivity(MainTabActivity.class).setup();
		((ViewPager) left.get().findViewById(R.id.pager)).setCurrentItem(2);
		// The screen is torn down right after opening the contacts tab. settle(1500) lets its
		// pending loads answer after destroy.
		left.pause().stop().destroy();
		settle(1500);

		// Pager index 2 is the contacts tab.
		MainTabActivity home = start(MainTabActivity.class);
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		// users blocked either way are never listed, not even before every load has answered
		List<String> blockedIds = Arrays.asList(blocker.getString("objectId"), blocked.getString("objectId"));
		// A one-element array so the lambda can set it. It is checked on every poll, so a blocked
		// user shown even briefly is caught.
		boolean[] blockedListed = { false };
		// The wait cannot end until 2 s have passed with exactly three rows, which gives late
		// loads time to add a blocked user.
		long settled = System.currentTimeMillis() + 2000;
		waitFor("two contacts, settled", () -> {
			ListView shown = (ListView) home.findViewById(R.id.pull_to_refresh_listview1);
			for (int i = 0; shown != null && i < NearbyTest.rows(shown).getCount(); i++) {
				blockedListed[0] |= blockedIds.contains(((ParseUser) NearbyTest.rows(shown).getItem(i)).getObjectId());
			}
			// The three rows are online, offline and quiet.
			return shown != null && System.currentTimeMillis() > settled && NearbyTest.rows(shown).getCount() == 3;
		});
		assertFalse(blockedListed[0]);
		ListView list = (ListView) home.findViewById(R.id.pull_to_refresh_listview1);
		// the list view itself was told of the rows
		assertEquals(3 + list.getHeaderViewsCount(), list.getCount());
		// Holds the online user's row, so the quiet row is later bound into a view that already
		// shows a status and an age.
		android.view.View recycled = null;
		for (int i = 0; i < 3; i++) {
			ParseUser contact = (ParseUser) NearbyTest.rows(list).getItem(i);
			android.view.View row = NearbyTest.rows(list).getView(i, null, list);
			if (contact.getObjectId().equals(quiet.getString("objectId"))) {
				continue;
			}
			boolean isOnline = contact.getObjectId().equals(online.getString("objectId"));
			assertEquals(isOnline ? "online" : "offline", ProfileTest.text(row, R.id.textView_user_distance));
			// Age 26 shows as "24 - 29 years" and age 44 as "42 - 47 years".
			assertEquals(isOnline ? "24 - 29 years" : "42 - 47 years", ProfileTest.text(row, R.id.textView_user_age_range));
			if (isOnline) {
				// Clicking the online row's chat area must open ActivityGeneralChat with her
				// email.
				row.findViewById(R.id.mainllchat).performClick();
				Intent chat = waitForNext(home);
				assertEquals(ActivityGeneralChat.class.getName(), chat.getComponent().getClassName());
				assertEquals(online.getString("email"), chat.getStringExtra("email"));
				recycled = row;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (((ParseUser) NearbyTest.rows(list).getItem(i)).getObjectId().equals(quiet.getString("objectId"))) {
				// The recycled view is passed as convertView, so the empty texts show that the old
				// values are cleared.
				android.view.View row = NearbyTest.rows(list).getView(i, recycled, list);
				assertEquals("", ProfileTest.text(row, R.id.textView_user_distance));
				assertEquals("", ProfileTest.text(row, R.id.textView_user_age_range));
				row.findViewById(R.id.mainllchat).performClick();
				// Clicking the quiet row must start no activity.
				assertEquals(null, shadowOf(home).getNextStartedActivity());
			}
		}

		// A new partner is added after the load, and pulling down must bring the count to four.
		chatted(myId, hostUser(unique("later"), "Female", 30, null));
		NearbyTest.pullDown(list);
		waitFor("the refreshed contacts", () -> NearbyTest.rows(list).getCount() == 4);
	}
}
