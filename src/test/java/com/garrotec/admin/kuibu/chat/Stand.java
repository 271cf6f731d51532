package com.garrotec.admin.kuibu.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.chat.Chat_Info;
import com.garrotec.admin.kuibu.qkbb.chat.ConversationActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat tests make first and how they read it: users and friendships through the backend
 * stand-in's endpoints as the app calls them, discussions and conversations in the chat stand-in.
 */
final class Stand {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Stand() {
    }

    /** Opens a screen as the system does with this Intent (the default one when null). */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Closes the screens a test opened, so that none of them hears the next test's events. */
    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        Harness.idleUntil(what, condition);
    }

    /** Calls the backend with the parameters in the query, as the app's xUtils and HttpURLConnHelper calls do; the envelope's data. */
    static JsonObject call(String method, String pathAndQuery) {
        return new JsonParser().parse(Harness.call(method, pathAndQuery, null)).getAsJsonObject().getAsJsonObject("data");
    }

    /** A new user, signed in anonymously with a device id of the test's and named; its token (its id). */
    static String newUser(String nickname) throws Exception {
        String token = call("GET", "/v1/users/login/anonymous?deviceid=" + UUID.randomUUID())
                .getAsJsonObject("LoginResult").get("user_token").getAsString();
        call("GET", "/v1/users/login/im?user_token=" + token + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
        return token;
    }

    /** The user asks the other to be friends (FriendAdd's request). */
    static void ask(String from, String to) throws Exception {
        call("POST", "/v1/users/friend?user_token=" + from + "&friendid=" + to + "&reason=" + URLEncoder.encode("我是朋友", "UTF-8"));
    }

    /** A new user who asked me to be friends and whom I accepted (MeetFriend's accept); its token. */
    static String friend(String me, String nickname) throws Exception {
        String friend = newUser(nickname);
        ask(friend, me);
        String invitation = call("GET", "/v1/users/invitation?user_token=" + me).getAsJsonArray("invitations")
                .get(0).getAsJsonObject().get("invitationid").getAsString();
        call("POST", "/v1/users/invitation?user_token=" + me + "&friendid=" + friend + "&invitationid=" + invitation);
        return friend;
    }

    /** Signs a new user up through the app and waits for its chat connection; the main screen's Intent. */
    static Intent signUp() {
        Intent theme = Harness.signUp();
        waitFor("the chat connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Harness.token() != null && Harness.token().equals(RongIMClient.getInstance().getCurrentUserId());
            }
        });
        return theme;
    }

    /** The app loads its friends again (as at its start, B04): the cache the chat screens read. */
    static void knowFriends(final String... friends) {
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setFriendInfoList();
        waitFor("the friends known", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String friend : friends) {
                    if (app.findFriendById(friend) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** A discussion of the connected user and these users, made in the chat service; its id. */
    static String createDiscussion(String name, String... members) {
        final String[] id = new String[1];
        RongIMClient.getInstance().createDiscussion(name, Arrays.asList(members), new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                id[0] = discussionId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode.getMessage());
            }
        });
        waitFor("the discussion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id[0] != null;
            }
        });
        return id[0];
    }

    /** The discussion as the chat service shows it to the connected user; null when not a member. */
    static Discussion discussion(String id) {
        final Discussion[] found = new Discussion[1];
        final boolean[] answered = new boolean[1];
        RongIMClient.getInstance().getDiscussion(id, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                found[0] = discussion;
                answered[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                answered[0] = true;
            }
        });
        waitFor("the discussion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        return found[0];
    }

    /** The discussion's members as this member sees them (the chat service then serves that user). */
    static List<String> membersAs(String user, String id) {
        connectAs(user);
        return discussion(id).getMemberIdList();
    }

    /** The chat service serves this user from now on, as on the user's own device. */
    static void connectAs(String user) {
        RongIMClient.connect(user, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The connected user's conversation, as the chat lists get it; null when there is none. */
    static Conversation conversation(final Conversation.ConversationType type, final String targetId) {
        final Conversation[] found = new Conversation[1];
        final boolean[] answered = new boolean[1];
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    if (conversation.getConversationType() == type && targetId.equals(conversation.getTargetId())) {
                        found[0] = conversation;
                    }
                }
                answered[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                answered[0] = true;
            }
        });
        waitFor("the conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        return found[0];
    }

    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Waits for the screen to start another (after a callback), and returns its Intent. */
    static Intent awaitStarted(final Activity from) {
        waitFor("a screen started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return started(from);
    }

    static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A chat as the chat lists open it: VIEW rong://<package>/conversation/<type>?targetId=&title= */
    static Intent chat(String type, String targetId, String title) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.garrotec.admin.kuibu/conversation/" + type).buildUpon()
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build());
    }

    /** The Intent opens this chat, on the app's chat screen. */
    static void assertChat(String type, String targetId, String title, Intent intent) {
        Uri uri = intent.getData();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("rong://com.garrotec.admin.kuibu/conversation/" + type, uri.buildUpon().clearQuery().toString());
        assertEquals(targetId, uri.getQueryParameter("targetId"));
        assertEquals(title, uri.getQueryParameter("title"));
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** Opens the chat, then its settings from the title bar, and waits for their member grid. */
    static Chat_Info settings(Intent chat, final int cells) {
        ConversationActivity conversation = open(ConversationActivity.class, chat);
        conversation.findViewById(R.id.title_bar_right_text).performClick();
        Intent settings = started(conversation);
        assertStarts(Chat_Info.class, settings);
        Chat_Info info = open(Chat_Info.class, settings);
        final GridView grid = (GridView) info.findViewById(R.id.chat_info_gridview);
        waitFor("the members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getCount() == cells;
            }
        });
        return info;
    }

    /** Ticks the friend of this name in a friend list with check boxes. */
    static void tick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.friend_check_name)).getText().toString())) {
                row.findViewById(R.id.friend_check_box).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
