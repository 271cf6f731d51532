/*
 * Robolectric tests that drive the graffiti screens against a shared test backend, built once per
 * class through Harness and checked by Harness after each test. Each test signs up a user, seeds
 * other users, posts and replies through Stand, then opens activities with hand-built intents.
 * Network results arrive through the main looper, so tests either poll a condition with
 * Harness.idleUntil or pump the looper for a fixed time with idle. The helpers theirGraffiti and
 * theirPost chain together: the list activity loads, its first data row is clicked, and the intent
 * it started opens the detail screen.
 */
package com.garrotec.admin.kuibu.graffiti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.CommentList;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.OtherGraffit;
import com.garrotec.admin.kuibu.qkbb.activity.ShowAllGraffByList;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the graffiti screens rest on: every page read, empty lists, what is not mine, the WeChat gate, albums. */
@RunWith(RobolectricTestRunner.class)
public class GraffitiRulesTest {

    /**
     * Runs once before any test, so every test in the class shares one backend and sees data left
     * by earlier tests.
     */
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /**
     * Builds the JSON body for a text-only post; the text is spliced in unescaped, so callers pass
     * text without quotes or backslashes.
     */
    private static String words(String text) {
        return "{\"longitude\":116.39,\"latitude\":39.9,\"publictype\":1,\"words\":\"" + text + "\",\"medialength\":0}";
    }

    /** Another user's graffiti list, opened as their page (OtherInfo) opens it. */
    private static OtherGraffit theirGraffiti(String userid, String nickname) {
        friendFormap formap = new friendFormap();
        formap.setUsetid(userid);
        formap.setUseridnickname(nickname);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherGraffit.class).putExtra("formap", formap).putExtra("isfriend", false);
        return Robolectric.buildActivity(OtherGraffit.class, intent).setup().get();
    }

    /** Their only post opened from their list. */
    private static GraffitiInfoActivity theirPost(String userid) {
        final OtherGraffit theirs = theirGraffiti(userid, "别人");
        // The pull-to-refresh wrapper holds the real ListView, whose positions count header rows
        // before data rows.
        final ListView rows = ((PullToRefreshListView) theirs.findViewById(R.id.activity_other_graffit_listview)).getRefreshableView();
        // The adapter is set only once the posts have loaded, so a non-null adapter means the row
        // exists.
        Harness.idleUntil("their post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        // Position getHeaderViewsCount() is the first data row; with one header that is position
        // 1, not 0.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        // The detail screen is built from the intent the list started, so it receives exactly the
        // extras the list passes.
        return Robolectric.buildActivity(GraffitiInfoActivity.class, shadowOf(theirs).getNextStartedActivity()).setup().get();
    }

    private static void bindWeChat() {
        // A bare Activity is enough as the context for binding.
        Stand.bindWeChat(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void theDetailReadsEveryPageOfReplies_andShowsNoneWhenThereAreNone() throws Exception {
        Harness.signUp();
        String other = Stand.newUser("别人");
        String contentid = Stand.post(other, words("二十一条评论"));
        // Twenty-one replies are seeded, so the count only reaches 21 if every page is read, not
        // just the first.
        for (int i = 0; i < 21; i++) {
            Stand.reply(other, contentid, "评" + i);
        }
        final GraffitiInfoActivity many = theirPost(other);
        // The count label is polled because replies load asynchronously; the adapter size is
        // checked afterwards so label and list must agree.
        Harness.idleUntil("all replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "21".equals(((TextView) many.findViewById(R.id.tv_graffiti_pinglunnum)).getText().toString());
            }
        });
        assertEquals(21, ((ListView) many.findViewById(R.id.lv_graffiti_pinglun)).getAdapter().getCount());

        String quiet = Stand.newUser("安静的");
        Stand.post(quiet, words("没人评论"));
        final GraffitiInfoActivity none = theirPost(quiet);
        // There is no condition to wait for when nothing loads, so the looper is pumped for a
        // fixed 500 ms instead.
        idle(500);
        assertEquals(View.GONE, none.findViewById(R.id.lv_graffiti_pinglun).getVisibility());
        // With no replies the count label stays empty rather than showing zero.
        assertEquals("", ((TextView) none.findViewById(R.id.tv_graffiti_pinglunnum)).getText().toString());
    }

    @Test
    public void emptyLists_sayNothingIsThere() throws Exception {
        Harness.signUp();
        String nobody = Stand.newUser("没发过的");
        final OtherGraffit theirs = theirGraffiti(nobody, "没发过的");
        Harness.idleUntil("the empty page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return theirs.findViewById(R.id.ll_none_graffiti).getVisibility() == View.VISIBLE;
            }
        });
        // The empty-state view replaces the list rather than sitting above an empty list.
        assertEquals(View.GONE, theirs.findViewById(R.id.activity_other_graffit_listview).getVisibility());

        Intent cluster = new Intent(RuntimeEnvironment.getApplication(), ShowAllGraffByList.class).putExtra("clusteritems", new ArrayList<NearContent>());
        // An empty cluster list makes the activity finish itself during setup.
        assertTrue(Robolectric.buildActivity(ShowAllGraffByList.class, cluster).setup().get().isFinishing());
    }

    @Test
    public void whatIsNotMine_canBeAnsweredButNotDeleted() throws Exception {
        Harness.signUp();
        final String me = Harness.token();
        // Binding WeChat first keeps the WeChat gate, tested separately below, from interrupting
        // the answer.
        bindWeChat();
        String other = Stand.newUser("作者");
        final String contentid = Stand.post(other, words("别人的"));
        Stand.reply(other, contentid, "作者自己说");
        final GraffitiInfoActivity info = theirPost(other);
        // INVISIBLE rather than GONE keeps the delete control's space in the layout while hiding
        // it.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.tv_graffiti_delete).getVisibility());
        final ListView comments = (ListView) info.findViewById(R.id.lv_graffiti_pinglun);
        Harness.idleUntil("the author's comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter() != null && comments.getAdapter().getCount() == 1;
            }
        });
        // Clicking the author's comment switches the input into reply-to-author mode, shown by the
        // hint.
        shadowOf(comments).performItemClick(0);
        EditText input = (EditText) info.findViewById(R.id.input_edittext);
        assertEquals("回复作者", input.getHint().toString());
        input.setText("回你");
        info.findViewById(R.id.input_sendbutton).performClick();
        Harness.idleUntil("my answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the backend's stored replies until one from me on this post exists.
                return answer(contentid, me) != null;
            }
        });
        // The answer must target the author of the clicked comment, not the post or me.
        assertEquals(other, String.valueOf(answer(contentid, me).get("replyuserid")));

        Intent all = new Intent(RuntimeEnvironment.getApplication(), CommentList.class).putExtra("commetnId", contentid).putExtra("userid", other);
        final CommentList list = Robolectric.buildActivity(CommentList.class, all).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.activity_comment_list_listview)).getRefreshableView();
        Harness.idleUntil("the comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter holds more than the headers plus one entry; with one
                // header that means at least 3.
                return rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1;
            }
        });
        // getChildAt takes an index relative to the first visible row, so subtracting
        // getFirstVisiblePosition maps adapter position to child; with one header and nothing
        // scrolled the first data row is child 1.
        View first = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
        rows.performItemClick(first, rows.getHeaderViewsCount(), 0);
        assertEquals("回复作者", ((EditText) list.findViewById(R.id.activity_comment_list_edittext)).getHint().toString());
        // Clicking someone else's comment in the full list must only set the reply hint and open
        // no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * Scans the backend replies and returns the first whose target and author match, or null;
     * String.valueOf lets non-string stored values compare equal.
     */
    private static Api.Row answer(String contentid, String from) {
        for (Api.Row reply : Harness.rows(Harness.backend().api.replies)) {
            if (contentid.equals(String.valueOf(reply.get("targetid"))) && from.equals(String.valueOf(reply.get("userid")))) {
                return reply;
            }
        }
        return null;
    }

    @Test
    public void withoutWeChat_aLikeAsksToBindItFirst() throws Exception {
        Harness.signUp();
        String other = Stand.newUser("被赞的");
        final String contentid = Stand.post(other, words("想点赞"));
        GraffitiInfoActivity info = theirPost(other);
        // Pumps the looper so the post's details load before the like control is clicked.
        idle(300);
        info.findViewById(R.id.ll_graffiti_zannum).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        // The like count read back from the backend stays 0, so the click only raised the dialog
        // and sent nothing.
        assertEquals(0, Stand.call("GET", "/v1/map/content/like?user_token=1&contentid=" + contentid, null).getAsJsonObject("data").get("total").getAsInt());
        ask.findViewById(R.id.authorize_dialog_negative).performClick();
        Intent toWeChat = null;
        Intent home = null;
        // Drains every activity the dialog started, keeping the last WeChat and home intents seen,
        // so their order does not matter.
        for (Intent next; (next = shadowOf(info).getNextStartedActivity()) != null; ) {
            String started = next.getComponent().getClassName();
            toWeChat = started.equals(WXEntryActivity.class.getName()) ? next : toWeChat;
            home = started.equals(Theme.class.getName()) ? next : home;
        }
        assertNotNull("WeChat asked", toWeChat);
        // The home screen intent must carry pager 5; the default of 0 makes a missing extra fail.
        assertEquals(5, home.getIntExtra("pager", 0));
        assertTrue(info.isFinishing());
        // Starting the WeChat entry activity with the captured intent completes the binding.
        Robolectric.buildActivity(WXEntryActivity.class, toWeChat).setup();
        Harness.idleUntil("the WeChat mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The binding is judged done once the file read through SDCardHelper under that
                // name holds the expected mark.
                return "已登录".equals(SDCardHelper.loadFileFromSdCard("微信登录", null));
            }
        });
    }

    @Test
    public void albumComments_goToTheAlbum() throws Exception {
        Harness.signUp();
        final String me = Harness.token();
        bindWeChat();
        final String albumid = Stand.call("POST", "/v1/album?user_token=" + me, "{\"albumname\":\"小相册\",\"albumtype\":\"3\",\"publictype\":1}")
                .getAsJsonObject("data").get("albumid").getAsString();
        // The "album" type makes the comment list post to the album instead of a graffiti post.
        Intent all = new Intent(RuntimeEnvironment.getApplication(), CommentList.class).putExtra("type", "album")
                .putExtra("commetnId", albumid).putExtra("userid", me);
        final CommentList list = Robolectric.buildActivity(CommentList.class, all).setup().get();
        // Lets the comment list finish its first load before typing, so the load does not
        // overwrite the new comment.
        idle(300);
        ((EditText) list.findViewById(R.id.activity_comment_list_edittext)).setText("相册真好");
        list.findViewById(R.id.activity_comment_list_button).performClick();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.activity_comment_list_listview)).getRefreshableView();
        Harness.idleUntil("the album's comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list holds exactly one comment between its header and footer
                // rows.
                return rows.getAdapter() != null && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1 + rows.getFooterViewsCount();
            }
        });
        Api.Row reply = null;
        // Keeps the last album reply on this album; any later match overrides an earlier one.
        for (Api.Row row : Harness.rows(Harness.backend().api.replies)) {
            if ("album".equals(row.get("kind")) && albumid.equals(String.valueOf(row.get("targetid")))) {
                reply = row;
            }
        }
        assertEquals("相册真好", reply.get("content"));
    }

    private static void idle(long millis) throws InterruptedException {
        // Pumps the main looper every 10 ms until the wall-clock deadline passes, running whatever
        // background work has posted back in the meantime.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
