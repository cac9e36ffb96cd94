package com.valravia.student.detail;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.valravia.player.sdk.VideoPlayer;
import com.valravia.player.sdk.entity.PlayItemBuilder;
import com.valravia.player.sdk.manager.MediaResource;
import com.valravia.player.sdk.player.BasePlayer;
import com.valravia.player.widget.PlayerView;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.student.AppTestSupport;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.detail.LivePlaybackActivity;
import com.valravia.student.ui.activities.detail.VideoCourseDetailActivity;
import com.valravia.student.ui.activities.detail.VideoSectionAdapter;
import com.valravia.student.ui.activities.my.PayOrderActivity;
import com.valravia.stub.BackendServer;
import com.valravia.stub.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okio.Buffer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course detail screens opened by their links after logging in, and the video player in them. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {
    /**
     * Links to two video courses: in 30001 the first two sections play freely and the third is
     * charged, while in 30003 the second catalog entry already shows the buy layout.
     */
    static final String FREE = "graduate://course/video?id=30001", PAID = "graduate://course/video?id=30003";

    /**
     * Every controller built by startNext, kept so close() can tear it down after the test.
     */
    static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Server state is reset before logging in, so the logon happens against fresh data.
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
    }

    /** Closes the screens, so that they no longer take the broadcasts of the next test. */
    @After
    public void close() {
        // Only screens still alive are paused, stopped and destroyed; some tests destroy their own
        // controller first.
        for (ActivityController<? extends Activity> c : SCREENS) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        SCREENS.clear();
    }

    /** Opens a link as the home and course tabs do and starts the screen it names. */
    static Activity open(String link) throws Exception {
        return controller(link).get();
    }

    /**
     * A plain, fully set-up Activity acts as host, so the screen the link names is started from it
     * and can be read back as its next started intent.
     */
    static ActivityController<? extends Activity> controller(String link) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUtil.sendToTarget(host, link);
        return follow(host);
    }

    /**
     * Waits until the started screen is usable: a detail screen once its course title is filled
     * in, while pay and live playback screens count as ready at once.
     */
    static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        ActivityController<? extends Activity> c = startNext(from);
        AppTestSupport.await(() -> text(c.get(), R.id.fragment_course_describe_title).length() > 0
                || c.get() instanceof PayOrderActivity || c.get() instanceof LivePlaybackActivity);
        return c;
    }

    /** Starts the screen that was asked for, without waiting for its content. */
    static ActivityController<? extends Activity> startNext(Activity from) throws Exception {
        // Builds exactly the activity class named in the requested intent, passing that intent,
        // and sets it up.
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        SCREENS.add(c);
        return c;
    }

    /**
     * Returns an empty string when the view is not on this screen, so a wait on a title also works
     * on screens that have none.
     */
    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /**
     * Detail and live playback screens hold the player view under different ids; any activity that
     * is not a video course detail is looked up with the live playback id.
     */
    static VideoPlayer player(Activity a) {
        return ((PlayerView) a.findViewById(a instanceof VideoCourseDetailActivity
                ? R.id.activity_course_detail_player_view : R.id.activity_live_playback_player)).getVideoPlayer();
    }

    /** Waits until the section plays, then lets it run for the given time. */
    static void playing(VideoPlayer vp, String title, long millis) throws Exception {
        // The wait ends only when the player is in its video state on the section with this title,
        // so it also covers moving on from an earlier section.
        AppTestSupport.await(() -> vp.isVideoState() && title.equals(vp.getCurrentItem().getTitle()));
        AppTestSupport.idle(millis);
    }

    /**
     * Opens the catalog tab first so the list is showing, then clicks the row; the position also
     * serves as the item id.
     */
    static void tapSection(Activity a, int position) {
        a.findViewById(R.id.layout_course_detail_tab_catalog_layout).performClick();
        ((ListView) a.findViewById(R.id.fragment_course_catalog_list)).performItemClick(null, position, position);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void freeSectionPlaysToItsEndAndOnToTheNext() throws Exception {
        Activity a = open(FREE);
        VideoPlayer vp = player(a);
        a.findViewById(R.id.activity_video_course_detail_play).performClick();
        playing(vp, "第一讲 马原导论", 1000);
        assertEquals(600_000, vp.getDuration());
        assertTrue(vp.getCurrentPosition() > 0);

        // Idling the first section's full 600000 ms lets it end; playback goes on to the second
        // section with no buy prompt, and the catalog marks row 1 as current.
        AppTestSupport.idle(600_000);
        playing(vp, "第二讲 唯物论", 0);
        assertFalse(visible(a, R.id.activity_course_detail_buy_layout));
        assertEquals(1, ((VideoSectionAdapter) ((ListView) a.findViewById(R.id.fragment_course_catalog_list))
                .getAdapter()).getCurrentPosition());

        // the third section is charged and the course not added
        AppTestSupport.idle(720_000);
        AppTestSupport.await(() -> visible(a, R.id.activity_course_detail_buy_layout));
        assertFalse(vp.isPlaybackState());
    }

    @Test
    public void chargedSectionStopsOnBuyLayoutAndBuyStaysUnpaid() throws Exception {
        Activity a = open(PAID);
        tapSection(a, 1);
        assertTrue(visible(a, R.id.activity_course_detail_buy_layout));
        // Idles for a while to show that the player still has not started the charged section
        // behind the buy layout.
        AppTestSupport.idle(3000);
        assertFalse(player(a).isPlaybackState());

        a.findViewById(R.id.activity_course_detail_buy_btn).performClick();
        // The buy button opens the pay screen. The add-course button must then start a screen with
        // the same extras, compared through their string form.
        Activity pay = follow(a).get();
        a.findViewById(R.id.activity_video_course_detail_add_course).performClick();
        assertEquals(pay.getIntent().getExtras().toString(), shadowOf(a).getNextStartedActivity().getExtras().toString());
        // The purchase id from the pay intent must appear in the order number shown and match a
        // server order for course 30003.
        String purchaseId = pay.getIntent().getStringExtra("purchase_id");
        assertTrue(text(pay, R.id.activity_pay_order_number).contains(purchaseId));
        BackendState.Order order = BackendServer.state().orders.stream()
                .filter(o -> o.purchaseId.equals(purchaseId)).findFirst().get();
        assertEquals(30003, order.course);

        // the pay SDK's answer (no WeChat here) reaches this course's screen
        pay.findViewById(R.id.activity_pay_order_weixin).performClick();
        // The WeChat button starts a screen for a result. Answering it with RESULT_CANCELED must
        // give a failure toast, keep the detail screen's buy layout, and leave the order in
        // wait_for_pay.
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(pay).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle(100);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(a, R.id.activity_course_detail_buy_layout));
        assertEquals("wait_for_pay", order.status);
    }

    @Test
    public void collectAndUncollect() throws Exception {
        Activity a = open(FREE);
        // Server-side record of user 10001, whose favourites are checked after each tap.
        BackendState.User user = BackendServer.state().users.get(10001L);
        View collect = a.findViewById(R.id.layout_detail_title_collect);
        // The course starts out collected, so the first tap removes it and the second adds it
        // back; each is awaited both on the server's favourites and on the toast.
        assertEquals("收藏", ((TextView) collect).getText().toString());
        collect.performClick();
        AppTestSupport.await(() -> !user.favourites.contains("video:30001") && "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        collect.performClick();
        AppTestSupport.await(() -> user.favourites.contains("video:30001") && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After collecting again, the buy prompt's collect image also shows the done drawable.
        assertEquals(R.drawable.ic_banner_fav_done, shadowOf(((android.widget.ImageView) a.findViewById(
                R.id.activity_course_detail_buy_back_collect)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareCustomisesEachPlatformAndCopiesTheLink() throws Exception {
        Activity a = open(FREE);
        // Sharing copies the course's mobile link to the clipboard and confirms with a toast; the
        // content set for each platform is read back from the OnekeyShare log tag.
        a.findViewById(R.id.layout_detail_title_share).performClick();
        String url = "https://m.service.example/course?number=30001";
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
            log.append(item.msg).append('\n');
        }
        // Weibo gets the title, and the title plus link as text; QZone gets the description as
        // text and the link as both url and titleUrl.
        assertTrue(log.toString(), log.toString().contains("SinaWeibo title=政治基础精讲 text=政治基础精讲 " + url));
        assertTrue(log.toString(), log.toString().contains("QZone title=政治基础精讲 text=马原、毛中特、史纲、思修基础知识一次讲透 url="
                + url + " titleUrl=" + url));
    }

    @Test
    public void freeCourseAddedThenItsChargedSectionPlays() throws Exception {
        Activity a = open(FREE);
        // Section 2 is charged, so tapping it in this course brings up the buy layout.
        tapSection(a, 2);
        assertTrue(visible(a, R.id.activity_course_detail_buy_layout));
        // the prompt's words pass a tap on to its collect and share buttons, once the first visit's guide is gone
        a.onBackPressed();
        // Uncollecting through the word shows that a tap on the label reached the collect button.
        tapWord(a, R.id.activity_course_detail_buy_back_collect, "收藏");
        AppTestSupport.await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        tapWord(a, R.id.activity_course_detail_buy_back_share, "分享");
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // Adding the free course is awaited on the button label and checked in the server's owned
        // map; after that the same charged section plays without the buy layout.
        a.findViewById(R.id.activity_video_course_detail_add_course).performClick();
        AppTestSupport.await(() -> "已加入".equals(text(a, R.id.activity_video_course_detail_add_course)));
        assertTrue(BackendServer.state().users.get(10001L).owned.containsKey(30001L));

        tapSection(a, 2);
        playing(player(a), "第三讲 辩证法", 0);
        assertFalse(visible(a, R.id.activity_course_detail_buy_layout));
    }

    @Test
    public void liveCourseShowsItsClassesAndPlaysAReplay() throws Exception {
        BackendServer.state().users.get(10001L).owned.put(40002L, Long.MAX_VALUE); // bought by test code
        // Captures the model from the live detail broadcast; the receiver is registered before the
        // screen opens so the first load is not missed.
        Serializable[] detail = new Serializable[1];
        DataBroadcast broadcast = IAppContext.getBroadcast();
        broadcast.registerReceiver(broadcast.getReceiver((action, code, bundle) -> detail[0] = bundle.getSerializable("model")),
                new IntentFilter("ACTION_LIVE_COURSE_DETAIL"));
        Activity a = open("graduate://course/live?id=40002");
        assertEquals("英语写作直播课", text(a, R.id.fragment_course_describe_title));
        // the loaded detail can go on as a serializable extra
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail[0]);
        ListView list = (ListView) a.findViewById(R.id.fragment_course_catalog_list);
        // Waits for both classes. Row 1 has not started and only shows a toast, while row 0 opens
        // a replay whose media lasts 5400000 ms.
        AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tapSection(a, 1);
        assertEquals("未开始", ShadowToast.getTextOfLatestToast());

        tapSection(a, 0);
        Activity replay = follow(a).get();
        playing(player(replay), "小作文书信写作", 0);
        assertEquals(5_400_000, player(replay).getDuration());
    }

    @Test
    public void packageCourseListsItsCoursesAndOpensThem() throws Exception {
        // The package shows its three courses as child views; tapping the second opens that
        // course's own detail screen.
        Activity a = open("graduate://course/group?id=50001");
        ViewGroup courses = (ViewGroup) a.findViewById(R.id.fragment_course_describe_group_course);
        AppTestSupport.await(() -> courses.getChildCount() == 3);
        assertEquals("考研全程套餐", text(a, R.id.fragment_course_describe_title));
        courses.getChildAt(1).performClick();
        assertEquals("数学高分冲刺", text(follow(a).get(), R.id.fragment_course_describe_title));
    }

    /** A detail the server does not give shows the empty view; its retry asks again. */
    @Test
    public void liveAndPackageDetailFailureShowsEmptyViewAndRetryLoadsIt() throws Exception {
        // Holds the course numbers already failed, so only the first detail request of each course
        // is spoiled.
        Set<String> failed = new HashSet<>();
        AppTestSupport.client().interceptors().add(chain -> {
            Response response = chain.proceed(chain.request());
            String number = chain.request().httpUrl().queryParameter("number");
            // Set.add returns false for a number already seen, so the retry passes through. The
            // real response is always fetched first, and its body is swapped only once per course.
            if (chain.request().httpUrl().encodedPath().endsWith("detail") && failed.add(number)) {
                return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"code\":404,\"message\":\"课程不存在\"}")).build();
            }
            return response;
        });
        for (String[] course : new String[][]{{"live?id=40002", "英语写作直播课"}, {"group?id=50001", "考研全程套餐"}}) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ActionUtil.sendToTarget(host, "graduate://course/" + course[0]);
            // Uses startNext rather than follow, because follow waits for a title that a failed
            // load never shows.
            Activity a = startNext(host).get();
            AppTestSupport.await(() -> a.findViewById(R.id.view_empty_layout).isShown());
            a.findViewById(R.id.view_empty_button).performClick();
            AppTestSupport.await(() -> course[1].equals(text(a, R.id.fragment_course_describe_title)));
            assertFalse(a.findViewById(R.id.view_empty_layout).isShown());
        }
    }

    /** Leaving a section mid-play stores the time watched (its totals) for the report host. */
    @Test
    public void leavingMidPlayReportsTheTimeWatched() throws Exception {
        // Built through controller so the test can destroy the screen itself mid-play; close()
        // then skips it.
        ActivityController<? extends Activity> c = controller(FREE);
        c.get().findViewById(R.id.activity_video_course_detail_play).performClick();
        playing(player(c.get()), "第一讲 马原导论", 30_000);
        // Destroying the screen mid-play must produce both play-time events, which event() looks
        // for in the local statistics table and in the reports the server received.
        c.pause().stop().destroy();
        AppTestSupport.await(() -> event("VideoPlayer_VideoPlayTime") != null && event("VideoPlayer_UserPlayTime") != null);
        // the player's clock runs on virtual time, these totals on the wall clock of the test
        assertTrue(event("VideoPlayer_VideoPlayTime").getIntValue("play_time") < 60);
        assertTrue(event("VideoPlayer_UserPlayTime").getIntValue("user_time") < 60);
    }

    /** A media played to its end and started again on the same decoder reports its end again. */
    @Test
    public void mediaPlayedAgainReportsItsEndAgain() throws Exception {
        // Counts completions in an array the anonymous player can change; the two-second media is
        // started, awaited to its end, started again and must end a second time.
        int[] ends = {0};
        BasePlayer session = new BasePlayer("https://api.service.example/media/replay.mp4?duration=2", 0) {
            @Override
            public void onWillPlay() {
                start();
            }

            @Override
            public void onComplete() {
                ends[0]++;
            }
        };
        session.start();
        AppTestSupport.await(() -> ends[0] == 1);
        session.start();
        AppTestSupport.await(() -> ends[0] == 2);
        session.release();
    }

    /** The params of the first statistics event of this id, stored or already sent. */
    static JSONObject event(String id) {
        // Gathers the stored messages from hubble_message first, then the events inside every
        // report the server got. It returns the params of the first event whose event_id matches,
        // or null when none does.
        List<String> events = new ArrayList<>();
        Cursor cursor = HubbleStatisticsSDK.getDb().execQuery("SELECT content FROM hubble_message");
        while (cursor != null && cursor.moveToNext()) {
            events.add(cursor.getString(0));
        }
        // Holds the state object's monitor while walking its reports list.
        synchronized (BackendServer.state()) {
            for (JSONObject report : BackendServer.state().reports) {
                for (Object e : JSON.parseObject(report.getJSONObject("params").getString("")).getJSONArray("events")) {
                    events.add(e.toString());
                }
            }
        }
        for (String e : events) {
            JSONObject params = JSON.parseObject(e).getJSONObject("params");
            if (id.equals(params.getString("event_id"))) {
                return params;
            }
        }
        return null;
    }

    /** Taps the middle of the word shown over a button, as a finger would. */
    private static void tapWord(Activity a, int button, String word) {
        // Idles first so layout has run and the label's position and size are valid.
        AppTestSupport.idle(100);
        // The word is taken to be the second child of the button's parent.
        TextView label = (TextView) ((ViewGroup) a.findViewById(button).getParent()).getChildAt(1);
        assertTrue(label.isShown());
        assertEquals(word, label.getText().toString());
        // Finds the label's centre in window coordinates: a label at (100, 40) sized 80 by 30 is
        // tapped at (140, 55). A down event is sent there, then an up event 50 ms later.
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f;
        float y = at[1] + label.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle(100);
    }

    @Test
    public void historyResumesTheSectionAndAFinishedOneGoesOnToTheNext() throws Exception {
        ActivityController<? extends Activity> c = controller(FREE);
        VideoPlayer vp = player(c.get());
        c.get().findViewById(R.id.activity_video_course_detail_play).performClick();
        // Playing the first section's full 600000 ms moves on to the second, which plays only two
        // more seconds before the screen is destroyed.
        playing(vp, "第一讲 马原导论", 600_000);
        playing(vp, "第二讲 唯物论", 2000);
        c.pause().stop().destroy();

        // the first section was finished; two seconds of the second are too few to keep
        c = controller(FREE);
        Activity a = c.get();
        vp = player(a);
        // On reopening, the player is already on the second section, not the finished first one.
        assertEquals("第二讲 唯物论", vp.getCurrentItem().getTitle());
        playing(vp, "第二讲 唯物论", 0);
        assertTrue(vp.getCurrentPosition() < 2000);
        // Playing 100000 ms more hides the cover and shows the catalog; the reopened screen must
        // then resume at 100000 ms or later.
        AppTestSupport.idle(100_000);
        assertFalse(visible(a, R.id.activity_video_course_detail_cover_layout));
        assertTrue(visible(a, R.id.activity_course_detail_catalog_fragment_layout));
        c.pause().stop().destroy();

        VideoPlayer resumed = player(open(FREE));
        playing(resumed, "第二讲 唯物论", 0);
        assertTrue(resumed.getCurrentPosition() >= 100_000);
    }

    @Test
    public void definitionSwitchGoesOnFromTheSamePlace() throws Exception {
        Activity a = open(FREE);
        VideoPlayer vp = player(a);
        a.findViewById(R.id.activity_video_course_detail_play).performClick();
        playing(vp, "第一讲 马原导论", 30_000);
        // Remembers the position, so that after the second of the three definitions is picked,
        // playback must continue no earlier, at HIGH's hardware value and with the matching label.
        int position = vp.getCurrentPosition();
        a.findViewById(R.id.btn_definition).performClick();
        ListView definitions = (ListView) a.findViewById(R.id.layout_playersdk_controller_definitions);
        assertEquals(3, definitions.getAdapter().getCount());
        definitions.performItemClick(null, 1, 1);
        AppTestSupport.await(vp::isVideoState);
        assertEquals(MediaResource.Quality.HIGH.getValueForHardware(), vp.getCurrentDefinition());
        assertTrue(vp.getCurrentPosition() >= position);
        assertEquals("高清", text(a, R.id.btn_definition));
    }

    @Test
    public void playInfoCutOffMidwayAnswersThePlayerAndRetryPlays() throws Exception {
        // Only the first play-info answer is cut: cuts starts at 1, and the post-decrement lets
        // the condition pass just once.
        int[] cuts = {1};
        AppTestSupport.client().interceptors().add(chain -> {
            Response response = chain.proceed(chain.request());
            if (chain.request().httpUrl().encodedPath().endsWith("/get-play-info") && cuts[0]-- > 0) {
                // the connection drops after the first bytes of the answer
                Buffer part = new Buffer().writeUtf8(response.body().string().substring(0, 10));
                return response.newBuilder().body(ResponseBody.create(null, 10_000, part)).build();
            }
            return response;
        });
        Activity a = open(FREE);
        a.findViewById(R.id.activity_video_course_detail_play).performClick();
        // The player shows its hint with the play-info message; the hint button asks again, and
        // since the second answer is whole, the first section plays.
        AppTestSupport.await(() -> visible(a, R.id.playersdk_player_hintview));
        assertEquals("未获取到视频播放信息", text(a, R.id.layout_playersdk_player_hint_text));
        a.findViewById(R.id.layout_playersdk_player_hint_btn).performClick();
        playing(player(a), "第一讲 马原导论", 0);
    }
}
