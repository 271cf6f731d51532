/*
 * Robolectric tests that drive the team board screens against a backend that Harness starts once
 * for the class. Each test seeds a team and posts through Stage, then opens each activity from the
 * intent the previous screen fired. It waits with Harness.idleUntil for asynchronous work and
 * checks both the UI and the rows held in Stage.api(). The helpers board, post, stored and
 * repliesTo share that backend state, and stored and repliesTo read its posts and replies tables
 * directly. The tests cover board posting, likes and comments, a point of interest's comments and
 * counted shares, and the team's visibility settings.
 */
package com.garrotec.admin.kuibu.play;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseVisibleFriends;
import com.garrotec.admin.kuibu.qkbb.activity.CommentActivity;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiActivity;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiList;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.PoiActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PostMessage;
import com.garrotec.admin.kuibu.qkbb.activity.Setting;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A team's board and its posts, a route's point of interest, the team's settings (A42–A45, B32). */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * Runs once for the whole class, so every test shares one backend. Each test therefore uses
     * its own team name and post texts, which keeps content lookups such as stored unambiguous.
     */
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    /**
     * JUnit runs this after every test, including one whose assertions failed.
     */
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /** The board as PlayBack opens it, with my friend's post on it. */
    static GraffitiList board(PlaybackTest.Walkers team, String roadname) {
        // Opens PlayBack for the team's route and clicks its board button. It then starts
        // GraffitiList from the intent that click fired and returns that started activity.
        PlayBack playBack = PlaybackTest.playBack(team, roadname);
        playBack.findViewById(R.id.play_back_board).performClick();
        return PlaybackTest.start(GraffitiList.class, PlaybackTest.opened(playBack, GraffitiList.class));
    }

    /** The position of the board post with that text, once the list shows it. */
    static int post(ListView list, String content) {
        // The predicate compares with content.equals, so a post whose content is null never
        // matches. Calls like the one at the end of a42 serve as the check that a post has
        // appeared.
        return Stage.position(list, content, item -> content.equals(((BBS) item).getContent()));
    }

    /**
     * Scans the backend's posts rows linearly and returns the first whose content equals the
     * argument, or null when none does. Callers use the result directly, so a missing post ends
     * the test with an exception.
     */
    static Api.Row stored(String content) {
        for (Api.Row post : Harness.rows(Stage.api().posts)) {
            if (content.equals(post.get("content"))) {
                return post;
            }
        }
        return null;
    }

    /**
     * Counts replies of kind "post" whose targetid equals postid. Because Object.equals is used,
     * the id must have the same boxed type as the stored value: the tests pass a Long, and a Long
     * 7 never equals an Integer 7.
     */
    static int repliesTo(Object postid) {
        int n = 0;
        for (Api.Row reply : Harness.rows(Stage.api().replies)) {
            n += "post".equals(reply.get("kind")) && postid.equals(reply.get("targetid")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a42_listTheTeamBoardAndPostOnIt() {
        PlaybackTest.Walkers team = PlaybackTest.team("A42 留言");
        Stage.post(team.friend, team.mine, "A42 朋友的留言");
        // Calendar.getInstance keeps today's date and only the hour and minute are set. Setting
        // 12:30 gives a fixed time that the list must show as "下午12:30" at the assertion below.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        stored("A42 朋友的留言").put("createtime", noon.getTimeInMillis());
        // Signs in before the board opens, because writing a post requires the sign-in (see
        // postingNeedsTheWeChatSignIn).
        Stage.weChatSignedIn();
        GraffitiList board = board(team, "A42 留言");
        ListView posts = (ListView) board.findViewById(R.id.lv_graffitlist_content);
        int position = post(posts, "A42 朋友的留言");
        assertEquals("下午12:30", PlaybackTest.text(posts.getAdapter().getView(position, null, posts), R.id.tv_graffiti_time));
        // Clicks with a null view and uses the position as the id as well. The opened intent
        // carries the clicked post as a serializable "bbs" extra.
        posts.performItemClick(null, position, position);
        assertEquals("A42 朋友的留言", ((BBS) PlaybackTest.opened(board, GraffitiActivity.class).getSerializableExtra("bbs")).getContent());

        // Tapping the title bar's right side asks to write a post. Its intent is kept as write so
        // the result can later be returned against that same intent.
        JoiningTest.tapRight(board, R.id.titlebar_graffitlist);
        Intent write = PlaybackTest.opened(board, PostMessage.class);
        PostMessage message = PlaybackTest.start(PostMessage.class, write);
        ((EditText) message.findViewById(R.id.post_message_edittext)).setText("A42 我的留言");
        JoiningTest.tapRight(message, R.id.post_message_titlebar);
        // PostMessage finishes itself once the send completes. Only after that do the stored row's
        // author and groupid show the signed-in user and that user's team group.
        Harness.idleUntil("the post sent", message::isFinishing);
        Api.Row mine = stored("A42 我的留言");
        assertEquals(team.me, mine.get("author").toString());
        assertEquals(team.mine.optString("groupid"), mine.get("groupid").toString());
        // Returns RESULT_OK for the write intent. The following post() call then needs the board
        // to show the new post.
        shadowOf(board).receiveResult(write, Activity.RESULT_OK, null);
        post(posts, "A42 我的留言");
    }

    @Test
    public void a43_aBoardPostTakesLikesAndComments() {
        PlaybackTest.Walkers team = PlaybackTest.team("A43 帖子");
        // Stage.post returns the id as a string. It is parsed to a Long so that repliesTo's equals
        // matches the stored targetid.
        Object postid = Long.parseLong(Stage.post(team.friend, team.mine, "A43 朋友的帖子"));
        Stage.weChatSignedIn();
        GraffitiList board = board(team, "A43 帖子");
        ListView posts = (ListView) board.findViewById(R.id.lv_graffitlist_content);
        int position = post(posts, "A43 朋友的帖子");
        posts.performItemClick(null, position, position);
        final GraffitiActivity graffiti = PlaybackTest.start(GraffitiActivity.class, PlaybackTest.opened(board, GraffitiActivity.class));

        // Waits for the loaded count of "0" first, so the click below cannot race the initial load
        // of likes.
        Harness.idleUntil("the likes", () -> "0".equals(PlaybackTest.text(graffiti.getWindow().getDecorView(), R.id.tv_zan_num)));
        graffiti.findViewById(R.id.iv_graffiti_zan).performClick();
        // The liked icon appears at once, before the server answers. The count reaches 1 only
        // after the call, and the like endpoint then confirms the stored like.
        assertEquals("liked at once", R.mipmap.dian1_zan, shadowOf(((ImageView) graffiti.findViewById(R.id.iv_graffiti_zan)).getDrawable()).getCreatedFromResId());
        Harness.idleUntil("my like", () -> "1".equals(PlaybackTest.text(graffiti.getWindow().getDecorView(), R.id.tv_zan_num)));
        assertTrue(Stage.call("GET", "/v1/users/road/group/bbs/like?user_token=" + team.me + "&postid=" + postid, null).toString().contains("\"like\":1"));

        graffiti.findViewById(R.id.iv_graffiti_pinglu).performClick();
        ((EditText) graffiti.findViewById(R.id.pinglun_edittext)).setText("A43 写得好");
        graffiti.findViewById(R.id.fasongpinglun_sendbutton).performClick();
        final ListView comments = (ListView) graffiti.findViewById(R.id.lv_graffitlist_pinglun);
        // The comment list has an adapter only once comments load, so both the null check and the
        // count of 1 are needed.
        Harness.idleUntil("my comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertEquals(1, repliesTo(postid));
        // Clicking my own comment opens a popup with a delete action. Deleting it brings the
        // stored reply count back to 0.
        comments.performItemClick(null, 0, 0);
        PopupWindow delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        delete.getContentView().findViewById(R.id.popu_delete).performClick();
        Harness.idleUntil("the comment deleted", () -> repliesTo(postid) == 0);
    }

    @Test
    public void a44_aPointOfInterestTakesCommentsAndCountedShares() throws Exception {
        PlaybackTest.Walkers team = PlaybackTest.team("A44 兴趣点");
        // An 8×8 PNG is stored as poi.png so the picture and thumbnail fields name a file that
        // exists.
        Harness.putFile("poi.png", Harness.png(8, 8));
        // Creates a type-1 post as the user "官方" on the team's route with a share limit of 3, a
        // share link and title, and empty new* fields. The response's data.postid is kept as a
        // string.
        String postid = Stage.call("POST", "/v1/users/road/group/bbs?user_token=" + Harness.user("官方"), Stage.json("type", 1,
                "roadid", team.roadid, "content", "A44 古井", "picture", "poi.png", "thumbnail", "poi.png", "newthumbnail", "poi.png", "sharelimit", 3, "shareurl", "http://share.example/poi",
                "sharetitle", "古井", "newcontent", "", "newpicture", "", "newshareurl", "", "newsharetitle", "", "watermark", 1, "latitude", 39.9, "longitude", 116.3))
                .getJSONObject("data").getString("postid");
        Stage.weChatSignedIn();
        // Reads the board as the team member and deserialises the matching entry into a BBS with
        // Gson. The loop keeps the last match and leaves poi null if the id is absent.
        JSONArray onBoard = Stage.call("GET", "/v1/users/road/group/bbs?user_token=" + team.me + "&roadid=" + team.roadid
                + "&groupid=" + team.mine.optString("groupid"), null).getJSONObject("data").getJSONArray("bbs");
        BBS poi = null;
        for (int i = 0; i < onBoard.length(); i++) {
            poi = postid.equals(onBoard.getJSONObject(i).optString("postid")) ? new Gson().fromJson(onBoard.getJSONObject(i).toString(), BBS.class) : poi;
        }
        final PoiActivity point = PlaybackTest.start(PoiActivity.class, new Intent().putExtra("bbs", poi));
        assertEquals("A44 古井", PlaybackTest.text(point.getWindow().getDecorView(), R.id.tv_poi_content));

        point.findViewById(R.id.iv_poi_pinglu).performClick();
        // Uses the same write-intent pattern as the board: the intent is kept so RESULT_OK can be
        // returned against it, and the point's comment list then reloads.
        Intent write = PlaybackTest.opened(point, CommentActivity.class);
        CommentActivity comment = PlaybackTest.start(CommentActivity.class, write);
        ((EditText) comment.findViewById(R.id.comment_edittext)).setText("A44 好看");
        comment.findViewById(R.id.comment_send).performClick();
        Harness.idleUntil("the comment sent", comment::isFinishing);
        assertEquals(1, repliesTo(Long.parseLong(postid)));
        shadowOf(point).receiveResult(write, Activity.RESULT_OK, null);
        final ListView comments = (ListView) point.findViewById(R.id.lv_poi_pinglun);
        Harness.idleUntil("the comment shown", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

        Harness.idleUntil("the likes", () -> "0".equals(PlaybackTest.text(point.getWindow().getDecorView(), R.id.tv_poizan_num)));
        point.findViewById(R.id.iv_poi_zan).performClick();
        Harness.idleUntil("my like", () -> "1".equals(PlaybackTest.text(point.getWindow().getDecorView(), R.id.tv_poizan_num)));
        // Clearing the last request makes the wait below succeed only on this share.
        SendMessageToWX.lastRequest = null;
        JoiningTest.tapRight(point, R.id.titlebar_poi);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        Harness.idleUntil("the share", () -> SendMessageToWX.lastRequest != null);
        // With 0 shares under a limit of 3, the original share link is sent and the stored
        // sharednumber rises to 1.
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.startsWith("http://share.example/poi"));
        assertEquals(1, ((Number) Stage.api().posts.get(Long.parseLong(postid)).get("sharednumber")).intValue());

        // opened past its limit, with a new picture, text and link: a share to moments sends the new link
        Stage.api().posts.get(Long.parseLong(postid)).put("sharednumber", 5);
        // The count is set on both the stored row and the BBS extra the activity is given. Since 5
        // is past the limit of 3, the new picture, text, title and link are the ones that apply.
        poi.setSharednumber(5);
        poi.setNewpicture("poi.png");
        poi.setNewcontent("A44 古井新说");
        poi.setNewsharetitle("古井新篇");
        poi.setNewshareurl("http://share.example/new");
        PoiActivity over = PlaybackTest.start(PoiActivity.class, new Intent().putExtra("bbs", poi));
        // my like, shown on the post opened again: a tap takes it back
        Harness.idleUntil("my like shown", () -> "1".equals(PlaybackTest.text(over.getWindow().getDecorView(), R.id.tv_poizan_num)));
        // The like made earlier is still stored, so a tap now removes it. The icon turns to
        // zan1_null at once, and the count then falls to 0.
        over.findViewById(R.id.iv_poi_zan).performClick();
        assertEquals(R.mipmap.zan1_null, shadowOf(((ImageView) over.findViewById(R.id.iv_poi_zan)).getDrawable()).getCreatedFromResId());
        Harness.idleUntil("the like taken back", () -> "0".equals(PlaybackTest.text(over.getWindow().getDecorView(), R.id.tv_poizan_num)));
        SendMessageToWX.lastRequest = null;
        JoiningTest.tapRight(over, R.id.titlebar_poi);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_popwindow_friend).performClick();
        Harness.idleUntil("the share to moments", () -> SendMessageToWX.lastRequest != null);
        // The moments option sends to the timeline scene with the new link.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.lastRequest.scene);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.startsWith("http://share.example/new"));

        // saving a picture that can't be fetched says so and takes the spinner away
        poi.setSharelimit(0);
        // A picture name the backend has no file for makes the save option fail. The test expects
        // a failure toast and the latest dialog no longer showing.
        poi.setPicture("a44-missing.png");
        PoiActivity missing = PlaybackTest.start(PoiActivity.class, new Intent().putExtra("bbs", poi));
        JoiningTest.tapRight(missing, R.id.titlebar_poi);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_popwindow_save).performClick();
        Harness.idleUntil("the failed save told", () -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void a45_teamSettingsSwitchAndVisibleFriends() {
        PlaybackTest.Walkers team = PlaybackTest.team("A45 设置");
        PlayBack playBack = PlaybackTest.playBack(team, "A45 设置");
        JoiningTest.tapRight(playBack, R.id.play_back_titlebar);
        Setting setting = PlaybackTest.start(Setting.class, PlaybackTest.opened(playBack, Setting.class));
        String groupid = team.mine.optString("groupid");
        Switch visible = (Switch) setting.findViewById(R.id.settng_switch);
        // The visibility switch starts checked. Clicking it writes "false" into the file named by
        // the group id plus "ischeck".
        assertTrue(visible.isChecked());
        visible.performClick();
        assertEquals("false", SDCardHelper.loadFileFromSdCard(groupid + "ischeck", setting));

        setting.findViewById(R.id.ll_chosefriend).performClick();
        ChoseVisibleFriends chose = PlaybackTest.start(ChoseVisibleFriends.class, PlaybackTest.opened(setting, ChoseVisibleFriends.class));
        ListView friends = (ListView) chose.findViewById(R.id.gv_chosefriend_content);
        // Choosing the friend and confirming stores a JSON array holding only the friend's token
        // under the group id plus "choselist".
        int position = PlaybackTest.row(friends, team.friend);
        friends.performItemClick(null, position, position);
        chose.findViewById(R.id.tv_confirm).performClick();
        assertEquals("[\"" + team.friend + "\"]", SDCardHelper.loadFileFromSdCard(groupid + "choselist", chose));
        // a row tapped among a search's rows is that friend's, and the rows the search hides keep their choice
        setting.findViewById(R.id.ll_chosefriend).performClick();
        chose = PlaybackTest.start(ChoseVisibleFriends.class, PlaybackTest.opened(setting, ChoseVisibleFriends.class));
        friends = (ListView) chose.findViewById(R.id.gv_chosefriend_content);
        position = PlaybackTest.row(friends, team.me);
        friends.performItemClick(null, position, position);
        ((EditText) chose.findViewById(R.id.chosevisiblefriend_filter_edit)).setText("同队");
        friends.performItemClick(null, 0, 0);
        chose.findViewById(R.id.tv_confirm).performClick();
        assertEquals("[\"" + team.me + "\"]", SDCardHelper.loadFileFromSdCard(groupid + "choselist", chose));
    }

    /** Posting on a board and commenting need the WeChat sign-in. */
    @Test
    public void postingNeedsTheWeChatSignIn() {
        PlaybackTest.Walkers team = PlaybackTest.team("规则 未绑定");
        // Deleting the sign-in file leaves the user unbound. Tapping write then starts no activity
        // and only shows the "not bound" toast.
        SDCardHelper.deleteFileFromSdCard("微信登录");
        GraffitiList board = board(team, "规则 未绑定");
        JoiningTest.tapRight(board, R.id.titlebar_graffitlist);
        assertNull(shadowOf(board).getNextStartedActivity());
        assertEquals("尚未绑定微信，无权发表涂鸦游记", ShadowToast.getTextOfLatestToast());
    }
}
