/*
 * Tests chat from the side of the logged-in teacher 1001: messages are pushed in through the chat
 * manager's deliverFromOtherDevice, and the tests read the Home unread badge, the Message tab's
 * conversation list, the chat screen and posted notifications. openMessages clicks the tab, runs
 * layout so the pager builds its page, and then waits until the first row shows the expected name.
 * row renders a fresh row view, so checks do not depend on which rows are on screen.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.activity.ChatActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.controller.HXSDKHelper;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class MessageTest extends AppTest {

	/** Another teacher's message reaches the logged-in one (1001). */
	private static void deliver(String from, String text) {
		EMChatManager.getInstance().deliverFromOtherDevice(from, "1001", text);
	}

	/** Runs the layout passes, so the tab's pager makes its pages. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Opens the Message tab and waits for the conversations with their names. */
	private static ListView openMessages(HomeActivity home, final String firstName) {
		click(home, R.id.tab_message);
		layout();
		final ListView list = (ListView) home.findViewById(R.id.message_message_list);
		// The wait is on the name and not only the count, because a row can be present before its
		// name is filled in.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0
				&& row(list, 0, R.id.chat_name).equals(firstName));
		return list;
	}

	/**
	 * Builds the row through the adapter with a null convertView, so it works for rows that are
	 * not laid out, and then reads that child's text; a view with that id that is not a TextView
	 * fails the cast.
	 */
	private static String row(ListView list, int position, int id) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void conversationsListNewestFirstWithNamesAndUnread() {
		HomeActivity home = login();
		deliver("1002", "李老师的第一条");
		deliver("1002", "李老师的第二条");
		deliver("1003", "王老师的消息");
		// Three messages from two senders: the badge counts messages, not conversations.
		assertEquals("3", text(home, R.id.unread_msg_number));
		ListView list = openMessages(home, "王老师");
		// Two conversations, newest first: 1003 wrote last, so it is row 0 with one unread; 1002
		// is row 1 with two unread and its second message as the preview.
		assertEquals(2, list.getCount());
		assertEquals("1", row(list, 0, R.id.chat_unread));
		assertEquals("李老师", row(list, 1, R.id.chat_name));
		assertEquals("2", row(list, 1, R.id.chat_unread));
		assertEquals("李老师的第二条", row(list, 1, R.id.chat_message));

		// A message while the tab is shown moves its conversation to the top.
		deliver("1002", "又来一条");
		// The list reorders by itself while it is shown; 1002 comes back on top with 2+1=3 unread,
		// and the badge goes from 3 to 4.
		waitFor(() -> row(list, 0, R.id.chat_name).equals("李老师"));
		assertEquals("3", row(list, 0, R.id.chat_unread));
		assertEquals("4", text(home, R.id.unread_msg_number));
	}

	@Test
	public void conversationBegunElsewhereGetsItsNameOnReturn() {
		HomeActivity home = login();
		deliver("1002", "明天开会");
		final ListView list = openMessages(home, "李老师");
		click(home, R.id.tab_home);
		click(home, R.id.tab_message);
		// 张老师 writes to 王老师 from another device, then comes back to the app.
		EMChatManager.getInstance().deliverFromOtherDevice("1001", "1003", "收到请回复");
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming Home stands for coming back to the app; the wait then expects the
		// new conversation on top, with its name.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
		waitFor(() -> list.getCount() == 2 && row(list, 0, R.id.chat_name).equals("王老师"));
		assertEquals("李老师", row(list, 1, R.id.chat_name));
	}

	@Test
	public void chatShowsMessagesAndSendsReplies() {
		HomeActivity home = login();
		deliver("1002", "明天开会");
		ListView list = openMessages(home, "李老师");
		// Row 0 is the conversation with 1002; opening it reads its message, so the unread count
		// drops to zero.
		list.performItemClick(null, 0, 0);
		ChatActivity chat = next(home, ChatActivity.class);
		assertEquals("李老师", text(chat, R.id.title_textView));
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(1, messages.getCount());
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		type(chat, R.id.et_sendmessage, "好的");
		// Sending adds the reply to the list at once, clears the input and stores the reply in the
		// 1002 conversation as sent by 1001.
		click(chat, R.id.btn_send);
		assertEquals(2, messages.getCount());
		assertEquals("", text(chat, R.id.et_sendmessage));
		assertEquals("好的", EMChatManager.getInstance().getConversation("1002").getLastMessage().getText());
		assertEquals("1001", EMChatManager.getInstance().getConversation("1002").getLastMessage().getFrom());

		// Her answer shows at once; an empty message is not sent.
		deliver("1002", "收到");
		assertEquals(3, messages.getCount());
		// Two spaces count as empty: the conversation stays at the three messages it had.
		type(chat, R.id.et_sendmessage, "  ");
		click(chat, R.id.btn_send);
		assertEquals(3, EMChatManager.getInstance().getConversation("1002").getAllMessages().size());
	}

	@Test
	public void notificationTapOpensChatOverHome() {
		login();
		Uri ring = Uri.parse("content://media/internal/audio/media/7");
		// The notifier's sound URI is set before the message arrives, so the posted notification
		// must carry that same URI.
		HXSDKHelper.getInstance().getNotifier().myUrl = ring;
		deliver("1003", "请回电话");
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> posted = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(ring, posted.get(0).sound);
		try {
			// Fires the notification's tap; a failure to send is rethrown as an assertion error,
			// because the test method declares no checked exceptions.
			posted.get(0).contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		settle();
		// The last started is on top: the chat, over a new Home.
		Intent top = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent under = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), top.getComponent().getClassName());
		assertEquals("1003", top.getStringExtra("userId"));
		assertEquals(HomeActivity.class.getName(), under.getComponent().getClassName());
		// The chat is built from the captured intent, so its first row is checked against the
		// message that raised the notification.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, top).setup().get();
		assertEquals("请回电话", ((TextView) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter()
				.getView(0, null, null).findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	@Test
	public void longPressDeletesConversation() {
		HomeActivity home = login();
		deliver("1002", "第一条");
		deliver("1003", "第二条");
		ListView list = openMessages(home, "王老师");
		// A further layout pass gives the list child views; getChildAt(0) is null until the rows
		// are laid out.
		layout();
		list.getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("删除会话", menu.getAdapter().getItem(1).toString());
		// Item 1 of the long-press menu is the delete entry checked above; after it, only 1002's
		// conversation is left, and the badge drops to that conversation's one unread message.
		menu.performItemClick(null, 1, 1);
		assertEquals(1, list.getCount());
		assertEquals("李老师", row(list, 0, R.id.chat_name));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("1003"));
		assertEquals("1", text(home, R.id.unread_msg_number));
	}

	@Test
	public void contactsPageOpensChat() {
		HomeActivity home = login();
		deliver("1003", "你好");
		// Opening the Message tab first waits until 1003's conversation shows its name, and only
		// then is the contacts page read.
		openMessages(home, "王老师");
		click(home, R.id.text_tongxun);
		layout();
		final ListView contacts = (ListView) home.findViewById(R.id.contact_list);
		waitFor(() -> contacts.getCount() > 0 && row(contacts, 0, R.id.contact_name).equals("王老师"));
		contacts.performItemClick(null, 0, 0);
		ChatActivity chat = next(home, ChatActivity.class);
		assertEquals("王老师", text(chat, R.id.title_textView));
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getCount());
	}

	@Test
	public void chattingWithOneselfIsRefused() {
		HomeActivity home = login();
		// A message from 1001 to 1001 makes a conversation with the logged-in teacher herself,
		// listed under her own name.
		EMChatManager.getInstance().deliverFromOtherDevice("1001", "1001", "给自己");
		ListView list = openMessages(home, "张老师");
		list.performItemClick(null, 0, 0);
		assertEquals("不能和自己聊天", lastToast());
		// A refusal here means a toast and no activity started from Home.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void conflictOrRemovedAccountGoesToLogin() {
		// Each error gets a fresh login, because the first pass finishes Home and clears the user
		// name.
		for (int error : new int[] { EMError.CONNECTION_CONFLICT, EMError.USER_REMOVED }) {
			HomeActivity home = login();
			EMChatManager.getInstance().simulateDisconnect(error);
			next(home, LoginActivity.class);
			assertTrue(home.isFinishing());
			// Each flag is set only for its own error.
			assertEquals(error == EMError.CONNECTION_CONFLICT, home.isConflict);
			assertEquals(error == EMError.USER_REMOVED, home.getCurrentAccountRemoved());
			assertNull(MyApplication.getInstance().getUserName());
		}
	}
}
