/*
 * Covers MainTabActivity's action-bar popup menu, the settings screen's buttons, contact-us, and
 * the block list. menu() is shared with the chat and profile tests. It clicks the right action-bar
 * button, takes Robolectric's latest PopupMenu, and calls its listener for the item whose title
 * matches. block() writes a BlockedUser row on the host without a session token, so tests can set
 * up blocks in either direction before logging in.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.zenvovan.service.LoggerService;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.TinyDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;


/** Home with its dot menu, settings, contact us and the block list. */
public class HomeTest extends AppTestBase {

	/** Opens the action bar's dot menu and picks the item with this title. */
	static void menu(Activity screen, String title) {
		click(screen, R.id.actionbar_right_button);
		// Relies on the click having just opened a popup, since the latest one is taken.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu items = popup.getMenu();
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = items.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				// Calls the listener directly instead of performing a view click, then stops at
				// the first title match.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				return;
			}
		}
		// A title with no matching item fails the test rather than doing nothing.
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void homeHasThreeTabsStartsTheServiceAndItsMenuWorks() throws Exception {
		JSONObject host = hostUser(unique("home"), "Male", 30, null);
		logIn(host);
		MainTabActivity home = start(MainTabActivity.class);

		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		// Starting home must also have requested LoggerService.
		assertEquals(LoggerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		menu(home, "Distance");
		// The third choice (index 2) must store a view distance of 300 and close the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(300, new StorageBox().getUserViewDistance(app));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		menu(home, "Invite Facebook Friends");
		Intent invite = waitForNext(home);
		assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
		// Invite is a chooser that wraps an ACTION_SEND intent.
		assertEquals(Intent.ACTION_SEND, ((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		menu(home, "Tell a Friend");
		assertEquals(Intent.ACTION_CHOOSER, waitForNext(home).getAction());
		menu(home, "Settings");
		assertEquals(ActivitySettings.class.getName(), nextScreen(home));

		// Visibility is switched off first, so logout's reset to visible can be observed.
		new StorageBox().setVisibilityStatus(app, false);
		menu(home, "Logout");
		// Logout must set isLoggedOut, reset distance to 500 and visibility to true, deactivate
		// the installation, stop LoggerService, finish home and stamp user_last_active on the
		// host.
		assertTrue(new TinyDB(app).getBoolean("isLoggedOut"));
		assertEquals(500, new StorageBox().getUserViewDistance(app));
		assertTrue(new TinyDB(app).getBoolean("user_visible"));
		assertFalse(ParseInstallation.getCurrentInstallation().getBoolean("isActive"));
		assertEquals(LoggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
		waitFor("the last-active stamp on the host", () -> hostUserNow(host).has("user_last_active"));
	}

	@Test
	public void settingsOpenEachScreen() throws Exception {
		logIn(hostUser(unique("set"), "Male",30, null));
		ActivitySettings settings = start(ActivitySettings.class);
		// Three parallel arrays: button i must open screens[i], whose action-bar title is
		// titles[i]. A new entry needs the same position in all three.
		int[] buttons = { R.id.button_settings_ask_question, R.id.button_settings_block_list,
				R.id.button_settings_faq, R.id.button_settings_privacy, R.id.button_settings_terms };
		Class<?>[] screens = { ActivitySettingsContactUs.class, ActivityBlockList.class, ActivitySettingsFAQ.class,
				ActivitySettingsPrivacy.class, ActivityLoginRegisterTerms.class };
		String[] titles = { "Contact Us", "Blocked List", "FAQ", "Privacy", "Terms" };
		for (int i = 0; i < buttons.length; i++) {
			click(settings, buttons[i]);
			Intent next = waitForNext(settings);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The captured intent is used to start the screen, so it opens as it would in the app.
			Activity opened = start(screens[i].asSubclass(Activity.class), next);
			assertEquals(titles[i], ((TextView) opened.findViewById(R.id.actionbarTitle)).getText().toString());
		}
	}

	@Test
	public void contactUsMailsTheQuestionAndKeepsIt() throws Exception {
		JSONObject host = hostUser(unique("ask"), "Female", 30, null);
		logIn(host);
		ActivitySettingsContactUs screen = start(ActivitySettingsContactUs.class);

		click(screen, R.id.button_profile_like_submit);
		// With empty fields, submit must show no dialog at all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		String question = unique("Where is the map? ");
		RegisterTest.type(screen, R.id.editText_contact_question_title, "Map");
		RegisterTest.type(screen, R.id.editText_contact_question, question);
		click(screen, R.id.button_profile_like_submit);
		waitFor("the success dialog", () -> "Thanks, we will get back to you soon!".equals(dialogMessage()));

		JSONObject mail = waitForRecord("mail.log", question);
		// The mail goes to the support address, its subject is the title, and its text includes
		// the sender's email.
		assertEquals("support@localhost", mail.getString("to"));
		assertEquals("Map", mail.getString("subject"));
		assertTrue(mail.getString("text").contains(host.getString("email")));
		JSONObject mine = new JSONObject().put("parse_user", host.getString("objectId"));
		waitFor("the Questions row", () -> hostCount("Questions", mine) == 1);
		// The Questions row is fetched back through REST, with a URL-encoded where clause, to
		// check every stored field.
		JSONObject kept = rest("GET", "/classes/Questions?where=" + java.net.URLEncoder.encode(mine.toString(), "UTF-8"),
				null, null).getJSONArray("results").getJSONObject(0);
		assertEquals(host.getString("objectId"), kept.get("parse_user"));
		assertEquals("Map", kept.get("parse_user_question_title"));
		assertEquals(question, kept.get("parse_user_question"));
		// The neutral button dismisses the success dialog and finishes the screen.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());

		// a question that cannot be sent is not reported as sent
		ActivitySettingsContactUs offline = start(ActivitySettingsContactUs.class);
		// The session is ended after the screen is open, so submit fails at the host.
		endSession();
		RegisterTest.type(offline, R.id.editText_contact_question, unique("Lost? "));
		click(offline, R.id.button_profile_like_submit);
		waitFor("the error", () -> dialogMessage().contains("Invalid session token"));
		// After waiting 500 ms, no success dialog may have replaced the error, and the screen
		// stays open.
		settle(500);
		assertFalse(dialogMessage().startsWith("Thanks"));
		assertFalse(offline.isFinishing());
	}

	static void block(JSONObject blocker, JSONObject blocked) throws Exception {
		rest("POST", "/classes/BlockedUser", new JSONObject().put("user", blocker.getString("objectId"))
				.put("blockedUser", blocked.getString("objectId")), null);
	}

	@Test
	public void blockListShowsWhomTheUserBlockedAndUnblocks() throws Exception {
		JSONObject me = hostUser(unique("blk"), "Male", 30, null);
		JSONObject first = hostUser(unique("first"), "Female", 25, null);
		JSONObject second = hostUser(unique("second"), "Female", 44, null);
		JSONObject blocksMe = hostUser(unique("other"), "Female", 30, null);
		block(me, first);
		block(me, second);
		block(blocksMe, me);
		logIn(me);
		ActivityBlockList screen = start(ActivityBlockList.class);

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		waitFor("the blocked users", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The test does not fix the list order, so the first user's row is found by username.
		int row = first.getString("username").equals(((com.parse.ParseUser) list.getAdapter().getItem(0)).getUsername()) ? 0 : 1;
		TextView age = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView_user_age_range_block);
		// Age 25 shows as "24 - 29 years".
		assertEquals("24 - 29 years", age.getText().toString());

		// The long-click listener is invoked directly with a null view. Confirming unblocks that
		// user.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("the list without the unblocked user", () -> list.getAdapter().getCount() == 1);
		assertEquals(second.getString("username"), ((com.parse.ParseUser) list.getAdapter().getItem(0)).getUsername());
		// No BlockedUser row may remain for the unblocked user.
		assertEquals(0, hostCount("BlockedUser", new JSONObject().put("blockedUser", first.getString("objectId"))));
	}
}
