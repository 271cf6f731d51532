/*
 * Robolectric tests that drive the chat screens from start to finish. Each test signs up through
 * Stand and builds friends, discussions or incoming messages. It then opens activities, clicks
 * views and follows the intents they start, checking lists, badges, toasts, notifications and the
 * messages the IM client stores. Incoming messages come from receive, which hands a Message to the
 * client's deliver as if it had arrived. Screens react after the call that triggers them returns,
 * so most checks poll a Callable through Stand.waitFor rather than assert at once. Harness.backend
 * runs once for the class, and after each test both Harness.callsWentOverTls and Stand.closeAll
 * run, in no order JUnit promises.
 */
package com.garrotec.admin.kuibu.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.push.PushTest;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DissFriend;
import com.garrotec.admin.kuibu.qkbb.JavaBean.VisibleFriend;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.ChangeDissName;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseFriendToDisscussion;
import com.garrotec.admin.kuibu.qkbb.activity.ConversationListActivity;
import com.garrotec.admin.kuibu.qkbb.activity.FindFriendToChat;
import com.garrotec.admin.kuibu.qkbb.activity.MeetFriend;
import com.garrotec.admin.kuibu.qkbb.activity.SelectActivity;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.chat.Chat_Info;
import com.garrotec.admin.kuibu.qkbb.chat.ConversationActivity;
import com.garrotec.admin.kuibu.qkbb.chat.StartChatActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static com.garrotec.admin.kuibu.chat.Stand.assertChat;
import static com.garrotec.admin.kuibu.chat.Stand.assertStarts;
import static com.garrotec.admin.kuibu.chat.Stand.awaitStarted;
import static com.garrotec.admin.kuibu.chat.Stand.started;
import static com.garrotec.admin.kuibu.chat.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Runs once, before any test in the class, so every test shares the one backend that Harness
     * sets up.
     */
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    @After
    public void close() {
        Stand.closeAll();
    }

    /** A text message from this user reaching me in a conversation. */
    private static void receive(ConversationType type, String targetId, String from, String text) {
        // Type, target and sender are passed separately: for a private chat the tests pass the
        // same user as target and sender, while for a discussion the target is the discussion id
        // and the sender is a member.
        RongIMClient.getInstance().deliver(new Message(type, targetId, from, new TextMessage(text)));
    }

    private static String text(View view, int id) {
        // A missing id makes findViewById return null, and getText then throws
        // NullPointerException; a view that is not a TextView throws ClassCastException; either
        // one fails the test.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The main screen on its messages tab, as FriendInfomation opens it. */
    private static Theme messagesTab(Intent main) {
        // Intent.putExtra returns the same Intent, so the caller's main intent still holds pager 4
        // after this call.
        return Stand.open(Theme.class, main.putExtra("pager", 4));
    }

    private static ListView chatRows(Theme theme) {
        // instanceof also skips any null entries in the list, so only the attached conversation
        // list fragment can match.
        for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                // Takes the first child of the fragment's root as the list, so this depends on
                // that layout putting the ListView first and on the fragment already having a
                // view.
                return (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
            }
        }
        // Failing here with AssertionError, rather than returning null, reports a missing list as
        // a test failure at this point.
        throw new AssertionError("no chat list");
    }

    private static void waitForCount(final ListView list, final int count) {
        waitFor("a list of " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Without the adapter check, a list not yet filled would report 0 and a wait for 0
                // would pass too early; getCount also counts header and footer views, so count
                // must include them.
                return list.getAdapter() != null && list.getCount() == count;
            }
        });
    }

    private static List<String> ids(GridView members, int count) {
        List<String> ids = new ArrayList<>();
        // Reads only the first count cells, because the grid holds add and remove cells after the
        // members; a56 passes 2 for me and the friend.
        for (int i = 0; i < count; i++) {
            ids.add(((DissFriend) members.getItemAtPosition(i)).getUserid());
        }
        return ids;
    }

    @Test
    public void b03_connectAndSurfaceIncomingMessages() throws Exception {
        Stand.signUp();
        final String stranger = Stand.newUser("路人甲");
        // Waits for the frienddata file before anything is delivered, so the message is handled
        // after sign-up has cached the friend list.
        waitFor("the friend list cached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SDCardHelper.loadFileFromSdCard("frienddata", null) != null;
            }
        });
        final List<Intent> heard = new ArrayList<>();
        // Registered before receive so the broadcast cannot be missed; heard only grows, so
        // waiting for exactly 1 also times out if the message is announced twice.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.kuibu.message"));

        receive(ConversationType.PRIVATE, stranger, stranger, "你好");
        waitFor("the message announced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() == 1;
            }
        });
        // The latest toast is the text of the message just received.
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // the sender's name, fetched for the chat screens
        waitFor("the sender's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserInfo info = RongIM.getInstance().getUserInfo(stranger);
                return info != null && "路人甲".equals(info.getName());
            }
        });
    }

    @Test
    public void b33_messagesTabFriendsMyMessagesAndChats() throws Exception {
        Intent main = Stand.signUp();
        final String friend = Stand.friend(Harness.token(), "小红");
        // The request from 小明 is left unanswered, which gives the one pending item that the
        // my-messages count and the MeetFriend result below show.
        Stand.ask(Stand.newUser("小明"), Harness.token()); // a request still waiting
        Stand.knowFriends(friend);
        // the main screen counts my messages on its first tab; the messages tab is built later
        PushTest.Counts counts = new PushTest.Counts();
        // Registered on the default EventBus before the Theme opens, so the count posted while the
        // screen is created is not missed.
        EventBus.getDefault().register(counts);
        final Theme theme = Stand.open(Theme.class, main);
        assertEquals(1, counts.next());
        ((RadioGroup) theme.findViewById(R.id.theme_radiogroup)).getChildAt(3).performClick();
        theme.getSupportFragmentManager().executePendingTransactions();
        // friends first
        final ListView friends = ((PullToRefreshListView) theme.findViewById(R.id.country_lvcountry)).getRefreshableView();
        waitFor("my friend listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refreshable list wraps its rows with header and footer views, so the real
                // row count is getCount minus both; for example 1 header, 1 friend and 1 footer
                // give 3 - 1 - 1 = 1, and the friend sits at position 1.
                int first = friends.getHeaderViewsCount();
                return friends.getCount() - first - friends.getFooterViewsCount() == 1
                        && friend.equals(((SortModel) friends.getItemAtPosition(first)).getUserid());
            }
        });
        final View myMessages = theme.findViewById(R.id.dfv_fragment_mymessage);
        waitFor("the my-messages badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myMessages.getVisibility() == View.VISIBLE;
            }
        });
        theme.findViewById(R.id.tv_fragment_chat_message_message).performClick();
        theme.findViewById(R.id.my_message_friend).performClick();
        // Opening the sub-tab and then the friend-request entry starts MeetFriend, whose result
        // extra is a JSON string that must contain the pending request with addstatus 20.
        Intent requests = awaitStarted(theme);
        assertStarts(MeetFriend.class, requests);
        assertTrue(requests.getStringExtra("result").contains("\"addstatus\":\"20\""));
        // a chat message: the chats badge and the row
        final View chats = theme.findViewById(R.id.dfv_fragment_chat);
        // Checked before the delivery, so the wait below proves that the message made the badge
        // appear and that it was not already visible.
        assertEquals(View.INVISIBLE, chats.getVisibility());
        receive(ConversationType.PRIVATE, friend, friend, "在吗");
        waitFor("the chats badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats.getVisibility() == View.VISIBLE;
            }
        });
        // The theme's count is 1 after one delivered message and returns to 0 once the chat has
        // been opened below.
        assertEquals(1, theme.getChatMessageNum());
        theme.findViewById(R.id.tv_fragment_chat_message_chat).performClick();
        ListView rows = chatRows(theme);
        waitForCount(rows, 1);
        // Builds row 0 from the adapter with no convert view, so its texts come from a fresh bind
        // of the first conversation.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("小红", text(row, R.id.item_conversation_name));
        assertEquals("在吗", text(row, R.id.item_conversation_content));
        assertEquals("1", text(row, R.id.item_conversation_unread));
        // read: the badge goes
        shadowOf(rows).performItemClick(0);
        Intent chat = started(theme);
        assertChat("private", friend, "小红", chat);
        // Opening the conversation is what clears the badge, and the badge is polled because it
        // changes only after open returns.
        Stand.open(ConversationActivity.class, chat);
        waitFor("the chats badge gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats.getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(0, theme.getChatMessageNum());
    }

    @Test
    public void a54_startAPrivateChatFromTheFriendList() throws Exception {
        Intent main = Stand.signUp();
        final String friend = Stand.friend(Harness.token(), "小红");
        Theme theme = messagesTab(main);
        theme.findViewById(R.id.tv_fragment_chat_message_chat).performClick();
        // The empty-state start button is found through the list's parent, and its own parent is
        // the empty view, which is visible while there are no conversations.
        View start = ((View) chatRows(theme).getParent()).findViewById(R.id.rcempty_bt);
        assertEquals(View.VISIBLE, ((View) start.getParent()).getVisibility()); // no chat yet
        start.performClick();
        Intent pick = started(theme);
        assertStarts(FindFriendToChat.class, pick);
        FindFriendToChat picker = Stand.open(FindFriendToChat.class, pick);
        ListView friends = (ListView) picker.findViewById(R.id.activity_find_friend_to_chat_lvcountry);
        waitForCount(friends, 1);
        EditText search = (EditText) picker.findViewById(R.id.activity_find_friend_to_chat_edit);
        search.setText("q"); // nobody, then 小红 again
        search.setText("x");
        // Read without waiting, so the filter must already have been applied when setText
        // returned; after q, then x, 小红 is the single row again.
        assertEquals(1, friends.getCount());
        shadowOf(friends).performItemClick(0);
        Intent chat = started(picker);
        assertChat("private", friend, "小红", chat);
        // the chat: a message sent, then its settings
        ConversationActivity conversation = Stand.open(ConversationActivity.class, chat);
        ((EditText) conversation.findViewById(R.id.conversation_edittext)).setText("一起走吧");
        conversation.findViewById(R.id.conversation_send).performClick();
        waitForCount((ListView) conversation.findViewById(R.id.conversation_listview), 1);
        // The stored private conversation with the friend must hold exactly one message, sent by
        // Harness.token(), the id these tests use for the signed-up user.
        List<Message> sent = RongIMClient.getInstance().getMessages(ConversationType.PRIVATE, friend);
        assertEquals(1, sent.size());
        assertEquals(Harness.token(), sent.get(0).getSenderUserId());
        assertEquals("一起走吧", ((TextMessage) sent.get(0).getContent()).getContent());
        conversation.findViewById(R.id.title_bar_right_text).performClick();
        Intent settings = started(conversation);
        assertStarts(Chat_Info.class, settings);
        assertEquals("private", settings.getStringExtra("type"));
        assertEquals(friend, settings.getStringExtra("userid"));
    }

    @Test
    public void a55_openAChatFromAMessageNotification() throws Exception {
        Stand.signUp();
        String friend = Stand.friend(Harness.token(), "小红");
        Stand.knowFriends(friend);
        receive(ConversationType.PRIVATE, friend, friend, "出来走走");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification the app has posted, so after this wait for 1 the
        // stranger's message must add a second one rather than replace the first.
        waitFor("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
        // then a stranger's message: its own notification, named from the user info fetched for the chat
        String stranger = Stand.newUser("路人甲");
        receive(ConversationType.PRIVATE, stranger, stranger, "你好");
        waitFor("the stranger's notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 2;
            }
        });
        Notification second = shadowOf(notifications).getAllNotifications().get(1);
        assertEquals("路人甲", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's saved intent is replayed into StartChatActivity, and the chat intent
        // that activity starts is what started returns.
        Intent strangerChat = started(Stand.open(StartChatActivity.class, shadowOf(second.contentIntent).getSavedIntent()));
        assertChat("private", stranger, "路人甲", strangerChat);
        Stand.open(ConversationActivity.class, strangerChat); // read
        // the first still opens 小红's chat
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("小红", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("出来走走", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Activity start = Stand.open(StartChatActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        // StartChatActivity only forwards the chat: it is already finishing, and the intent it
        // started is checked next.
        assertTrue(start.isFinishing());
        Intent chat = started(start);
        assertChat("private", friend, "小红", chat);
        ConversationActivity conversation = Stand.open(ConversationActivity.class, chat);
        // The first list item equals the sender's name and the text joined by a full-width colon.
        assertEquals("小红：出来走走", ((ListView) conversation.findViewById(R.id.conversation_listview)).getItemAtPosition(0));
        waitFor("the chat read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total unread count reaches 0 only when both chats are read; the stranger's
                // chat was opened above, so this waits on 小红's.
                return RongIMClient.getInstance().getUnreadCount() == 0;
            }
        });
    }

    @Test
    public void a56_chatSettingsMembersRenameMuteClearAndQuit() throws Exception {
        Stand.signUp();
        String me = Harness.token();
        String friend = Stand.friend(me, "小红");
        final String id = Stand.createDiscussion("周末", friend);
        receive(ConversationType.DISCUSSION, id, friend, "集合");
        final Chat_Info info = Stand.settings(Stand.chat("discussion", id, "周末"), 4);
        // members, then the add and remove cells
        assertEquals(Arrays.asList(me, friend), ids((GridView) info.findViewById(R.id.chat_info_gridview), 2));
        TextView name = (TextView) info.findViewById(R.id.disscussion_name);
        assertEquals("周末", name.getText().toString());
        // rename
        name.performClick();
        // The rename screen is started for a result, and Robolectric does not deliver results by
        // itself, so the result is fed back through receiveResult below.
        ShadowActivity.IntentForResult rename = shadowOf(info).getNextStartedActivityForResult();
        assertStarts(ChangeDissName.class, rename.intent);
        final ChangeDissName change = Stand.open(ChangeDissName.class, rename.intent);
        ((EditText) change.findViewById(R.id.changedissname_edittext)).setText("周末徒步");
        change.findViewById(R.id.title_bar_right_text).performClick();
        waitFor("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return change.isFinishing();
            }
        });
        // The discussion's name has changed once ChangeDissName finishes, but the settings label
        // updates only after its result reaches info.
        assertEquals("周末徒步", Stand.discussion(id).getName());
        shadowOf(info).receiveResult(rename.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("周末徒步", name.getText().toString());
        // mute
        info.findViewById(R.id.chat_info_button_message).performClick();
        assertTrue(((Switch) info.findViewById(R.id.chat_info_button_message)).isChecked());
        // Mute is also kept in a file named by the discussion id followed by messagecheck, which
        // holds the text true.
        assertEquals("true", SDCardHelper.loadFileFromSdCard(id + "messagecheck", null));
        waitFor("muted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Stand.conversation(ConversationType.DISCUSSION, id).getNotificationStatus()
                        == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
            }
        });
        // clear the history
        info.findViewById(R.id.chear_message).performClick();
        // The discussion held the one message from the receive above, so the check is that the
        // list is empty, not just shorter.
        waitFor("the history cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RongIMClient.getInstance().getMessages(ConversationType.DISCUSSION, id).isEmpty();
            }
        });
        // quit
        info.findViewById(R.id.chat_info_button_delete).performClick();
        waitFor("the settings closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals("已退出讨论组", ShadowToast.getTextOfLatestToast());
        // After the quit the local conversation is gone, and the friend is the only member that
        // membersAs returns.
        assertNull(Stand.conversation(ConversationType.DISCUSSION, id));
        assertEquals(Arrays.asList(friend), Stand.membersAs(friend, id));
    }

    @Test
    public void a57_createAGroupChatThenAddAndRemoveMembers() throws Exception {
        Stand.signUp();
        String me = Harness.token();
        String red = Stand.friend(me, "小红");
        String ming = Stand.friend(me, "阿明");
        String gang = Stand.friend(me, "大刚");
        Stand.knowFriends(red, ming, gang);
        // from the private chat with 小红: "+" picks more friends
        Chat_Info info = Stand.settings(Stand.chat("private", red, "小红"), 3);
        // Index 2 is the add cell in a private chat's grid, after me and 小红; in the discussion
        // grid the add cell is 3 with three members, and the remove cell is 5 with four.
        shadowOf((GridView) info.findViewById(R.id.chat_info_gridview)).performItemClick(2);
        Intent pick = started(info);
        assertStarts(ChoseFriendToDisscussion.class, pick);
        // The picker's mode travels in the flage extra: create from a private chat, add and delete
        // from a discussion's cells.
        assertEquals("create", pick.getStringExtra("flage"));
        ChoseFriendToDisscussion chose = Stand.open(ChoseFriendToDisscussion.class, pick);
        ((EditText) chose.findViewById(R.id.chosefriend_filter_edit)).setText("阿明"); // a search first
        Stand.tick((ListView) chose.findViewById(R.id.chose_disscussion_gridview), "阿明");
        chose.findViewById(R.id.title_bar_right_text).performClick();
        Intent chat = awaitStarted(chose);
        // The new discussion's id is read from the targetId query parameter of the chat intent's
        // data URI.
        String id = chat.getData().getQueryParameter("targetId");
        // The default title is the cached nickname followed by a fixed suffix.
        assertChat("discussion", id, SDCardHelper.loadFileFromSdCard("nickname", null) + "创建的讨论组", chat);
        // Members come back as me, then the ticked 阿明, then the chat partner 小红.
        assertEquals(Arrays.asList(me, ming, red), Stand.discussion(id).getMemberIdList());
        // add 大刚 from the group chat's settings
        info = Stand.settings(chat, 5);
        shadowOf((GridView) info.findViewById(R.id.chat_info_gridview)).performItemClick(3);
        pick = started(info);
        assertEquals("add", pick.getStringExtra("flage"));
        chose = Stand.open(ChoseFriendToDisscussion.class, pick);
        Stand.tick((ListView) chose.findViewById(R.id.chose_disscussion_gridview), "大刚");
        chose.findViewById(R.id.title_bar_right_text).performClick();
        // Adding or removing finishes the picker instead of starting a chat, so the test waits for
        // the finish before reading the members.
        waitForFinish(chose);
        assertEquals(Arrays.asList(me, ming, red, gang), Stand.discussion(id).getMemberIdList());
        // remove 阿明
        info = Stand.settings(chat, 6);
        shadowOf((GridView) info.findViewById(R.id.chat_info_gridview)).performItemClick(5);
        pick = started(info);
        assertEquals("delete", pick.getStringExtra("flage"));
        chose = Stand.open(ChoseFriendToDisscussion.class, pick);
        Stand.tick((ListView) chose.findViewById(R.id.chose_disscussion_gridview), "阿明");
        chose.findViewById(R.id.title_bar_right_text).performClick();
        waitForFinish(chose);
        assertEquals(Arrays.asList(me, red, gang), Stand.discussion(id).getMemberIdList());
    }

    private static void waitForFinish(final Activity screen) {
        waitFor("the screen done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Becomes true once the screen has called finish; used where a screen ends without
                // starting another.
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void a58_theGroupChatList() throws Exception {
        Stand.signUp();
        String friend = Stand.friend(Harness.token(), "小红");
        String id = Stand.createDiscussion("周末", friend);
        receive(ConversationType.DISCUSSION, id, friend, "集合");
        ConversationListActivity list = Stand.open(ConversationListActivity.class, null);
        assertEquals("群聊", text(list.findViewById(R.id.conversationlist_titlebar), R.id.title_bar_center_text));
        // As in chatRows, the fragment's first child is taken as the list.
        ListView rows = (ListView) ((ViewGroup) list.getSupportFragmentManager().findFragmentById(R.id.conversationlist_fragment).getView()).getChildAt(0);
        waitForCount(rows, 1);
        LinearLayout row = (LinearLayout) rows.getAdapter().getView(0, null, rows);
        assertEquals("周末", ((TextView) row.getChildAt(0)).getText().toString());
        // The second text must end with the last message, two spaces and the unread count in
        // parentheses; endsWith accepts anything before that.
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().endsWith("集合  (1)"));
        shadowOf(rows).performItemClick(0);
        assertChat("discussion", id, "周末", started(list));
    }

    @Test
    public void a59_pickFriends() {
        ArrayList<friendFormap> friends = new ArrayList<>();
        for (String name : new String[]{"小红", "阿明"}) {
            // Id and nickname are the same string, and only 小红 starts ticked.
            friendFormap friend = new friendFormap();
            friend.setUsetid(name);
            friend.setUseridnickname(name);
            friend.setCheck(name.equals("小红"));
            friends.add(friend);
        }
        SelectActivity select = Stand.open(SelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class).putExtra("friendinfo", friends));
        ListView rows = (ListView) select.findViewById(R.id.lv_select_content);
        // The rows come back as 阿明 and then 小红, the reverse of the input, so the screen orders
        // them itself.
        assertEquals(Arrays.asList("阿明", "小红"), Arrays.asList(text(rows, 0, R.id.friend_check_name), text(rows, 1, R.id.friend_check_name)));
        assertEquals(Arrays.asList(false, true), Arrays.asList(ticked(rows, 0), ticked(rows, 1)));
        ((EditText) select.findViewById(R.id.select_filter_edit)).setText("x"); // 小红 alone: her row is tapped
        shadowOf(rows).performItemClick(0);
        assertEquals(Arrays.asList(false, false), Arrays.asList(ticked(rows, 0), ticked(rows, 1)));
        shadowOf(rows).performItemClick(1);
        // From both unticked, position 0 is tapped once and position 1 twice, which leaves only
        // position 0 ticked, as the next check expects.
        shadowOf(rows).performItemClick(0);
        shadowOf(rows).performItemClick(1);
        assertEquals(Arrays.asList(true, false), Arrays.asList(ticked(rows, 0), ticked(rows, 1)));
        select.findViewById(R.id.title_bar_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result holds VisibleFriend objects under selectInfo, not the friendFormap objects
        // passed in, and only the ticked 阿明 is among them.
        ArrayList<?> chosen = (ArrayList<?>) shadowOf(select).getResultIntent().getSerializableExtra("selectInfo");
        assertEquals(1, chosen.size());
        assertEquals("阿明", ((VisibleFriend) chosen.get(0)).getUsetid());
    }

    private static String text(ListView rows, int position, int id) {
        // Each call builds the row again from the adapter, so it reads the adapter's current data
        // rather than a view already on screen.
        return text(rows.getAdapter().getView(position, null, rows), id);
    }

    private static boolean ticked(ListView rows, int position) {
        // Rebuilds the row at position, so the box shows the ticked state the adapter holds now.
        return ((android.widget.CheckBox) rows.getAdapter().getView(position, null, rows).findViewById(R.id.friend_check_box)).isChecked();
    }
}
