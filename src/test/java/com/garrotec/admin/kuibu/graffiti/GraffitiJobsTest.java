package com.garrotec.admin.kuibu.graffiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.LookGraff;
import com.garrotec.admin.kuibu.qkbb.activity.MyGraffiti;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraffitiJobsTest {

    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    private static Api store() {
        return Harness.backend().api;
    }

    /** Signs up, binds WeChat, and opens my graffiti (list) with these posts of mine made first. */
    private static Activity myGraffitiWith(String... posts) throws Exception {
        Harness.signUp();
        String me = Harness.token();
        for (String post : posts) {
            Stand.post(me, post);
        }
        final Activity screen = Robolectric.buildActivity(MyGraffiti.class).setup().get();
        Stand.bindWeChat(screen);
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_graff_for_list)).getRefreshableView();
        Harness.idleUntil("my posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= list.getHeaderViewsCount() + 1;
            }
        });
        return screen;
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the main looper run for a while: for callbacks that leave nothing else to wait on. */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(String what, Callable<Boolean> condition) {
        Harness.idleUntil(what, condition);
    }

    @Test
    public void a14_openOneGraffitiAndInteract() throws Exception {
        final byte[] picture = Stand.png();
        Stand.putFile("a14.png", picture);
        Stand.putFile("a14.amr", new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        Activity list = myGraffitiWith("{\"longitude\":116.39,\"latitude\":39.9,\"publictype\":1,\"photo\":\"a14.png\","
                + "\"words\":\"门口的涂鸦\",\"voice\":\"a14.amr\",\"video\":\"a14.mp4\",\"thumbnail\":\"a14.png\",\"medialength\":3}");
        final String me = Harness.token();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.my_graff_for_list)).getRefreshableView();
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        final GraffitiInfoActivity info = Robolectric.buildActivity(GraffitiInfoActivity.class, started(list, GraffitiInfoActivity.class)).setup().get();
        final Api.Row post = mine(me);
        final String contentid = String.valueOf(post.get("contentid"));

        assertEquals("门口的涂鸦", ((TextView) info.findViewById(R.id.tv_textcontent)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_graffiti_delete).getVisibility());
        // photo, video full screen
        info.findViewById(R.id.tv_graffiti_image).performClick();
        Intent photo = started(info, PhotoActivity.class);
        assertEquals("a14.png", photo.getStringExtra("imagename"));
        ((com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer) info.findViewById(R.id.tv_graffiti_video)).getFullscreenButton().performClick();
        Intent video = started(info, PlayActivity.class);
        assertEquals("a14.mp4", video.getStringExtra("video"));
        // voice: fetched from the store and played
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        final View voice = info.findViewById(R.id.ll_graffiti_yuyin);
        voice.performClick();
        assertNotNull(voice.getAnimation());
        final File audio = new File(SDCardHelper.getSDCardBasePath(), "keeboo_audio");
        waitFor("the voice fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] files = audio.listFiles();
                return files != null && files.length == 1 && files[0].getName().endsWith(".amr") && files[0].length() == 9;
            }
        });
        idle(300);
        voice.performClick(); // a second tap stops what plays
        assertNull(voice.getAnimation());
        // like, then unlike
        waitFor("the like count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) info.findViewById(R.id.tv_graffiti_item_zannum)).getText().length() == 0;
            }
        });
        info.findViewById(R.id.ll_graffiti_zannum).performClick();
        waitFor("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) info.findViewById(R.id.tv_graffiti_item_zannum)).getText().toString());
            }
        });
        assertEquals(1, likers(contentid));
        info.findViewById(R.id.ll_graffiti_zannum).performClick();
        waitFor("the unlike", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) info.findViewById(R.id.tv_graffiti_item_zannum)).getText().length() == 0;
            }
        });
        assertEquals(0, likers(contentid));
        // comment, then delete it
        info.findViewById(R.id.ll_graffiti_pinglunnum).performClick();
        ((EditText) info.findViewById(R.id.input_edittext)).setText("好看");
        info.findViewById(R.id.input_sendbutton).performClick();
        final ListView comments = (ListView) info.findViewById(R.id.lv_graffiti_pinglun);
        waitFor("my comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter() != null && comments.getAdapter().getCount() == 1;
            }
        });
        assertEquals("1", ((TextView) info.findViewById(R.id.tv_graffiti_pinglunnum)).getText().toString());
        assertEquals("好看", replyTexts(contentid));
        View row = comments.getAdapter().getView(0, null, comments);
        row.findViewById(R.id.popwindow_comment_listview_item_head).performClick();
        assertEquals(OtherInfo.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(comments).performItemClick(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popu_delete).performClick();
        waitFor("the comment gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replyTexts(contentid).isEmpty();
            }
        });
        // share to WeChat, navigate, the map strip
        SendMessageToWX.lastRequest = null;
        info.findViewById(R.id.ll_graffiti_fexiang).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_popwindow_friend).performClick();
        waitFor("the share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SendMessageToWX.lastRequest != null;
            }
        });
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("contentid=" + contentid));
        info.findViewById(R.id.ll_graffiti_daohang).performClick();
        Intent geo = shadowOf(info).getNextStartedActivity();
        assertEquals("geo:39.9,116.39", geo.getData().toString());
        info.findViewById(R.id.ll_map).performClick();
        assertEquals(contentid, ((com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent) started(info, LookGraff.class).getSerializableExtra("nearcontent")).getContentid());
        // delete my graffiti
        info.findViewById(R.id.tv_graffiti_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertNull(store().contents.get(post.get("contentid")));
    }

    private static Api.Row mine(String token) {
        Api.Row found = null;
        for (Api.Row content : store().contents.values()) {
            if (String.valueOf(content.get("userid")).equals(token)) {
                found = content;
            }
        }
        return found;
    }

    private static int likers(String contentid) throws Exception {
        return Stand.call("GET", "/v1/map/content/like?user_token=1&contentid=" + contentid, null).getAsJsonObject("data").get("total").getAsInt();
    }

    private static String replyTexts(String contentid) {
        StringBuilder texts = new StringBuilder();
        for (Api.Row reply : store().replies.values()) {
            if ("content".equals(reply.get("kind")) && contentid.equals(String.valueOf(reply.get("targetid")))) {
                texts.append(reply.get("content"));
            }
        }
        return texts.toString();
    }
}
