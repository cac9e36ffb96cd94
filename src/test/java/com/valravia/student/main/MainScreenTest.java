/*
 * Drives the logged-in main screen under Robolectric against BackendServer. It checks the home
 * feed, the update prompt, the course and message tabs, QR and link routing, and the My tab's
 * rows. Most tests log in through AppTestSupport, then startMain runs LauncherActivity and builds
 * MainActivity from the intent the launcher started, so the screen is reached the way a user
 * reaches it. Net is added to the shared HTTP client to hold or fail /homepage requests, which
 * lets a test see the cached feed before the fresh one or force a load failure. Screens a tap
 * starts are read back through next(), which idles the looper before taking the next started
 * intent; assertOpened then matches the intent's component class.
 */
package com.valravia.student.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.valravia.device.QrCodeScanner;
import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.BannerItem;
import com.valravia.student.model.HomePageResult;
import com.valravia.student.ui.activities.CaptureActivity;
import com.valravia.student.ui.activities.LauncherActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.SettingActivity;
import com.valravia.student.ui.activities.WebViewActivity;
import com.valravia.student.ui.activities.collection.CollectionActivity;
import com.valravia.student.ui.activities.course.LiveCourseFragment;
import com.valravia.student.ui.activities.course.VideoCourseFragment;
import com.valravia.student.ui.activities.detail.LiveCourseDetailActivity;
import com.valravia.student.ui.activities.detail.VideoCourseDetailActivity;
import com.valravia.student.ui.activities.message.MessageActivity;
import com.valravia.student.ui.activities.my.ExamInfoActivity;
import com.valravia.student.ui.activities.my.ExchangeCodeActivity;
import com.valravia.student.ui.activities.my.FollowListActivity;
import com.valravia.student.ui.activities.my.OrderListActivity;
import com.valravia.student.ui.activities.my.PersonalInfoActivity;
import com.valravia.student.ui.activities.my.TeacherInfoActivity;
import com.valravia.student.ui.activities.offline.OfflineCourseActivity;
import com.valravia.student.ui.activities.tab.MainFragment;
import com.valravia.student.ui.viewsupport.CustomerBannerView;
import com.valravia.student.ui.viewsupport.EmptyView;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after logging in: its tabs, the nav-bar menu and the links it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Sits in the app's HTTP client: holds or breaks home page requests, as a slow or broken network would. */
    static final class Net implements Interceptor {
        /**
         * A latch with a count of one. Each /homepage request waits on it until install(true) or
         * the test counts it down. If it stays closed, the wait gives up after ten seconds and the
         * request proceeds anyway.
         */
        final CountDownLatch homeOpen = new CountDownLatch(1);
        /**
         * Number of answered requests per encoded path. A ConcurrentHashMap, so the test thread
         * can poll it through AppTestSupport.await while calls complete.
         */
        final Map<String, Integer> answered = new ConcurrentHashMap<>();
        /**
         * How many upcoming /homepage requests throw before they reach the server; each failure
         * uses one up. Example: set to 1, the first load fails and the retry goes through.
         */
        volatile int homeFailures;

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Only the encoded path is matched, so a query string on the request doesn't change
            // which branch runs.
            String path = chain.request().httpUrl().encodedPath();
            if (path.equals("/homepage")) {
                // The failure check comes before the latch wait, so a failing request returns its
                // error at once, even while the latch is still closed.
                if (homeFailures > 0) {
                    homeFailures--;
                    throw new IOException("network down");
                }
                try {
                    homeOpen.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // Requests to every other path reach this line without waiting.
            Response response = chain.proceed(chain.request());
            // Counted only after proceed returns, so a key appears once the server has answered.
            // merge stores 1 for a path's first answer and adds 1 for each later one.
            answered.merge(path, 1, Integer::sum);
            return response;
        }

        /**
         * With homeOpen false, every /homepage call hangs until the test counts the latch down.
         * With true, only homeFailures can hold a call back.
         */
        static Net install(boolean homeOpen) throws Exception {
            Net net = new Net();
            AppTestSupport.client().interceptors().add(net);
            if (homeOpen) {
                net.homeOpen.countDown();
            }
            return net;
        }
    }

    /** The launcher's route for the logged-in user, followed as Android would. */
    private static MainActivity startMain(Intent launch) {
        // setup() brings the launcher to resumed. Idling 1500 ms gives it time to start its next
        // screen before that intent is read.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        AppTestSupport.idle(1500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The started intent is built into a real MainActivity, so extras given at launch, such as
        // the url in courseAndWebLinksRouted, reach it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Draws the screen once, as a frame does. */
    private static void draw(Activity a) {
        // Renders the decor view into a bitmap of its own size so draw-time work runs as it would
        // on a device. The view must already be laid out, since createBitmap rejects a zero width
        // or height.
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static CustomerBannerView banner(Activity main) {
        // The banner view is the first child of the banner layout container.
        return (CustomerBannerView) ((ViewGroup) main.findViewById(R.id.fragment_main_banner_layout)).getChildAt(0);
    }

    private static Intent next(Activity activity) {
        // Idles 100 ms first so posted clicks and callbacks have run; returns null when nothing
        // was started.
        AppTestSupport.idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> screen, Intent intent) {
        // Compares class names, so any screen class can be checked against the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeFeedShownFromCacheThenFreshAndCached() throws Exception {
        // Seeds a cached home page with one banner titled old and three headlines. Whatever shows
        // before the network answers can therefore only come from this cache.
        AppContext app = AppTestSupport.startLoggedIn();
        app.userSetting.setHomePage(JSON.parseObject("{banner_list:[{title:'old',pic_url:'',url:''}],"
                + "head_news:{list:[{title:'旧一'},{title:'旧二'},{title:'旧三'}]},category:[],teacher_block:[]}",
                HomePageResult.class));
        // the server has one headline left
        BackendServer.state().news.get(60002L).put("headline", false);
        // /homepage is held, so the screen's first render must use the cache.
        Net net = Net.install(false);
        MainActivity main = startMain(new Intent());
        CustomerBannerView banner = banner(main);
        // Only the cached banner can exist yet, because the request is still blocked.
        assertEquals("old", ((BannerItem) banner.getImageList().get(0)).title);
        draw(main);

        // Releasing the latch lets the held request through. The fresh feed has three banners, and
        // it replaces both the banner list and the copy kept in userSetting.
        net.homeOpen.countDown();
        AppTestSupport.await(() -> banner.getImageList().size() == 3);
        assertEquals(3, app.userSetting.getHomePage().banner_list.size());
        // the cached headlines stop scrolling: the fresh one stands alone
        BackendServer.state().news.get(60002L).put("headline", true);
        draw(main);
        // With one headline, only the first container shows; the second is INVISIBLE, not GONE, so
        // it still takes up its space.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_person_homepage_container1).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_person_homepage_container2).getVisibility());
        assertEquals("2017考研大纲发布，政治新增考点解读",
                ((TextView) main.findViewById(R.id.fragment_person_homepage_container_txt1)).getText().toString());
        // the banner's images come from the backend stand-in
        ViewPager pager = banner.getBanner();
        // Waits until the first page's NetworkImageView holds a BitmapDrawable, which means its
        // picture was fetched and decoded.
        AppTestSupport.await(() -> pager.getChildCount() > 0
                && ((NetworkImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // a tap on a banner page opens its link
        View page = pager.getChildAt(0);
        page.performClick();
        Intent opened = next(main);
        assertEquals(((BannerItem) page.getTag(R.id.banner_view_tag_data)).url,
                "graduate://course/video?id=" + opened.getLongExtra("id", 0));
        assertOpened(VideoCourseDetailActivity.class, opened);
    }

    @Test
    public void homeFailureShowsEmptyViewAndRetryLoads() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        // With no cached home page, the failed load leaves nothing to fall back on, so the empty
        // view is what appears.
        app.userSetting.setHomePage(null);
        Net net = Net.install(true);
        // Only the first /homepage call throws. The latch is already open, so the retry is
        // answered at once.
        net.homeFailures = 1;
        MainActivity main = startMain(new Intent());
        EmptyView empty = (EmptyView) main.findViewById(R.id.layout_empty_view);
        TextView retry = (TextView) empty.findViewById(R.id.view_empty_button);
        AppTestSupport.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("重新加载", retry.getText().toString());

        retry.performClick();
        // Once the retry succeeds, the empty view is GONE and the banner holds the feed's three
        // items.
        AppTestSupport.await(() -> empty.getVisibility() == View.GONE);
        assertEquals(3, banner(main).getImageList().size());
    }

    @Test
    public void updatePromptWithDontRemind() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        MainActivity main = startMain(new Intent());
        // The prompt is raised after the screen starts, once the version info arrives, so the test
        // polls for a dialog instead of checking right away.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((CheckBox) prompt.findViewById(R.id.dialog_alert_no_tip)).setChecked(true);
        prompt.findViewById(R.id.dialog_alert_confirm).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("1.1.0", app.commonSetting.getUpdate());
        // Confirming also starts a view intent on the download address.
        assertEquals("http://app.example/download/app", next(main).getDataString());

        // the next start stays quiet about the same version
        Net net = Net.install(true);
        startMain(new Intent());
        // Waits for the sync answer, then sleeps and idles so any prompt that answer would raise
        // has time to show.
        AppTestSupport.await(() -> net.answered.containsKey("/config/sync"));
        Thread.sleep(300);
        AppTestSupport.idle(100);
        // The latest dialog is still the first one, so no second prompt appeared for the version
        // already saved.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionCompareIsNumericPerPart() {
        // compareStr is true only when the first version is strictly newer. Parts compare as
        // numbers: 10 beats 9 even though "10" sorts before "9" as text. An extra trailing part
        // makes a version newer. Equal versions and a null second argument both give false.
        MainFragment fragment = new MainFragment();
        assertTrue(fragment.compareStr("1.1.0", "1.0.0"));
        assertTrue(fragment.compareStr("1.0.10", "1.0.9"));
        assertTrue(fragment.compareStr("1.0.0.1", "1.0.0"));
        assertFalse(fragment.compareStr("1.0.0", "1.0.0"));
        assertFalse(fragment.compareStr("0.9.9", "1.0.0"));
        assertFalse(fragment.compareStr("1.1.0", null));
    }

    @Test
    public void myCoursesListedAndATapOpensTheCourse() throws Exception {
        // Resets to the seed data before the owned courses are added below.
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
        // bought by test code alone: the stand-in's seed owns nothing
        BackendServer.state().users.get(10001L).owned.put(30002L, Long.MAX_VALUE);
        BackendServer.state().users.get(10001L).owned.put(40002L, Long.MAX_VALUE);
        MainActivity main = startMain(new Intent());
        // layout_tab2 switches the pager to the course tab, which holds a live and a video course
        // fragment.
        main.findViewById(R.id.layout_tab2).performClick();
        ListView live = courseList(main, LiveCourseFragment.class);
        ListView video = courseList(main, VideoCourseFragment.class);
        // Each list shows exactly one row: the course of its kind granted above.
        AppTestSupport.await(() -> rows(live) == 1 && rows(video) == 1);

        // getView with a null convertView builds a fresh row from the adapter, so its text can be
        // read without the row being on screen.
        View row = video.getAdapter().getView(0, null, video);
        assertEquals("英语阅读突破", ((TextView) row.findViewById(R.id.item_my_course_name)).getText().toString());
        video.performItemClick(row, 0, 0);
        Intent opened = next(main);
        assertOpened(VideoCourseDetailActivity.class, opened);
        // The intent carries the course id as a long extra; 30002 is the video course owned above.
        assertEquals(30002L, opened.getLongExtra("id", 0));
    }

    @Test
    public void noCoursesShowsTheEmptyText() throws Exception {
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
        MainActivity main = startMain(new Intent());
        main.findViewById(R.id.layout_tab2).performClick();
        ListView live = courseList(main, LiveCourseFragment.class);
        // The ListView's parent is the PagingListView, whose child at index 1 is the text shown
        // when a list is empty.
        PagingListView paging = (PagingListView) live.getParent();
        AppTestSupport.await(() -> paging.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.my_course_live_empty), ((TextView) paging.getChildAt(1)).getText().toString());
        // Resets again on the way out, so the state left behind matches the seed.
        BackendServer.reset();
    }

    private static ListView courseList(MainActivity main, Class<? extends Fragment> kind) throws Exception {
        // The fragments exist only once the tab's pager has attached them, so this waits until the
        // fragment is present and has a view.
        AppTestSupport.await(() -> find(main, kind) != null && find(main, kind).getView() != null);
        return ((PagingListView) find(main, kind).getView().findViewById(R.id.fragment_my_course_listview)).getListView();
    }

    private static Fragment find(MainActivity main, Class<? extends Fragment> kind) {
        // Returns the first fragment of the given class among the manager's fragments, or null if
        // there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer count is taken away because the adapter's count includes the paging footer. A
        // list with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    private static View menuItem(Activity activity, int index) {
        // Menu items by position: in these tests, index 0 opens the scanner and index 1 opens
        // messages.
        return ((ViewGroup) activity.findViewById(R.id.nav_bar_menu_layout)).getChildAt(index);
    }

    @Test
    public void messagesBadgeAndListReadingDropsTheBadge() throws Exception {
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
        MainActivity main = startMain(new Intent());
        // The seed data gives two unread messages, so the badge must read 2 and be visible.
        AppTestSupport.await(() -> "2".equals(badge(main).getText().toString()) && badge(main).getVisibility() == View.VISIBLE);
        assertEquals("消息", ((TextView) menuItem(main, 1).findViewById(R.id.nav_bar_menu_item_title)).getText().toString());

        menuItem(main, 1).performClick();
        Intent intent = next(main);
        assertOpened(MessageActivity.class, intent);
        // Builds the message screen from the intent the menu started, just as startMain does for
        // the main screen.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list = ((PagingListView) messages.findViewById(R.id.activity_message_listview)).getListView();
        AppTestSupport.await(() -> rows(list) == 2);
        // Loading the message list marks the messages read: the badge on the main screen goes, and
        // the newest id is saved as the last one read.
        AppTestSupport.await(() -> badge(main).getVisibility() == View.GONE);
        assertEquals("2", AppContext.getInstance().userSetting.getLastMessageId());
    }

    private static TextView badge(Activity main) {
        View item = menuItem(main, 1);
        // While the menu item doesn't exist yet, a new detached TextView is returned, so the await
        // condition reads false instead of throwing.
        return item == null ? new TextView(main) : (TextView) item.findViewById(R.id.nav_bar_menu_item_badge);
    }

    @Test
    public void qrCodeResultIsOpened() throws Exception {
        AppTestSupport.startLoggedIn();
        MainActivity main = startMain(new Intent());
        menuItem(main, 0).performClick();
        Intent intent = next(main);
        assertOpened(CaptureActivity.class, intent);
        // The scan text is supplied through QrCodeScanner.EXTRA_TEXT on the intent. A course link
        // with number 30001 must open the video detail with id 30001.
        intent.putExtra(QrCodeScanner.EXTRA_TEXT, "https://m.service.example/course?number=30001");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // CaptureActivity finishes once it has handled the result, so waiting for that also waits
        // for the routing.
        AppTestSupport.await(capture::isFinishing);
        Intent opened = next(capture);
        assertOpened(VideoCourseDetailActivity.class, opened);
        assertEquals(30001L, opened.getLongExtra("id", 0));
    }

    @Test
    public void unreadableQrCodeOpensNothing() throws Exception {
        AppTestSupport.startLoggedIn();
        // Plain text that is no link the app routes; the expected outcome is a toast and no
        // started screen.
        Intent intent = new Intent().putExtra(QrCodeScanner.EXTRA_TEXT, "hello");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        AppTestSupport.await(capture::isFinishing);
        assertNull(next(capture));
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseAndWebLinksRouted() throws Exception {
        AppTestSupport.startLoggedIn();
        // A url extra on the main screen's launch intent is routed once the screen starts.
        MainActivity main = startMain(new Intent().putExtra("url", "graduate://course/live?id=40001"));
        Intent opened = next(main);
        assertOpened(LiveCourseDetailActivity.class, opened);
        assertEquals(40001L, opened.getLongExtra("id", 0));

        // An https link opens WebViewActivity, and its WebView must load exactly the same url.
        ActionUtil.sendToTarget(main, "https://m.service.example/news/60001");
        opened = next(main);
        assertOpened(WebViewActivity.class, opened);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals("https://m.service.example/news/60001",
                shadowOf((WebView) web.findViewById(R.id.activity_web_view_webview)).getLastLoadedUrl());

        // The teacher link's number is passed on as a string extra, unlike course ids, which are
        // longs.
        ActionUtil.sendToTarget(main, "graduate://teacher?number=20001");
        opened = next(main);
        assertOpened(TeacherInfoActivity.class, opened);
        assertEquals("20001", opened.getStringExtra("number"));

        // Null, empty and a course link without an id each start nothing. One next() call after
        // all three proves none of them started a screen.
        ActionUtil.sendToTarget(main, null);
        ActionUtil.sendToTarget(main, "");
        ActionUtil.sendToTarget(main, "graduate://course/video");
        assertNull(next(main));
    }

    @Test
    public void myTabHeaderAndEveryRowOpensItsScreen() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        MainActivity main = startMain(new Intent());
        // layout_tab3 switches to the My tab, which shows the logged-in seed user's nickname and
        // mobile.
        main.findViewById(R.id.layout_tab3).performClick();
        assertEquals("考研小白", ((TextView) main.findViewById(R.id.fragment_my_nickname)).getText().toString());
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.fragment_my_mobile)).getText().toString());

        // The two arrays are paired by index: each row must open the screen at the same position,
        // so they have to stay in step.
        int[] rows = {R.id.fragment_my_info_layout, R.id.fragment_my_exam_info_layout, R.id.fragment_my_order_layout,
                R.id.fragment_my_concern_layout, R.id.fragment_my_collect_layout, R.id.fragment_my_offline_cache,
                R.id.fragment_my_exchange_layout, R.id.fragment_my_setting_layout};
        Class<?>[] screens = {PersonalInfoActivity.class, ExamInfoActivity.class, OrderListActivity.class,
                FollowListActivity.class, CollectionActivity.class, OfflineCourseActivity.class,
                ExchangeCodeActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertOpened(screens[i], next(main));
        }

        // Only the account object is changed. The broadcast with this action is what makes the My
        // tab read the nickname again, as the check after idling shows.
        app.userAccount.nickname = "新昵称";
        AppContext.getBroadcast().sendBroadcast("ACTION_USER_UPDATE_INFO", 1048580);
        AppTestSupport.idle(100);
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.fragment_my_nickname)).getText().toString());
    }
}
