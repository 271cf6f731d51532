/*
 * Exercises Theme, the main screen, opened with the intent that sign-up returns, and checks which
 * of its pages is showing. Pages come from the activity's fragmentTabManager in a fixed order, and
 * shows asserts that exactly the given index is added and not hidden; shown instead looks
 * fragments up by class in the support fragment manager for the home tab's sub-tabs. Tests wait
 * with Harness.idleUntil until the target page is added before asserting.
 */
package com.garrotec.admin.kuibu.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MynfoMation;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.camera.CameraActivity;
import com.garrotec.admin.kuibu.qkbb.fragment.AllGraitiFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.Found_fragment;
import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiCircleFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after the first run: its tabs, the home tab's sub-tabs and the "me" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /** The main screen the first run opens, with the pager extra when it is not 0. */
    private static ActivityController<Theme> mainScreen(int pager) {
        // The session must exist before signUp so that the sign-up has a token; the pager extra is
        // added only when nonzero, so 0 leaves the intent as sign-up made it.
        Account.session();
        Intent main = Harness.signUp();
        if (pager != 0) {
            main.putExtra("pager", pager);
        }
        // The controller is returned, not just the activity, so a test can deliver a new intent to
        // the running screen later.
        return Robolectric.buildActivity(Theme.class, main).setup();
    }

    /**
     * For every page, being added and not hidden must hold exactly when its index equals shown;
     * the message names the failing page's index.
     */
    private static void shows(List<Fragment> pages, int shown) {
        for (int i = 0; i < pages.size(); i++) {
            assertEquals("page " + i, i == shown, pages.get(i).isAdded() && !pages.get(i).isHidden());
        }
    }

    @Test
    public void b16_theTabsSwitchTheMainScreensPages() {
        Theme theme = mainScreen(0).get();
        List<Fragment> pages = theme.fragmentTabManager.getFragments();
        shows(pages, 0);

        // Page indices are positions in the tab manager's list: the route tab shows page 1 and the
        // message tab page 3.
        theme.findViewById(R.id.theme_route).performClick();
        Harness.idleUntil("the routes tab", () -> pages.get(1).isAdded());
        shows(pages, 1);

        theme.findViewById(R.id.theme_message).performClick();
        Harness.idleUntil("the messages tab", () -> pages.get(3).isAdded());
        shows(pages, 3);
    }

    @Test
    public void b16_thePagerExtraPicksTheTabAtStartAndWhenOpenedAgain() {
        // Pager 2 selects page 1 and pager 5 selects page 4, the me tab, so the extra is not a
        // page index; newIntent shows that the same mapping applies when the running screen is
        // opened again, with the me radio button checked.
        ActivityController<Theme> controller = mainScreen(2);
        List<Fragment> pages = controller.get().fragmentTabManager.getFragments();
        shows(pages, 1);

        controller.newIntent(new Intent().putExtra("pager", 5));
        Harness.idleUntil("the me tab", () -> pages.get(4).isAdded());
        shows(pages, 4);
        assertTrue(((RadioButton) controller.get().findViewById(R.id.theme_me)).isChecked());
    }

    @Test
    public void b16_theCameraButtonOpensTheCameraAndKeepsTheTab() {
        Theme theme = mainScreen(0).get();

        // The camera button starts CameraActivity while the home radio button stays checked and
        // page 0 stays the only one showing.
        theme.findViewById(R.id.theme_camera).performClick();

        assertEquals(CameraActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) theme.findViewById(R.id.theme_home)).isChecked());
        shows(theme.fragmentTabManager.getFragments(), 0);
    }

    @Test
    public void b17_theHomeTabSwitchesBetweenTheFeedTheCircleAndTheMap() {
        Theme theme = mainScreen(0).get();
        final Fragment home = theme.fragmentTabManager.getFragments().get(0);
        // The home page's radio group switches between three child fragments: the feed shows
        // first, child 1 brings the circle and child 2 the map, after which neither of the other
        // two is visible.
        RadioGroup subTabs = (RadioGroup) home.getView().findViewById(R.id.conversation_radiogroup);
        assertTrue(shown(theme, AllGraitiFragment.class));

        subTabs.getChildAt(1).performClick();
        Harness.idleUntil("the circle", () -> shown(theme, GraffitiCircleFragment.class));

        subTabs.getChildAt(2).performClick();
        Harness.idleUntil("the map", () -> shown(theme, Found_fragment.class));
        assertFalse(shown(theme, AllGraitiFragment.class));
        assertFalse(shown(theme, GraffitiCircleFragment.class));
    }

    /**
     * Checks only the first fragment of the given type in the support manager's list, and returns
     * false when none of that type is listed there.
     */
    private static boolean shown(Theme theme, Class<? extends Fragment> type) {
        for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.isAdded() && !fragment.isHidden();
            }
        }
        return false;
    }

    @Test
    public void b34_theMeTabShowsMyProfileAndCountsAndOpensTheMorePage() throws Exception {
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String token = Account.session();
        // Nickname and signature are set and one graffiti is posted at the backend, then onCreate
        // is rerun and the test waits until the Application holds the new nickname, so the me tab
        // can read it.
        Harness.call("PUT", "/v1/users/nickname?user_token=" + token + "&nickname=stroller", null);
        Harness.call("PUT", "/v1/users/signature?user_token=" + token + "&signature=onward", null);
        Harness.call("POST", "/v1/map/content?user_token=" + token + "&words=first&latitude=30&longitude=120", null);
        app.onCreate();
        Harness.idleUntil("the profile at the next start", () -> "stroller".equals(app.getNickname()));

        // Opened with pager 5, the me page must show the nickname, the signature in other_info_id
        // and "1\n涂鸦" on the first count button, and its more button must open MynfoMation.
        Theme theme = mainScreen(5).get();
        final View me = theme.fragmentTabManager.getFragments().get(4).getView();
        final RadioGroup counts = (RadioGroup) me.findViewById(R.id.fragment_mygrafftiti_radiogroup);
        Harness.idleUntil("the name and the counts", () -> "stroller".equals(text(me, R.id.other_info_nickname))
                && ((RadioButton) counts.getChildAt(0)).getText().toString().equals("1\n涂鸦"));
        assertEquals("onward", text(me, R.id.other_info_id));

        me.findViewById(R.id.other_info_more).performClick();
        assertEquals(MynfoMation.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text under a fragment's view instead of under an activity, which is where the me
     * tab's fields are found.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
