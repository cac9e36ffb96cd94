/*
 * Checks where LauncherActivity routes on a fresh start. routeAfterStart restarts the app, builds
 * the launcher with the given intent, runs the looper for 1.5 seconds and names the next started
 * screen, adding its url extra when there is one.
 */
package com.valravia.student;

import android.app.Activity;
import android.content.Intent;

import com.valravia.student.application.AppContext;
import com.valravia.student.model.UserAccount;
import com.valravia.student.ui.activities.GuideActivity;
import com.valravia.student.ui.activities.LauncherActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.logon.LogonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routing after the app's start, through MyApplication and LauncherActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRoutingTest {

    private static String routeAfterStart(Intent launch) throws Exception {
        AppTestSupport.restartApp();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        AppTestSupport.idle(1500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // If the launcher started nothing, next is null and the test fails here. Otherwise the
        // result is the class name, followed by " url=" and the extra when the intent carries a
        // url.
        return next.getComponent().getClassName() + (next.hasExtra("url") ? " url=" + next.getStringExtra("url") : "");
    }

    @Test
    public void firstStartShowsGuideThenOnlyOnce() throws Exception {
        assertEquals(GuideActivity.class.getName(), routeAfterStart(new Intent()));
        // The second restart in the same test must skip the guide, so the first-start flag
        // outlives restartApp.
        assertEquals(LogonActivity.class.getName(), routeAfterStart(new Intent()));
    }

    @Test
    public void storedAccountGoesToMainWithTheUrl() throws Exception {
        AppContext app = AppTestSupport.restartApp();
        // These settings must survive the restart inside routeAfterStart. With the first start
        // done, an account and a token, the launcher goes to MainActivity and passes the url extra
        // on.
        app.commonSetting.setFirstStart(1);
        UserAccount account = new UserAccount();
        account.uid = 7;
        account.mobileNumber = "13800000000";
        app.commonSetting.setUserAccount(account);
        app.commonSetting.setAuthToken("token");
        assertEquals(MainActivity.class.getName() + " url=http://m.service.example/a",
                routeAfterStart(new Intent().putExtra("url", "http://m.service.example/a")));
    }
}
