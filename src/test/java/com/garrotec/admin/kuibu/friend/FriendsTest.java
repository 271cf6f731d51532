/*
 * Drives the app's friend screens under Robolectric against the backend that Harness runs. Each
 * test signs a user up through the app (signUpAs), makes other users and friendships directly
 * through the backend's HTTP endpoints (user, befriend, call), then opens the screens and checks
 * the outcome twice: on screen (rows, row, text) and in the backend's own records (invitation,
 * friends). Loads that finish later are awaited with waitFor, which idles through
 * Harness.idleUntil until a condition holds. A screen started by a click is built from the Intent
 * its starter recorded (start), and a result goes back by hand through receiveResult. The backend
 * is started once per class, and Harness.callsWentOverTls runs after every test.
 */
package com.garrotec.admin.kuibu.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.AddStar;
import com.garrotec.admin.kuibu.qkbb.activity.AddTag;
import com.garrotec.admin.kuibu.qkbb.activity.FindFriend;
import com.garrotec.admin.kuibu.qkbb.activity.FindFriendToChat;
import com.garrotec.admin.kuibu.qkbb.activity.FriendActivity;
import com.garrotec.admin.kuibu.qkbb.activity.FriendAdd;
import com.garrotec.admin.kuibu.qkbb.activity.FriendDetails;
import com.garrotec.admin.kuibu.qkbb.activity.MeetFriend;
import com.garrotec.admin.kuibu.qkbb.activity.Modification;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.fragment.Friend_fragment;
import com.garrotec.admin.kuibu.qkbb.funcation.Friends;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;
import com.garrotec.admin.kuibu.qkbb.url.Url;
import com.garrotec.admin.kuibu.qkbb.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend jobs from the messages tab's contacts and the people screens, with the signed-up
 * user and others made through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Runs once before any test, so every call, invitation lookup and app request in this class
     * reaches the same backend; invitation() also reads its tables through Harness.backend().
     */
    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    /**
     * JUnit runs this after each test, including failing ones; the check itself lives in Harness.
     */
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    @Test
    public void a47_addAFriendBySearchingTheirName() throws Exception {
        // The random suffix keeps the name unique among all users the backend holds from earlier
        // tests, so the wait below can demand exactly one search result.
        String name = "Searchable" + UUID.randomUUID().toString().substring(0, 6);
        long other = user(name);
        long me = signUpAs("Me");
        Friend_fragment contacts = contacts();
        contacts.getView().findViewById(R.id.title_bar_right_button).performClick();
        FindFriend findFriend = start(contacts.getActivity(), FindFriend.class);
        // FindFriend shows the signed-in user's own id, prefixed with "ID:", taken from the same
        // token signUpAs returned.
        assertEquals("ID:" + me, text(findFriend, R.id.find_friend_idtext));

        ((EditText) findFriend.findViewById(R.id.find_friend_edittext)).setText(name);
        ListView results = (ListView) findFriend.findViewById(R.id.find_friend_listview);
        // The search answers asynchronously; the adapter is null until the first answer arrives,
        // so both the null check and the count are needed.
        waitFor("the search results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        ((EditText) findFriend.findViewById(R.id.find_friend_edittext)).getText().delete(name.length() - 1, name.length());
        assertEquals(View.VISIBLE, results.getVisibility()); // a letter taken back: the search goes on
        // Clicking the only result makes FindFriend start FriendAdd, which start() then builds
        // from that recorded Intent.
        shadowOf(results).performItemClick(0);
        FriendAdd friendAdd = start(findFriend, FriendAdd.class);
        // The greeting is prefilled from the nickname that signUpAs saved through the Modification
        // screen.
        assertEquals("我是Me", ((EditText) friendAdd.findViewById(R.id.friend_information_edittext)).getText().toString());
        friendAdd.findViewById(R.id.title_bar_right_text).performClick();
        // Sending the request is asynchronous; invitation() scans the backend's rows for one from
        // me to the other user.
        waitFor("the request", () -> invitation(me, other) != null);
        assertEquals("我是Me", invitation(me, other).get("reason"));
    }

    @Test
    public void a48_addAFriendByQrCode() throws Exception {
        long other = user("Scanned");
        long me = signUpAs("Me");
        Friend_fragment contacts = contacts();
        contacts.getView().findViewById(R.id.title_bar_right_button).performClick();
        FindFriend findFriend = start(contacts.getActivity(), FindFriend.class);
        // The QR image is read as a BitmapDrawable; another drawable type would fail the cast
        // here.
        Bitmap mine = ((BitmapDrawable) ((ImageView) findFriend.findViewById(R.id.find_friend_url_image)).getDrawable()).getBitmap();
        // decode() reads the code back, so this checks the payload: "keeboo:friend?userid="
        // followed by the signed-in user's id.
        assertEquals("keeboo:friend?userid=" + me, decode(mine));

        findFriend.findViewById(R.id.find_friend_scanbutton).performClick();
        // peek leaves the Intent queued for start() below, and the same Intent serves as the
        // request key when the result is delivered.
        Intent scan = shadowOf(findFriend).peekNextStartedActivity();
        CaptureActivity capture = start(findFriend, CaptureActivity.class);
        // scanFrame shows the other user's code to the scanner, which decodes it and finishes with
        // a result.
        scanFrame(capture, "keeboo:friend?userid=" + other);
        waitFor("the scanner's result", capture::isFinishing);
        // Robolectric does not hand results back on its own; this passes the scanner's result code
        // and Intent to FindFriend as the answer to the scan request.
        shadowOf(findFriend).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // FindFriend opens the page only after looking the scanned user up, so the test waits for
        // the next started screen.
        waitFor("their page", () -> shadowOf(findFriend).peekNextStartedActivity() != null);
        Intent page = shadowOf(findFriend).getNextStartedActivity();
        assertEquals(OtherInfo.class.getName(), page.getComponent().getClassName());
        friendFormap formap = (friendFormap) page.getSerializableExtra("formap");
        assertEquals(String.valueOf(other), formap.getUsetid());
        assertEquals("Scanned", formap.getUseridnickname());
        // The page is opened with a "step" extra of 1; the default 0 would show the extra was
        // missing.
        assertEquals(1, page.getIntExtra("step", 0));
    }

    @Test
    public void a49_sendAFriendRequestWithAGreeting() throws Exception {
        long other = user("Stranger");
        long me = signUpAs("Me");
        // otherInfo() opens the stranger's page directly, as the lists would, without going
        // through a search.
        OtherInfo page = otherInfo(other, "Stranger");
        page.findViewById(R.id.other_info_chatoradd).performClick();
        FriendAdd friendAdd = start(page, FriendAdd.class);
        ((EditText) friendAdd.findViewById(R.id.friend_information_edittext)).setText("你好，一起走吧");
        friendAdd.findViewById(R.id.title_bar_right_text).performClick();
        waitFor("the request", () -> invitation(me, other) != null);
        assertEquals("你好，一起走吧", invitation(me, other).get("reason"));
        // A fresh request is kept with addstatus 20; a51 shows the same field at 40 after
        // acceptance.
        assertEquals(20, ((Number) invitation(me, other).get("addstatus")).intValue());
        // FriendAdd closes itself once the request is sent.
        assertTrue(friendAdd.isFinishing());

        // the same request from a route's star page (AddStar) names the same user
        friendFormap star = new friendFormap();
        star.setUsetid(String.valueOf(other));
        star.setUseridnickname("Stranger");
        // AddStar reads "formap" and "bbslist"; an empty list is enough for its add button to
        // work.
        star.setSteps("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddStar.class)
                .putExtra("formap", star).putExtra("bbslist", new ArrayList<BBS>());
        Activity addStar = Robolectric.buildActivity(AddStar.class, intent).setup().get();
        addStar.findViewById(R.id.tv_addstar_add).performClick();
        // The add button starts a screen with the user's id in the "userid" extra, the same extra
        // FriendAdd reads in addingMyselfOrAFriendTwice.
        assertEquals(String.valueOf(other), shadowOf(addStar).getNextStartedActivity().getStringExtra("userid"));
    }

    @Test
    public void a50_browseMyContacts() throws Exception {
        long me = signUpAs("Me");
        long zhang = user("张三");
        befriend(me, zhang);
        befriend(me, user("安娜"));
        befriend(me, user("Bob"));
        befriend(me, user("7号"));
        // A fifth user only asks and is never accepted: they must appear in the badge count (1)
        // and not in the list of four.
        call("POST", "/v1/users/friend?user_token=" + user("Waiting"), "{\"friendid\":\"" + me + "\",\"reason\":\"hi\"}");
        Friend_fragment contacts = contacts();
        View view = contacts.getView();
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.country_lvcountry)).getRefreshableView();
        // The list fills after the app's load finishes; rows() skips the header and footer views.
        waitFor("the friends", () -> rows(list).size() == 4);
        Thread.sleep(300); // a second load (the chat count's refresh) must not add them again
        // Idling the main looper runs whatever the second load posted, so the assertion below
        // would see duplicate rows if there were any.
        shadowOf(Looper.getMainLooper()).idle();
        // Each row here opens its own group, so each shows its letter; the name that starts with a
        // digit falls into "#", which sorts after the letters.
        assertEquals(Arrays.asList("A 安娜", "B Bob", "Z 张三", "# 7号"), rows(list));
        View badge = view.findViewById(R.id.friend_first_num);
        waitFor("the new friends badge", () -> badge.getVisibility() == View.VISIBLE);
        // The badge's count is read from its "text" field by reflection rather than through a
        // TextView getter.
        assertEquals("1", ReflectionHelpers.getField(badge, "text"));

        SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        // A touch at x=1 and 5/8 of the side bar's height lands on the letter Z, which the bar
        // shows in the dialog view.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, sideBar.getHeight() * 5 / 8f, 0));
        assertEquals("Z", text(view, R.id.dialog));

        ((EditText) view.findViewById(R.id.filter_edit)).setText("zh");
        assertEquals(Arrays.asList("Z 张三"), rows(list));
        // Position 1, not 0: the list's header views come first, as rows() also assumes when it
        // skips them.
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(contacts.getActivity()).getNextStartedActivity();
        assertEquals(OtherInfo.class.getName(), page.getComponent().getClassName());
        assertEquals(String.valueOf(zhang), ((friendFormap) page.getSerializableExtra("formap")).getUsetid());
        assertEquals("张三", ((friendFormap) page.getSerializableExtra("formap")).getUseridnickname());

        // the same friends in the list that starts a chat (the chats tab's empty state opens it)
        Activity toChat = Robolectric.buildActivity(FindFriendToChat.class).setup().get();
        ListView chatList = (ListView) toChat.findViewById(R.id.activity_find_friend_to_chat_lvcountry);
        waitFor("the friends to chat with", () -> rows(chatList).size() == 4);
        assertEquals(Arrays.asList("A 安娜", "B Bob", "Z 张三", "# 7号"), rows(chatList));

        // the contacts screen (FriendActivity) searches all friends again after an earlier search
        Activity friendList = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView all = ((PullToRefreshListView) friendList.findViewById(R.id.country_lvcountry)).getRefreshableView();
        waitFor("the friends there", () -> rows(all).size() == 4);
        ((EditText) friendList.findViewById(R.id.filter_edit)).setText("zh");
        ((EditText) friendList.findViewById(R.id.filter_edit)).setText("b");
        assertEquals(Arrays.asList("B Bob"), rows(all));
    }

    @Test
    public void a51_handleIncomingFriendRequests() throws Exception {
        long me = signUpAs("Me");
        long walker = user("Walker");
        long pest = user("Pest");
        // Two users ask me directly through the backend; only the badge and MeetFriend should show
        // them, not the contacts list.
        call("POST", "/v1/users/friend?user_token=" + walker, "{\"friendid\":\"" + me + "\",\"reason\":\"一起走路吧\"}");
        call("POST", "/v1/users/friend?user_token=" + pest, "{\"friendid\":\"" + me + "\",\"reason\":\"spam\"}");
        Friend_fragment contacts = contacts();
        View badge = contacts.getView().findViewById(R.id.friend_first_num);
        waitFor("the new friends badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ReflectionHelpers.getField(badge, "text"));
        // Clicking the new-friends row makes the fragment's activity start MeetFriend.
        contacts.getView().findViewById(R.id.fragment_friend_linearlayout).performClick();
        MeetFriend meetFriend = start(contacts.getActivity(), MeetFriend.class);
        ListView requests = (ListView) meetFriend.findViewById(R.id.meet_friend_listview);
        // Idling lets the request list's load post its rows before row() searches the visible
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一起走路吧", text(row(requests, "Walker"), R.id.meet_friend_item_news));

        // clickText demands exactly one view with this text in the row, so a second match would
        // fail the test rather than click the wrong one.
        clickText(row(requests, "Pest"), "删除");
        // Deleting removes the invitation from Pest to me in the backend; the wait ends when
        // invitation() finds none.
        waitFor("the request deleted", () -> invitation(pest, me) == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.getAdapter().getCount());
        // Deleting a request must not make Pest a friend.
        assertFalse(friends(me).has(String.valueOf(pest)));

        row(requests, "Walker").findViewById(R.id.meet_friend_item_accept).performClick();
        waitFor("the friendship", () -> friends(me).has(String.valueOf(walker)));
        // Acceptance leaves the invitation in place with addstatus 40.
        assertEquals(40, ((Number) invitation(walker, me).get("addstatus")).intValue());
        shadowOf(Looper.getMainLooper()).idle();
        // The accepted row stays listed and shows its accepted marker instead of disappearing.
        assertEquals(View.VISIBLE, row(requests, "Walker").findViewById(R.id.meet_friend_item_yijieshou).getVisibility());

        ListView list = ((PullToRefreshListView) contacts.getView().findViewById(R.id.country_lvcountry)).getRefreshableView();
        // The contacts fragment reloads after acceptance, so Walker appears under W without
        // reopening the screen.
        waitFor("the new friend in my contacts", () -> rows(list).equals(Arrays.asList("W Walker")));
        // With no request left the badge becomes INVISIBLE, not GONE.
        waitFor("no request waiting", () -> badge.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void a52_aPersonsHomePage() throws Exception {
        long me = signUpAs("Me");
        long friend = user("Wang");
        befriend(me, friend);
        // The remark, tag and one map post are set through the backend, so the page must load all
        // three from it.
        call("PUT", "/v1/users/friend/nickname?user_token=" + me, "{\"friendid\":\"" + friend + "\",\"nickname\":\"老王\"}");
        call("PUT", "/v1/users/friend/tag?user_token=" + me, "{\"friendid\":\"" + friend + "\",\"tag\":[\"同事\"]}");
        // A single post by the friend is what the counts below expect to see as "1".
        call("POST", "/v1/map/content?user_token=" + friend, "{\"words\":\"早\",\"latitude\":30,\"longitude\":120,\"publictype\":3}");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setFriendInfoList(); // as at sign-in, the app loads my friends
        // findFriendById and the page read this cache, so the test waits until the friend is in
        // it.
        waitFor("my friends known", () -> app.getFriendInfoList().stream().anyMatch(f -> String.valueOf(friend).equals(f.getUserid())));
        Friend_fragment contacts = contacts();
        ListView list = ((PullToRefreshListView) contacts.getView().findViewById(R.id.country_lvcountry)).getRefreshableView();
        // The row shows my remark, sorted under L by its pinyin, instead of the friend's own name.
        waitFor("my friend", () -> rows(list).equals(Arrays.asList("L 老王")));
        shadowOf(list).performItemClick(1);
        OtherInfo page = start(contacts.getActivity(), OtherInfo.class);
        assertEquals(1, page.getSupportFragmentManager().getFragments().get(0).getArguments().getInt("isfriend")); // its lists ask as a friend
        assertEquals("老王", text(page, R.id.other_info_nickname));
        // The button's text is set once the page learns the user is a friend, which happens after
        // a load.
        waitFor("the friend's buttons", () -> "聊天".equals(text(page, R.id.other_info_chatoradd)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.other_info_more).getVisibility());
        // startsWith because the tag text may carry more after the first tag.
        assertTrue(text(page, R.id.other_info_tagtext).startsWith("同事"));
        RadioGroup counts = (RadioGroup) page.findViewById(R.id.other_info_radiobutton);
        // The first count button shows the number and its label on two lines; it waits because the
        // counts load separately.
        waitFor("the counts", () -> ((TextView) counts.getChildAt(0)).getText().toString().equals("1\n涂鸦"));

        page.findViewById(R.id.other_info_chatoradd).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        // A friend's chat button opens a private chat addressed by a rong URI with the friend's id
        // as targetId.
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals(String.valueOf(friend), chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void a53_aFriendsRemarkAndTagsThenDeletingThem() throws Exception {
        long me = signUpAs("Me");
        long friend = user("Li");
        befriend(me, friend);
        Friend_fragment contacts = contacts();
        ListView list = ((PullToRefreshListView) contacts.getView().findViewById(R.id.country_lvcountry)).getRefreshableView();
        waitFor("my friend", () -> rows(list).equals(Arrays.asList("L Li")));
        shadowOf(list).performItemClick(1);
        OtherInfo page = start(contacts.getActivity(), OtherInfo.class);
        waitFor("the friend's buttons", () -> "聊天".equals(text(page, R.id.other_info_chatoradd)));

        page.findViewById(R.id.other_info_namerelativelayout).performClick();
        // peek keeps the Intent for start() and for receiveResult as the request key.
        Intent edit = shadowOf(page).peekNextStartedActivity();
        AddTag addTag = start(page, AddTag.class);
        EditText remark = (EditText) addTag.findViewById(R.id.add_tag_remarks);
        // With no remark yet, the remark field is prefilled with the friend's own name.
        assertEquals("Li", remark.getText().toString());
        remark.setText("小李");
        ViewGroup tags = (ViewGroup) addTag.findViewById(R.id.add_tag_edittagsview);
        ((EditText) tags.getChildAt(tags.getChildCount() - 1)).setText("跑友 ");
        // Going back saves and finishes AddTag with a result; receiveResult then hands that result
        // to the page.
        addTag.onBackPressed();
        shadowOf(page).receiveResult(edit, shadowOf(addTag).getResultCode(), shadowOf(addTag).getResultIntent());
        assertEquals("小李", text(page, R.id.other_info_nickname));
        assertEquals("跑友", text(page, R.id.other_info_tagtext));
        waitFor("the remark and tags stored", () -> friends(me).getJSONObject(String.valueOf(friend)).getString("nickname").equals("小李")
                && friends(me).getJSONObject(String.valueOf(friend)).getJSONArray("tag").length() == 1);
        // The backend keeps the tag URL-encoded, so it is decoded before comparison.
        assertEquals("跑友", URLDecoder.decode(friends(me).getJSONObject(String.valueOf(friend)).getJSONArray("tag").getString(0), "UTF-8"));
        // The contacts list picks up the remark and files it under X by its pinyin.
        waitFor("the remark in my contacts", () -> rows(list).equals(Arrays.asList("X 小李")));

        page.findViewById(R.id.other_info_more).performClick();
        AddTag again = start(page, AddTag.class);
        // This button brings up a dialog; its positive button ends the friendship, as the waits
        // below check in the backend, on the page and in the list.
        again.findViewById(R.id.add_tag_save_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the friendship ended", () -> !friends(me).has(String.valueOf(friend)));
        waitFor("their page closed", page::isFinishing);
        waitFor("my contacts without them", () -> rows(list).isEmpty());
    }

    @Test
    public void friendDetails_fromARouteRanking_showsAndEditsTheRemarkAndTags() throws Exception {
        long me = signUpAs("Me");
        long friend = user("Zhou");
        befriend(me, friend);
        call("PUT", "/v1/users/friend/nickname?user_token=" + me, "{\"friendid\":\"" + friend + "\",\"nickname\":\"小周\"}");
        call("PUT", "/v1/users/friend/tag?user_token=" + me, "{\"friendid\":\"" + friend + "\",\"tag\":[\"邻居\"]}");
        friendFormap formap = new friendFormap();
        formap.setUsetid(String.valueOf(friend));
        formap.setUseridnickname("Zhou");
        // The photo is the string "null", as otherInfo() also passes.
        formap.setUseridphoto("null");
        formap.setSteps("100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetails.class).putExtra("formap", formap)
                .putExtra("step", 150).putExtra("bbslist", new ArrayList<BBS>()).putExtra("roadsteplenth", 1000);
        FriendDetails details = Robolectric.buildActivity(FriendDetails.class, intent).setup().get();
        // The remark and tags come from the backend after the screen opens, so the tag text is
        // awaited.
        waitFor("the remark and tags", () -> "邻居".equals(text(details, R.id.tv_activity_details_tag)));
        // The name line shows my remark rather than the nickname in the formap.
        assertEquals("小周", text(details, R.id.activity_friend_details_name));

        details.findViewById(R.id.tv_activity_details_tag).performClick();
        Intent edit = shadowOf(details).peekNextStartedActivity();
        AddTag addTag = start(details, AddTag.class);
        ((EditText) addTag.findViewById(R.id.add_tag_remarks)).setText("周周");
        addTag.onBackPressed();
        shadowOf(details).receiveResult(edit, shadowOf(addTag).getResultCode(), shadowOf(addTag).getResultIntent());
        assertEquals("周周", text(details, R.id.activity_friend_details_name));
        // Only the remark was edited, so the tag shown must stay as it was.
        assertEquals("邻居", text(details, R.id.tv_activity_details_tag));
        waitFor("the remark stored", () -> friends(me).getJSONObject(String.valueOf(friend)).getString("nickname").equals("周周"));
    }

    @Test
    public void searchingANameThatIsNotThere_showsNobody_andTypingShowsEachMatchOnce() throws Exception {
        String name = "Typed" + UUID.randomUUID().toString().substring(0, 6);
        long other = user(name);
        signUpAs("Me");
        FindFriend findFriend = Robolectric.buildActivity(FindFriend.class).setup().get();
        EditText search = (EditText) findFriend.findViewById(R.id.find_friend_edittext);
        ListView results = (ListView) findFriend.findViewById(R.id.find_friend_listview);
        search.setText("Nobody" + UUID.randomUUID());
        // A search with no match still sets an adapter, so a non-null adapter marks the answer.
        waitFor("the answer", () -> results.getAdapter() != null);
        assertEquals(0, results.getAdapter().getCount());

        search.setText("");
        // Typing one character at a time can start one search per character; answers for prefixes
        // also match the user.
        for (char c : name.toCharArray()) {
            search.append(String.valueOf(c));
        }
        waitFor("the results", () -> results.getAdapter().getCount() > 0);
        // The sleep and idle let every late answer arrive; exactly one row must remain, so answers
        // must replace the list rather than add to it.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(String.valueOf(other), ((Friends) results.getAdapter().getItem(0)).getUserid());
    }

    @Test
    public void addingMyselfOrAFriendTwice() throws Exception {
        long me = signUpAs("Me");
        long friend = user("Twice");
        befriend(me, friend);
        long stranger = user("Stranger");

        // my own code, scanned: no page opens
        FindFriend findFriend = Robolectric.buildActivity(FindFriend.class).setup().get();
        findFriend.findViewById(R.id.find_friend_scanbutton).performClick();
        Intent scan = shadowOf(findFriend).peekNextStartedActivity();
        CaptureActivity capture = start(findFriend, CaptureActivity.class);
        scanFrame(capture, "keeboo:friend?userid=" + me);
        waitFor("the scanner's result", capture::isFinishing);
        shadowOf(findFriend).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Scanning one's own code gives this toast and opens no page.
        assertEquals("怎么能加自己为好友？", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(findFriend).getNextStartedActivity());
        // my own page has no add button
        OtherInfo mine = otherInfo(me, "Me");
        // On one's own page the add or chat button is hidden with GONE.
        waitFor("my page", () -> mine.findViewById(R.id.other_info_chatoradd).getVisibility() == View.GONE);
        // a friend's page chats instead of adding
        OtherInfo theirs = otherInfo(friend, "Twice");
        waitFor("their page", () -> "聊天".equals(text(theirs, R.id.other_info_chatoradd)));
        theirs.findViewById(R.id.other_info_chatoradd).performClick();
        // The click on a friend's page starts a chat through a rong URI instead of FriendAdd.
        assertEquals("rong", shadowOf(theirs).getNextStartedActivity().getData().getScheme());

        // asking a stranger twice: each greeting starts with my name, and the later one is stored
        for (String greeting : new String[]{"first", "second"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendAdd.class).putExtra("userid", String.valueOf(stranger));
            FriendAdd friendAdd = Robolectric.buildActivity(FriendAdd.class, intent).setup().get();
            EditText text = (EditText) friendAdd.findViewById(R.id.friend_information_edittext);
            // Each new FriendAdd prefills the greeting anew, ignoring any earlier request.
            assertEquals("我是Me", text.getText().toString());
            text.setText(greeting);
            friendAdd.findViewById(R.id.title_bar_right_text).performClick();
            // invitation() returns the first stored row from me to the stranger, so the wait for
            // "second" passes only when that row holds the later greeting.
            waitFor("the request", () -> invitation(me, stranger) != null && greeting.equals(invitation(me, stranger).get("reason")));
        }
    }

    @Test
    public void pinyinSort_byRemarkElseName_andTheFilter() throws Exception {
        long me = signUpAs("Me");
        long anna = user("Anna");
        befriend(me, anna);
        // The remark replaces Anna's name for both sorting and filtering.
        call("PUT", "/v1/users/friend/nickname?user_token=" + me, "{\"friendid\":\"" + anna + "\",\"nickname\":\"赵敏\"}");
        befriend(me, user("周"));
        befriend(me, user("bob"));
        Friend_fragment contacts = contacts();
        View view = contacts.getView();
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.country_lvcountry)).getRefreshableView();
        waitFor("the friends", () -> rows(list).size() == 3);
        // 周 shares the Z group with 赵敏 and comes after it, so its row shows no letter.
        assertEquals(Arrays.asList("B bob", "Z 赵敏", "周"), rows(list));
        EditText filter = (EditText) view.findViewById(R.id.filter_edit);
        // "OB" matching bob shows the filter ignores case.
        filter.setText("OB");
        assertEquals(Arrays.asList("B bob"), rows(list));
        filter.setText("zhao");
        assertEquals(Arrays.asList("Z 赵敏"), rows(list));
        filter.setText("anna");
        // "anna" finds nobody: once a remark is set, the friend's own name is not searched.
        assertEquals(Arrays.asList(), rows(list));
        filter.setText("");
        assertEquals(Arrays.asList("B bob", "Z 赵敏", "周"), rows(list));
    }

    // ---- helpers

    /**
     * Signs a user up through the app, names them as the profile's nickname row does, and returns
     * their id. The app signs in with the device's id, which every test shares: the user starts
     * here without the friends and requests that earlier tests left.
     */
    private static long signUpAs(String nickname) throws Exception {
        // The sign-up intent that Harness returns is not needed here; the token it leaves in
        // Harness is.
        Harness.signUp();
        // The Intent carries what the profile's nickname row passes to Modification: the label,
        // the endpoint in Url.PUTNICKNAME and the field type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Modification.class)
                .putExtra("text", "昵称").putExtra("uri", Url.PUTNICKNAME).putExtra("type", "nickname");
        final Activity modification = Robolectric.buildActivity(Modification.class, intent).setup().get();
        ((EditText) modification.findViewById(R.id.modification_edit)).setText(nickname);
        modification.findViewById(R.id.title_bar_right_text).performClick();
        // Modification finishes once the nickname is saved, which marks the save as done.
        waitFor("the nickname saved", modification::isFinishing);
        // The token is the user's numeric id, so it is parsed as a long and used in both roles.
        long me = Long.parseLong(Harness.token());
        JSONArray friends = call("GET", "/v1/users/friendlist?user_token=" + me, null).getJSONArray("FriendData");
        for (int i = 0; i < friends.length(); i++) {
            // Each friend is deleted by its "userid" from the list fetched just before.
            call("DELETE", "/v1/users/friend?user_token=" + me + "&friendid=" + friends.getJSONObject(i).get("userid"), null);
        }
        JSONArray requests = call("GET", "/v1/users/invitation?user_token=" + me, null).getJSONArray("invitations");
        for (int i = 0; i < requests.length(); i++) {
            // Each waiting request is deleted by its "invitationid", so tests start with an empty
            // badge.
            call("DELETE", "/v1/users/invitation?user_token=" + me + "&invitationid=" + requests.getJSONObject(i).get("invitationid"), null);
        }
        return me;
    }

    /** Another user, made as the app makes one (an anonymous sign-in from a device) and named. */
    private static long user(String nickname) throws Exception {
        // A random device id gives a new user on every call.
        JSONObject data = call("GET", "/v1/users/login/anonymous?deviceid=" + UUID.randomUUID(), null);
        // The "user_token" is read as a long and serves as the user's id in all later calls.
        long id = data.getJSONObject("LoginResult").getLong("user_token");
        // The nickname goes into the JSON unescaped, so nicknames here hold no quote or backslash.
        call("PUT", "/v1/users/nickname?user_token=" + id, "{\"nickname\":\"" + nickname + "\"}");
        return id;
    }

    private static JSONObject call(String method, String path, String json) throws Exception {
        // Harness.call sends the method, path and optional JSON body; the answer is an envelope
        // with "meta" and "data".
        JSONObject answer = new JSONObject(Harness.call(method, path, json));
        // Any code other than 200 fails the test, with the whole answer as the message.
        assertEquals(answer.toString(), 200, answer.getJSONObject("meta").getInt("code"));
        // optJSONObject gives null when "data" is missing or not an object; callers that only send
        // ignore the result.
        return answer.optJSONObject("data");
    }

    /** The request from one user to another that the stand-in keeps, or null. */
    private static Api.Row invitation(long from, long to) {
        // Harness.rows turns the backend's invitations table into rows; the loop returns the first
        // one that matches.
        for (Api.Row invitation : Harness.rows(Harness.backend().api.invitations)) {
            // The ids are stored as some Number type, so both sides are compared as longs.
            if (((Number) invitation.get("from")).longValue() == from && ((Number) invitation.get("to")).longValue() == to) {
                return invitation;
            }
        }
        return null;
    }

    /** The main screen on the messages tab, and its contacts list once loaded. */
    private static Friend_fragment contacts() {
        // The "pager" extra of 4 makes Theme open on the tab that holds the contacts fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Theme.class).putExtra("pager", 4);
        final FragmentActivity theme = Robolectric.buildActivity(Theme.class, intent).setup().get();
        final Friend_fragment[] found = new Friend_fragment[1];
        waitFor("the contacts", () -> {
            for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, since callers look views up through
                // getView().
                if (fragment instanceof Friend_fragment && fragment.getView() != null) {
                    found[0] = (Friend_fragment) fragment;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A person's home page as the lists open it. */
    private static OtherInfo otherInfo(long userid, String nickname) {
        // The formap carries the id and nickname the page shows first; the photo is the string
        // "null".
        friendFormap formap = new friendFormap();
        formap.setUsetid(String.valueOf(userid));
        formap.setUseridnickname(nickname);
        formap.setUseridphoto("null");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfo.class).putExtra("formap", formap).putExtra("step", 1);
        return Robolectric.buildActivity(OtherInfo.class, intent).setup().get();
    }

    /** Reads the QR code in a picture. */
    private static String decode(Bitmap picture) throws Exception {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        // getPixels fills the array row by row with ARGB values, the layout RGBLuminanceSource
        // reads.
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
        // MultiFormatReader throws when no code is found, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Lets the scanner's surface come up, then hands its camera one preview frame (NV21, of the
     * camera's preview size) that shows a QR code of this text, as the device would.
     */
    private static void scanFrame(CaptureActivity capture, String text) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.zxing_capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that registers or drops callbacks while
        // the surface comes up does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The scanner's camera is read from its private "camera" field once the surface is up.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code takes three quarters of the shorter side: for a 640×480 preview, 480×3/4 = 360
        // pixels square.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full luminance plane of width×height bytes followed by a chroma plane
        // half that size: 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xff makes every luminance byte white; the chroma bytes are filled too.
        Arrays.fill(frame, (byte) 0xff);
        // The code is centred: with 640×480 and side 360, left = 140 and top = 60.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // A dark module sets its luminance byte to 0; the index is row-major within
                    // the luminance plane.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // The frame reaches the scanner's preview callback as if the camera had delivered it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** They ask me to be friends, and I accept, both through the stand-in's endpoints. */
    private static void befriend(long me, long other) throws Exception {
        // The request comes from the other user, so invitation(other, me) finds it right after.
        call("POST", "/v1/users/friend?user_token=" + other, "{\"friendid\":\"" + me + "\",\"reason\":\"hi\"}");
        // Accepting by invitation id is what turns the request into a friendship in the backend.
        call("POST", "/v1/users/invitation?user_token=" + me + "&invitationid=" + invitation(other, me).get("invitationid"), null);
    }

    /** The contact rows as shown: the group letter (if the row starts a group) and the name. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Header and footer views are left out; a null adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The group letter counts only when its view is visible, which happens only on the
            // first row of a group.
            String letter = row.findViewById(R.id.sort_adapter_catalog).getVisibility() == View.VISIBLE ? text(row, R.id.sort_adapter_catalog) + " " : "";
            rows.add(letter + text(row, R.id.sort_adapter_name));
        }
        return rows;
    }

    /** My friends as the stand-in keeps them: friend's id → {nickname (my remark), tag}. */
    private static JSONObject friends(long me) throws Exception {
        JSONObject friends = new JSONObject();
        JSONArray list = call("GET", "/v1/users/friendlist?user_token=" + me, null).getJSONArray("FriendData");
        for (int i = 0; i < list.length(); i++) {
            // Friends are keyed by their "userid" string, so callers test membership with has()
            // and read a friend's remark and tags by id.
            friends.put(list.getJSONObject(i).getString("userid"), list.getJSONObject(i));
        }
        return friends;
    }

    /** The shown row of a list that holds this text. */
    private static View row(ListView list, String text) {
        // Only the laid-out children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains the given text, ignoring case; the
            // first row with a match is returned.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void clickText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /** Builds the screen that the activity started last, which must be of this class. */
    private static <T extends Activity> T start(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the Intent, so each started screen can be built once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, as the system would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window, title bar included.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitFor(String what, Callable<Boolean> condition) {
        // Tests wait this way rather than sleeping, apart from the two fixed sleeps that give late
        // answers their time.
        Harness.idleUntil(what, condition);
    }
}
