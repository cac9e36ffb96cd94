package com.valravia.student.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.http.AbstractHttpApi;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.graduate.R;
import com.valravia.student.model.HomePageResult;
import com.valravia.student.ui.activities.LauncherActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.viewsupport.CustomerBannerView;
import com.valravia.student.ui.viewsupport.EmptyView;
import com.valravia.student.ui.viewsupport.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after logging in: home tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Holds or breaks the app's home page requests, as a slow or broken network would. */
    static final class HomeGate implements Interceptor {
        final CountDownLatch open = new CountDownLatch(1);
        volatile int failures;

        @Override
        public Response intercept(Chain chain) throws IOException {
            if (chain.request().httpUrl().encodedPath().equals("/homepage")) {
                if (failures > 0) {
                    failures--;
                    throw new IOException("network down");
                }
                try {
                    open.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }

        static HomeGate install() throws Exception {
            Field field = AbstractHttpApi.class.getDeclaredField("client");
            field.setAccessible(true);
            HomeGate gate = new HomeGate();
            ((OkHttpClient) field.get(ServiceApi.getInstance())).interceptors().add(gate);
            return gate;
        }
    }

    /** The launcher's route for the logged-in user, started as Android would. */
    static MainActivity startMain(Intent launch) {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        AppTestSupport.idle(1500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static CustomerBannerView banner(Activity main) {
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.fragment_main_banner_layout);
        return (CustomerBannerView) layout.getChildAt(0);
    }

    @Test
    public void homeFeedShownFromCacheThenFreshAndCached() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        app.userSetting.setHomePage(JSON.parseObject("{banner_list:[{title:'old',pic_url:'',url:''}],"
                + "head_news:{list:[]},category:[],teacher_block:[]}", HomePageResult.class));
        HomeGate gate = HomeGate.install();
        MainActivity main = startMain(new Intent());
        CustomerBannerView banner = banner(main);
        assertEquals(1, banner.getImageList().size());

        gate.open.countDown();
        AppTestSupport.await(() -> banner.getImageList().size() == 3);
        assertEquals(3, app.userSetting.getHomePage().banner_list.size());
        ViewPager pager = banner.getBanner();
        AppTestSupport.await(() -> pager.getChildCount() > 0
                && ((NetworkImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void homeFailureShowsEmptyViewAndRetryLoads() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        app.userSetting.setHomePage(null);
        HomeGate gate = HomeGate.install();
        gate.failures = 1;
        gate.open.countDown();
        MainActivity main = startMain(new Intent());
        EmptyView empty = (EmptyView) main.findViewById(R.id.layout_empty_view);
        TextView button = (TextView) empty.findViewById(R.id.view_empty_button);
        AppTestSupport.await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("重新加载", button.getText().toString());

        button.performClick();
        AppTestSupport.await(() -> empty.getVisibility() == View.GONE);
        assertEquals(3, banner(main).getImageList().size());
    }

    @Test
    public void updatePrompt() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        startMain(new Intent());
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
