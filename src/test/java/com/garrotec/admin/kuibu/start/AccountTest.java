/*
 * Drives the account screens under Robolectric against the backend that Harness.backend()
 * provides, then checks both what the screens show and the user rows the backend holds. Each test
 * first waits for the app's anonymous session through Account.session and goes through the gender
 * choice with Harness.signUp, so a token and a finished sign-up exist before any screen opens. The
 * edit helper opens Modification exactly as the more page's row starts it, applies a typed or
 * picked value and presses the save text; tests then wait for that screen to finish and read the
 * backend row. The WeChat tests reach the bind prompt by commenting on another user's graffiti,
 * then play the started intent into WXEntryActivity.
 */
package com.garrotec.admin.kuibu.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.CommentList;
import com.garrotec.admin.kuibu.qkbb.activity.Modification;
import com.garrotec.admin.kuibu.qkbb.activity.MynfoMation;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: the me/more page, editing a profile field, binding WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once before any test of the class, so the backend is up before the Application's own
     * start signs in; later calls reach its rows through the same method.
     */
    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    /**
     * Runs after every test, so each test's calls are checked by Harness for TLS; the check may
     * wait, hence InterruptedException.
     */
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /**
     * The token string is the numeric key of the user's row, so a token that is not a number
     * throws NumberFormatException here.
     */
    private static Api.Row me(String token) {
        return Harness.backend().api.users.get(Long.parseLong(token));
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Modification as the more page's row for the field opens it, its value typed or picked by edit, then saved. */
    private static Activity edit(Activity more, int row, Edit edit) {
        // The click makes the more page start Modification for a result; the shadow only records
        // that intent, so the test builds the screen itself with exactly that intent and its
        // extras.
        more.findViewById(row).performClick();
        Intent opened = shadowOf(more).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the views that edit touches exist before it
        // runs.
        Activity modification = Robolectric.buildActivity(Modification.class, opened).setup().get();
        edit.on(modification);
        // The save is only pressed, not awaited: callers wait on isFinishing for a save that
        // succeeds, or assert that the screen stays open when the input is refused.
        modification.findViewById(R.id.title_bar_right_text).performClick();
        return modification;
    }

    /**
     * Lets each test choose how the value is entered: typing into the edit text, clicking the last
     * child of the root for the sex, or setting the date picker.
     */
    private interface Edit {
        void on(Activity modification);
    }

    /**
     * The edit text is the input that the nickname and weight fields both use.
     */
    private static Edit typing(final String value) {
        return modification -> ((EditText) modification.findViewById(R.id.modification_edit)).setText(value);
    }

    /**
     * The first page belongs to a user with nothing set but the sex from sign-up, so its gender
     * leaving "未填写" shows that the profile query has returned, while height and weight still read
     * "未填写". After four PUT calls a second page must show all four values, "男" from the boy choice
     * and "未绑定" for WeChat, and its back button must finish it.
     */
    @Test
    public void a06_theMorePageShowsMyProfileFromTheBackend() throws Exception {
        String token = Account.session();
        Harness.signUp();
        final Activity first = Robolectric.buildActivity(MynfoMation.class).setup().get();
        Harness.idleUntil("a new user's profile", () -> !"未填写".equals(text(first, R.id.more_gender)));
        assertEquals("未填写", text(first, R.id.more_height));
        assertEquals("未填写", text(first, R.id.more_weight));
        Harness.call("PUT", "/v1/users/nickname?user_token=" + token + "&nickname=rambler", null);
        Harness.call("PUT", "/v1/users/birthday?user_token=" + token + "&birthday=1990-01-02", null);
        Harness.call("PUT", "/v1/users/height?user_token=" + token + "&height=175", null);
        Harness.call("PUT", "/v1/users/weight?user_token=" + token + "&weight=70", null);

        final Activity more = Robolectric.buildActivity(MynfoMation.class).setup().get();

        Harness.idleUntil("the nickname", () -> "rambler".equals(text(more, R.id.more_nickname)));
        assertEquals("男", text(more, R.id.more_gender));
        assertEquals("1990-01-02", text(more, R.id.more_birthday));
        assertEquals("175", text(more, R.id.more_height));
        assertEquals("70", text(more, R.id.more_weight));
        assertEquals("未绑定", text(more, R.id.more_wechat));
        more.findViewById(R.id.myinfomation_backbutton).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void a04_aNewNicknameGoesToTheBackendAndComesBackOnTheNextQuery() throws Exception {
        final String token = Account.session();
        Harness.signUp();
        Activity more = Robolectric.buildActivity(MynfoMation.class).setup().get();

        // Saving "wanderer" must reach the backend row and come back twice: in the result intent's
        // "nickname" extra with RESULT_OK, and on a freshly built more page that queries again.
        final Activity modification = edit(more, R.id.more_nickname_row, typing("wanderer"));

        Harness.idleUntil("the saved nickname", modification::isFinishing);
        assertEquals("wanderer", me(token).get("nickname"));
        Intent result = shadowOf(modification).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(modification).getResultCode());
        assertEquals("wanderer", result.getStringExtra("nickname"));
        final Activity again = Robolectric.buildActivity(MynfoMation.class).setup().get();
        Harness.idleUntil("the nickname queried again", () -> "wanderer".equals(text(again, R.id.more_nickname)));

        // Inside Harness.offline the same edit cannot save; the test waits for two log entries
        // under the "birthday" tag, then sleeps 200 ms and idles the main looper so any late
        // callback has run before it checks that the screen is still open and the backend still
        // holds "wanderer".
        Harness.offline(() -> {
            Activity offline = edit(more, R.id.more_nickname_row, typing("offline"));
            Harness.idleUntil("the failed save", () -> ShadowLog.getLogsForTag("birthday").size() == 2);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(offline.isFinishing());
            assertEquals("wanderer", me(token).get("nickname"));
            return null;
        });
    }

    @Test
    public void a04_sexAndBirthdayAreSentAsTheBackendKeepsThem() {
        String token = Account.session();
        Harness.signUp();
        Activity more = Robolectric.buildActivity(MynfoMation.class).setup().get();

        // For the sex field the last child of modification_root is the choice that gets clicked.
        Activity sex = edit(more, R.id.more_gender_row, modification -> {
            ViewGroup root = (ViewGroup) modification.findViewById(R.id.modification_root);
            root.getChildAt(root.getChildCount() - 1).performClick();
        });
        // The sex save must finish before the birthday row is clicked, because both edits read the
        // next started activity from the same more page.
        Harness.idleUntil("the saved sex", sex::isFinishing);
        // DatePicker months count from 0, so updateDate(2000, 2, 5) means the 5th of March and the
        // backend must hold "2000-03-05".
        Activity birthday = edit(more, R.id.more_birthday_row, modification -> {
            ViewGroup root = (ViewGroup) modification.findViewById(R.id.modification_root);
            ((DatePicker) root.getChildAt(root.getChildCount() - 1)).updateDate(2000, 2, 5);
        });
        Harness.idleUntil("the saved birthday", birthday::isFinishing);

        // The clicked last choice is stored as gender 2, a Long as the row keeps numbers; the boy
        // choice at sign-up gives 1.
        assertEquals(2L, me(token).get("gender"));
        assertEquals("2000-03-05", me(token).get("birthday"));
    }

    @Test
    public void a04_aWeightOutOfRangeIsRefusedAndOtherFieldsLeaveTheChatName() {
        String token = Account.session();
        Harness.signUp();
        Activity more = Robolectric.buildActivity(MynfoMation.class).setup().get();
        // A "nickname" file is written first, so the end can check that saving the weight leaves
        // that file untouched.
        SDCardHelper.saveStringToSDCardCustomDir("wanderer", "nickname");

        // 70 lies inside the range the toast names, so it is saved and the screen finishes.
        Activity weight = edit(more, R.id.more_weight_row, typing("70"));
        Harness.idleUntil("the saved weight", weight::isFinishing);
        // 1001 is one above the top of 1 to 1000, so the save is refused at once with a toast: no
        // wait is needed, the screen stays open and the backend keeps 70.
        Activity tooHeavy = edit(more, R.id.more_weight_row, typing("1001"));

        assertEquals("体重输入范围1~1000", ShadowToast.getTextOfLatestToast());
        assertFalse(tooHeavy.isFinishing());
        assertEquals(70L, me(token).get("weight"));
        assertEquals("wanderer", SDCardHelper.loadFileFromSdCard("nickname", null));
    }

    /** Another user's graffiti, and this user's comment list on it with text typed and sent. */
    private static CommentList comment(String text) throws Exception {
        // A fresh user on another device writes the graffiti "look"; its contentid and the
        // author's token go into the extras "commetnId" and "userid", keyed as CommentList reads
        // them.
        String author = Account.newUser();
        String content = new JSONObject(Harness.call("POST", "/v1/map/content?user_token=" + author + "&words=look", null))
                .getJSONObject("data").getString("contentid");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentList.class)
                .putExtra("commetnId", content).putExtra("userid", author);
        // The comment is sent as the signed-in user: while WeChat is unbound this raises the
        // prompt that bind reads, and once bound the reply reaches the backend.
        CommentList comments = Robolectric.buildActivity(CommentList.class, intent).setup().get();
        ((EditText) comments.findViewById(R.id.activity_comment_list_edittext)).setText(text);
        comments.findViewById(R.id.activity_comment_list_button).performClick();
        return comments;
    }

    /** The bind prompt's 立即绑定: WeChat's answer and the main screen the prompt opens. */
    private static Intent bind(CommentList comments) {
        // Clicking the prompt's button starts two activities in order, first Theme with pager 5
        // and then the one carrying WeChat's answer, so the two getNextStartedActivity calls must
        // stay in this order.
        View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.authorize_dialog_negative);
        assertEquals("立即绑定", ((TextView) prompt).getText().toString());
        prompt.performClick();
        Intent main = shadowOf(comments).getNextStartedActivity();
        Intent wechat = shadowOf(comments).getNextStartedActivity();
        assertEquals(Theme.class.getName(), main.getComponent().getClassName());
        assertEquals(5, main.getIntExtra("pager", 0));
        return wechat;
    }

    @Test
    public void a05_bindingWeChatWhenPromptedLetsTheCommentThrough() throws Exception {
        final String token = Account.session();
        Harness.signUp();
        CommentList comments = comment("nice view");

        Intent wechat = bind(comments);
        // Building WXEntryActivity with that intent plays WeChat's reply; it finishes once binding
        // is done, after which "微信登录" holds "已登录" and the user row has a thirdparty value.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();

        Harness.idleUntil("the bound flag", entry::isFinishing);
        assertEquals("已登录", SDCardHelper.loadFileFromSdCard("微信登录", null));
        assertTrue(me(token).get("thirdparty") != null);
        // A second comment from the now bound user must appear among the backend's replies;
        // String.valueOf turns the stored userid into text, so it compares with the token string.
        comment("nice view, bound");
        Harness.idleUntil("the comment at the backend", () -> {
            for (Api.Row reply : Harness.rows(Harness.backend().api.replies)) {
                if ("nice view, bound".equals(reply.get("content")) && token.equals(String.valueOf(reply.get("userid")))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * After the prompt opens, the "user_token" file is overwritten with "1", so the entry screen's
     * bind goes out with a token the backend refuses; it finishes with the toast "user_token 无效"
     * and writes no "微信登录" file.
     */
    @Test
    public void a05_aTokenTheBackendRefusesBindsNothing() throws Exception {
        Account.session();
        Harness.signUp();
        Intent wechat = bind(comment("hello"));
        SDCardHelper.saveStringToSDCardCustomDir("1", "user_token");

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();

        Harness.idleUntil("the refusal", entry::isFinishing);
        assertEquals("user_token 无效", ShadowToast.getTextOfLatestToast());
        assertNull(SDCardHelper.loadFileFromSdCard("微信登录", null));
    }
}
