/*
 * Walks each row of the My tab under Robolectric against BackendServer: personal info, exam info,
 * order payment and cancel, follows, collection and exchange codes. openFromMyTab resets the
 * backend, logs in, runs the launcher, switches MainActivity to the My tab, taps a row and builds
 * the screen it started. The main screen is kept in main, so tests can also check that it updated.
 * follow, followForResult and returnTo replay activity starts and results by hand. find, tap, list
 * and row locate views by the text they show rather than by id, and tests check both the UI and
 * BackendServer's state.
 */
package com.valravia.student.my;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.FavouriteManager;
import com.valravia.student.ui.activities.LauncherActivity;
import com.valravia.student.ui.activities.WebViewActivity;
import com.valravia.student.ui.activities.detail.VideoCourseDetailActivity;
import com.valravia.student.ui.activities.my.ExamInfoActivity;
import com.valravia.stub.BackendServer;
import com.valravia.stub.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab's jobs, each opened from its row in MyFragment after logging in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /**
     * Set by every openMyRow call to the main screen built from the launcher; tests read it
     * afterwards to see changes reach the My tab or the course tab.
     */
    static Activity main;

    /** Fresh backend and app, the seed user logged in; the launcher's main screen, My tab, the row tapped. */
    static Activity openFromMyTab(int rowId) throws Exception {
        // Resetting first gives each test the seed data, whatever earlier tests changed.
        BackendServer.reset();
        return openMyRow(rowId);
    }

    /** The same on the backend's present state. */
    static Activity openMyRow(int rowId) throws Exception {
        AppTestSupport.startLoggedIn();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Gives the launcher time to start the main screen before follow reads that intent.
        AppTestSupport.idle(1500);
        main = follow(launcher);
        main.findViewById(R.id.layout_tab3).performClick();
        main.findViewById(rowId).performClick();
        // Returns the screen the row started, not the main screen.
        return follow(main);
    }

    /** Builds the next screen the activity started, as Android would. */
    static Activity follow(Activity from) {
        // Idles 300 ms so a posted click has started its screen. getNextStartedActivity also
        // removes that intent, so each start can be followed once.
        AppTestSupport.idle(300);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the intent's component name, so any screen can be built.
            // asSubclass throws ClassCastException if that class is not an Activity.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Follows a screen started for a result; call {@link #returnTo} once it has finished. */
    static Activity followForResult(Activity from, ShadowActivity.IntentForResult[] request) {
        AppTestSupport.idle(200);
        // peek leaves the started intent in place, so follow can still take it. The peeked request
        // keeps the request code that returnTo needs.
        request[0] = shadowOf(from).peekNextStartedActivityForResult();
        return follow(from);
    }

    static void returnTo(Activity caller, ShadowActivity.IntentForResult request, Activity done) {
        // The screen must already be finishing. receiveResult hands its result code and data to
        // the caller's onActivityResult, matched by the original request intent.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet.
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** The shown view with exactly this text, or null. */
    static View find(View v, String text) {
        // Hidden views and their subtrees are skipped, so only text a user could see matches. The
        // search is depth-first, and the first match wins.
        if (v == null || !v.isShown()) {
            return null;
        }
        // contentEquals compares against any CharSequence, so styled text still matches its plain
        // string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the text as a user would: its list row, or its nearest clickable parent. */
    static void tap(View root, String text) {
        View v = find(root, text);
        // A row inside a list is usually not clickable itself, so the climb also stops at a direct
        // child of an AdapterView.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The position comes from the list, so the item listener gets the same position and id
            // a real tap would give.
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown list of the screen. */
    static ListView list(View v) {
        // Depth-first: returns the first ListView that is shown, or null.
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The list's rows, less the paging footer. */
    static int items(ListView list) {
        // Headers and the paging footer are both counted by getCount, so both are taken away.
        // Example: three orders plus one footer give 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        // Looks again after each scroll, for up to ten screens, because rows off screen are not
        // built as views.
        AppTestSupport.idle(50);
        View v = find(list, text);
        for (int i = 0; v == null && i < 10; i++) {
            scroll(list);
            v = find(list, text);
        }
        // The text may sit deep inside a row layout; climbing until the parent is the list gives
        // the row itself.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Scrolls the list by a screen, as a swipe does. */
    static void scroll(ListView list) {
        // Scrolls by the list's own height, then idles so the newly bound rows exist.
        list.scrollListBy(list.getHeight());
        AppTestSupport.idle(50);
    }

    static BackendState.Order order(String purchaseId) {
        // get() throws NoSuchElementException when no order has that purchase id.
        return BackendServer.state().orders.stream().filter(o -> o.purchaseId.equals(purchaseId)).findFirst().get();
    }

    @Test
    public void personalInfoEditsNicknameSexAndAvatar() throws Exception {
        Activity info = openFromMyTab(R.id.fragment_my_info_layout);
        AppContext app = AppContext.getInstance();
        // The nickname is edited on a separate screen. Saving finishes it, and both the info
        // screen and the main screen's My tab must show the new name.
        info.findViewById(R.id.activity_personal_info_nickname_layout).performClick();
        Activity edit = follow(info);
        ((TextView) edit.findViewById(R.id.activity_edit_input)).setText("研途新人");
        tap(root(edit), "保存");
        AppTestSupport.await(edit::isFinishing);
        assertEquals("研途新人", text(info, R.id.activity_personal_info_name));
        assertEquals("研途新人", text(main, R.id.fragment_my_nickname));

        info.findViewById(R.id.activity_personal_info_gender_layout).performClick();
        edit = follow(info);
        // Choosing an option finishes the gender screen at once, without a separate save.
        tap(root(edit), "女");
        AppTestSupport.await(edit::isFinishing);
        assertEquals("女", text(info, R.id.activity_personal_info_gender));

        // the first avatar's profile update is cut off: its wait ends; the second one is saved
        int[] cuts = {1};
        // Example: on the first update cuts[0] is 1, so 1 > 0 holds, it drops to 0 and the call
        // throws. Later calls see 0 or below and proceed. The path check keeps other requests out
        // of the count.
        AppTestSupport.client().interceptors().add(chain -> {
            if (chain.request().httpUrl().encodedPath().endsWith("/student/update") && cuts[0]-- > 0) {
                throw new IOException("connection reset");
            }
            return chain.proceed(chain.request());
        });
        // Each attempt taps the portrait, picks the gallery option, submits the crop and hands its
        // result back. It then waits for the progress dialog to close, whether the upload failed
        // or succeeded.
        for (int attempt = 0; attempt < 2; attempt++) {
            info.findViewById(R.id.activity_personal_info_portrait_layout).performClick();
            tap(dialog(), "从相册选择");
            ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
            Activity crop = followForResult(info, request);
            crop.findViewById(R.id.crop_btn_submit).performClick();
            returnTo(info, request[0], crop);
            AppTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        AppTestSupport.await(() -> ((ImageView) info.findViewById(R.id.activity_personal_info_portrait))
                .getDrawable() instanceof BitmapDrawable);
        // The server's user must hold the same avatar path as the app's account, along with the
        // nickname and sex saved earlier in this test.
        BackendState.User user = BackendServer.state().user("13800000000");
        assertEquals(user.avatar, app.userAccount.avatar);
        assertTrue(user.avatar.contains("/storage/"));
        assertEquals("研途新人", user.nickname);
        assertEquals(1, user.sex);
    }

    @Test
    public void examInfoSavesSubjectAndYearToTheAccount() throws Exception {
        Activity exam = openFromMyTab(R.id.fragment_my_exam_info_layout);
        assertEquals("政治", text(exam, R.id.activity_exam_info_subject));
        exam.findViewById(R.id.activity_exam_info_subject_layout).performClick();
        AppTestSupport.await(() -> find(dialog(), "英语") != null);
        tap(dialog(), "英语");
        AppTestSupport.await(() -> text(exam, R.id.activity_exam_info_subject).equals("英语"));
        // The year offered is one past the current calendar year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        exam.findViewById(R.id.activity_exam_info_year_layout).performClick();
        tap(dialog(), year);
        AppTestSupport.await(() -> text(exam, R.id.activity_exam_info_year).equals(year));

        // Logs in again and opens a new ExamInfoActivity directly, so the subject and year shown
        // must be read back from the saved account, not from the old screen.
        AppTestSupport.startLoggedIn();
        Activity again = Robolectric.buildActivity(ExamInfoActivity.class).setup().get();
        assertEquals("英语", text(again, R.id.activity_exam_info_subject));
        assertEquals(year, text(again, R.id.activity_exam_info_year));
    }

    @Test
    public void orderPaidThroughUnionPayStaysUnpaidAndTheListSaysPayFailed() throws Exception {
        Activity orders = openFromMyTab(R.id.fragment_my_order_layout);
        ListView list = list(root(orders));
        // The seed account has three orders; the one waiting for payment is found by its status
        // text.
        AppTestSupport.await(() -> items(list) == 3);
        row(list, "待支付").findViewById(R.id.item_order_list_btn_pay).performClick();
        Activity pay = follow(orders);
        pay.findViewById(R.id.activity_pay_order_unionpay).performClick();
        ShadowActivity.IntentForResult[] toSdk = new ShadowActivity.IntentForResult[1];
        ShadowActivity.IntentForResult[] toPlugin = new ShadowActivity.IntentForResult[1];
        // Two nested screens are started for results: pay starts the SDK screen, and the SDK
        // starts its plugin. Results go back innermost first, so the SDK has the plugin's answer
        // before pay gets the SDK's.
        Activity sdk = followForResult(pay, toSdk);
        Activity plugin = followForResult(sdk, toPlugin);
        returnTo(sdk, toPlugin[0], plugin);
        returnTo(pay, toSdk[0], sdk);
        AppTestSupport.idle(100);
        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // On the server the order keeps its wait_for_pay status.
        assertEquals("wait_for_pay", order("1609200002").status);
    }

    @Test
    public void waitingOrderIsCancelledFromTheList() throws Exception {
        Activity orders = openFromMyTab(R.id.fragment_my_order_layout);
        ListView list = list(root(orders));
        AppTestSupport.await(() -> items(list) == 3);
        View waiting = row(list, "待支付");
        // closing the confirm leaves no progress dialog over the list
        waiting.findViewById(R.id.item_order_list_btn_cancle).performClick();
        // Closing the confirm dialog must not leave a progress dialog showing, so no cancel
        // request is under way.
        tap(dialog(), "关闭");
        AppTestSupport.idle(100);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        waiting.findViewById(R.id.item_order_list_btn_cancle).performClick();
        tap(dialog(), "确定");
        // Confirming cancels the order on the server; the same row view is then updated in place
        // to the cancelled status.
        AppTestSupport.await(() -> "canceled".equals(order("1609200002").status));
        AppTestSupport.await(() -> "已取消".equals(
                ((TextView) waiting.findViewById(R.id.item_order_list_status_name)).getText().toString()));
        // A cancelled order's row hides its pay and cancel buttons.
        assertEquals(View.GONE, waiting.findViewById(R.id.item_order_list_btn_container).getVisibility());

        // Tapping the row opens the course the order was for.
        waiting.performClick();
        assertEquals(VideoCourseDetailActivity.class.getName(), follow(orders).getClass().getName());
    }

    @Test
    public void followListOpensTheTeacherWhoIsUnfollowedAndFollowedAgain() throws Exception {
        Activity follows = openFromMyTab(R.id.fragment_my_concern_layout);
        ListView list = list(root(follows));
        // The seed user follows one teacher, and the follow list shows that single entry.
        AppTestSupport.await(() -> items(list) == 1);
        tap(root(follows), "李静");
        Activity teacher = follow(follows);
        AppTestSupport.await(() -> find(root(teacher), "取消关注") != null);
        tap(root(teacher), "取消关注");
        // Unfollowing switches the button to follow, and the follow list behind it empties as
        // well.
        AppTestSupport.await(() -> find(root(teacher), "关注") != null && items(list) == 0);
        assertEquals("0人关注", text(teacher, R.id.activity_teacher_info_focus_count));
        tap(root(teacher), "关注");
        AppTestSupport.await(() -> find(root(teacher), "取消关注") != null && items(list) == 1);
        // Following again is recorded on the server's user record.
        assertTrue(BackendServer.state().user("13800000000").follows.contains(20002L));
    }

    @Test
    public void collectionShowsFavouriteCoursesAndArticlesAndOpensThem() throws Exception {
        Activity collection = openFromMyTab(R.id.fragment_my_collect_layout);
        AppTestSupport.await(() -> find(root(collection), "政治基础精讲") != null);
        tap(root(collection), "政治基础精讲");
        // Read without idling, since the tap starts the screen directly.
        Intent course = shadowOf(collection).getNextStartedActivity();
        assertEquals(VideoCourseDetailActivity.class.getName(), course.getComponent().getClassName());

        String article = "2017考研大纲发布，政治新增考点解读";
        AppTestSupport.await(() -> find(root(collection), article) != null);
        tap(root(collection), article);
        Intent web = shadowOf(collection).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // News items open in WebViewActivity with the article's address in the url extra.
        assertTrue(web.getStringExtra("url").endsWith("/news/60001"));

        // un-collected elsewhere (the detail screen's collect icon): the list reloads
        FavouriteManager.getInstance().deleteFavouriteCourse(FavouriteManager.FavouriteCourseType.Video, "30001");
        AppTestSupport.await(() -> find(root(collection), "暂无收藏课程") != null);
    }

    @Test
    public void exchangeCodeGivesTheCourseAndShowsInTheHistory() throws Exception {
        Activity exchange = openFromMyTab(R.id.fragment_my_exchange_layout);
        BackendServer.state().courseCodes.put("KY2017MATH", 30003L); // a code handed out by test code alone
        ListView history = list(root(exchange));
        AppTestSupport.await(() -> find(root(exchange), "暂无兑换记录") != null);
        // Before the exchange, the main screen's pager shows no such course.
        assertNull(find(main.findViewById(R.id.layout_main_viewpager), "数学高分冲刺"));
        ((TextView) exchange.findViewById(R.id.activity_exchange_code_input)).setText("ky2017math");
        exchange.findViewById(R.id.activity_exchange_code_btn).performClick();
        // Success needs both the toast and one row in the exchange history.
        AppTestSupport.await(() -> "兑换成功，可在课程中查看".equals(ShadowToast.getTextOfLatestToast())
                && items(history) == 1);
        assertEquals("KY2017MATH", ((TextView) history.getChildAt(0).findViewById(R.id.item_exchange_code_code)).getText().toString());
        // the course tab's list reloads with the course the code gave
        AppTestSupport.await(() -> find(main.findViewById(R.id.layout_main_viewpager), "数学高分冲刺") != null);
    }
}
