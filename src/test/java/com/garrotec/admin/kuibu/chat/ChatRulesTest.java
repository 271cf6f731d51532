/*
 * Robolectric tests for the rules the chat settings and friend pickers enforce. They cover who
 * joins a discussion when nobody is picked, quitting a discussion tied to a route group,
 * creator-only rename and removal, refusing a blank name, and a picker reading its saved choice.
 * Each test signs up through Stand, builds friends and discussions, drives the screens with
 * clicks, and checks the results through Stand, the backend's stored discussions and SD card
 * files. Harness.backend runs once for the class; Harness.callsWentOverTls and Stand.closeAll run
 * after each test.
 */
package com.garrotec.admin.kuibu.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.ChangeDissName;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseFriendToDisscussion;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseVisibleFriends;
import com.garrotec.admin.kuibu.qkbb.chat.Chat_Info;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.garrotec.admin.kuibu.chat.Stand.awaitStarted;
import static com.garrotec.admin.kuibu.chat.Stand.started;
import static com.garrotec.admin.kuibu.chat.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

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

    @Test
    public void creatingADiscussionWithNobodyChosenHoldsMeAndTheChatPartner() throws Exception {
        Stand.signUp();
        String me = Harness.token();
        String red = Stand.friend(me, "小红");
        String ming = Stand.friend(me, "阿明");
        Stand.knowFriends(red, ming);
        Chat_Info info = Stand.settings(Stand.chat("private", red, "小红"), 3);
        // Index 2 is the add cell after the two members of the private chat.
        shadowOf((GridView) info.findViewById(R.id.chat_info_gridview)).performItemClick(2);
        ChoseFriendToDisscussion chose = Stand.open(ChoseFriendToDisscussion.class, started(info));
        // Confirming with nobody ticked still creates a discussion, holding me and then the chat
        // partner.
        chose.findViewById(R.id.title_bar_right_text).performClick();
        String id = awaitStarted(chose).getData().getQueryParameter("targetId");
        assertEquals(Arrays.asList(me, red), Stand.discussion(id).getMemberIdList());
    }

    @Test
    public void quittingADiscussionICreatedLeavesItToTheOthers() throws Exception {
        Stand.signUp();
        String me = Harness.token();
        String friend = Stand.friend(me, "小红");
        String id = Stand.createDiscussion("队伍", friend);
        // the discussion of a route group, as the server keeps it
        Stand.call("POST", "/v1/users/road/group/discussion?user_token=" + me + "&roadid=7&groupid=8&discussionid=" + id
                + "&members=" + URLEncoder.encode("[\"" + me + "\",\"" + friend + "\"]", "UTF-8"));
        final Chat_Info info = Stand.settings(Stand.chat("discussion", id, "队伍"), 4);
        info.findViewById(R.id.chat_info_button_delete).performClick();
        waitFor("the settings closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        // The backend stores member ids as Long values, so the friend's id is compared through
        // Long.valueOf; after my quit only the friend is left in the route group's record.
        assertEquals(Collections.singletonList(Long.valueOf(friend)), Harness.backend().api.discussions.get(id).get("members"));
        assertEquals(Collections.singletonList(friend), Stand.membersAs(friend, id));
    }

    @Test
    public void onlyTheCreatorRenamesOrRemovesMembersAndANameIsNeeded() throws Exception {
        Stand.signUp();
        String me = Harness.token();
        String friend = Stand.friend(me, "小红");
        // Connecting as the friend makes the friend the creator; switching back leaves me as a
        // member who did not create it.
        Stand.connectAs(friend);
        String id = Stand.createDiscussion("小红的队", me);
        Stand.connectAs(me);
        Chat_Info info = Stand.settings(Stand.chat("discussion", id, "小红的队"), 4);
        info.findViewById(R.id.disscussion_name).performClick();
        assertEquals("非讨论组创建者，不能进行该操作", ShadowToast.getTextOfLatestToast());
        // With two members, the add cell is index 2 and the remove cell is index 3, which the
        // non-creator is refused.
        shadowOf((GridView) info.findViewById(R.id.chat_info_gridview)).performItemClick(3);
        assertEquals("不是创建者，无删除成员权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        // an empty name is refused
        ChangeDissName change = Stand.open(ChangeDissName.class, new Intent(info, ChangeDissName.class)
                .putExtra("discussionName", "小红的队").putExtra("disscussionid", id));
        ((EditText) change.findViewById(R.id.changedissname_edittext)).setText("  ");
        change.findViewById(R.id.title_bar_right_text).performClick();
        assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals("小红的队", Stand.discussion(id).getName());
    }

    @Test
    public void theSharedFriendPickerKeepsEachScreensReading() {
        // ChoseVisibleFriends keeps its chosen friends by id and marks them 0
        SDCardHelper.saveStringToSDCardCustomDir("[\"2\"]", "8choselist");
        ArrayList<friendFormap> friends = new ArrayList<>();
        for (String[] each : new String[][]{{"1", "小红"}, {"2", "阿明"}}) {
            friendFormap friend = new friendFormap();
            friend.setUsetid(each[0]);
            friend.setUseridnickname(each[1]);
            friends.add(friend);
        }
        Activity visible = Stand.open(ChoseVisibleFriends.class, new Intent(RuntimeEnvironment.getApplication(),
                ChoseVisibleFriends.class).putExtra("friendinfo", friends).putExtra("groupid", "8"));
        ListView rows = (ListView) visible.findViewById(R.id.gv_chosefriend_content);
        // The id saved in 8choselist is read back, so 阿明, whose id is 2, is ticked.
        assertEquals(Arrays.asList(true, false), Arrays.asList(ticked(rows, 0), ticked(rows, 1))); // 阿明, 小红
        visible.findViewById(R.id.tv_confirm).performClick();
        // Confirming without any change writes the same id list back to the file.
        assertEquals("[\"2\"]", SDCardHelper.loadFileFromSdCard("8choselist", null));
    }

    private static boolean ticked(ListView rows, int position) {
        return ((CheckBox) rows.getAdapter().getView(position, null, rows).findViewById(R.id.friend_check_box)).isChecked();
    }
}
