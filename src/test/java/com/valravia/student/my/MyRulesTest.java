/*
 * Drives the My tab's order and exchange-code screens against BackendServer and checks four rules.
 * A cancel is refused when the server no longer has the order waiting. A failed WeChat payment
 * leaves the order unpaid. Each course code redeems once. Both lists stop loading after their last
 * page. Where a case needs it, a test changes BackendServer.state() directly, then asserts both
 * the screen and the server's record. Navigation, row lookup and scrolling come from MyJobsTest's
 * static helpers, and assertPagesEnd with scrollToEnd adds the paging check shared by both lists.
 */
package com.valravia.student.my;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valravia.student.AppTestSupport;
import com.valravia.student.graduate.R;
import com.valravia.stub.BackendServer;
import com.valravia.stub.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valravia.student.my.MyJobsTest.*;
import static org.junit.Assert.assertEquals;

/** The rules the My tab's jobs rest on: which orders cancel, unpaid stays unpaid, codes are one-time, paging ends. */
@RunWith(RobolectricTestRunner.class)
public class MyRulesTest {

    @Test
    public void onlyAWaitingOrderCanBeCancelled() throws Exception {
        Activity orders = openFromMyTab(R.id.fragment_my_order_layout);
        ListView list = list(root(orders));
        // The list fills asynchronously; row lookups below need all three orders present first.
        AppTestSupport.await(() -> items(list) == 3);
        // A cancelled order's row hides its whole button container.
        assertEquals(View.GONE, row(list, "已取消").findViewById(R.id.item_order_list_btn_container).getVisibility());

        // paid elsewhere while the list still shows it waiting
        order("1609200002").status = "paid";
        // The list still shows the order waiting, so its cancel button is there; the refusal can
        // only come from the server's check.
        row(list, "待支付").findViewById(R.id.item_order_list_btn_cancle).performClick();
        tap(dialog(), "确定");
        AppTestSupport.await(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel leaves the server's status at paid, and the list now shows that order
        // as paid with its buttons hidden too.
        assertEquals("paid", order("1609200002").status);
        assertEquals(View.GONE, row(list, "已支付").findViewById(R.id.item_order_list_btn_container).getVisibility());
    }

    @Test
    public void anOrderStaysUnpaidWhenWeChatIsMissing() throws Exception {
        Activity orders = openFromMyTab(R.id.fragment_my_order_layout);
        ListView list = list(root(orders));
        AppTestSupport.await(() -> items(list) == 3);
        row(list, "待支付").findViewById(R.id.item_order_list_btn_pay).performClick();
        Activity pay = follow(orders);
        pay.findViewById(R.id.activity_pay_order_weixin).performClick();
        // A one-element array serves as an out parameter: followForResult fills it with the pay
        // screen's request, and returnTo answers that request.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Activity sdk = followForResult(pay, request);
        returnTo(pay, request[0], sdk);
        // The returned result counts as a failure: the toast says so and the server keeps the
        // order at wait_for_pay.
        AppTestSupport.idle(100);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("wait_for_pay", order("1609200002").status);
    }

    @Test
    public void aUsedOrWrongCodeShowsTheServersMessage() throws Exception {
        Activity exchange = openFromMyTab(R.id.fragment_my_exchange_layout);
        // Maps the code to course 40001 so the first redemption has a course to grant.
        BackendServer.state().courseCodes.put("KY2017LIVE", 40001L); // a code handed out by test code alone
        ListView history = list(root(exchange));
        List<String> shown = new ArrayList<>();
        // The same code twice, then one never registered; the expected toasts are success, already
        // used and invalid, in that order.
        for (String code : new String[] {"KY2017LIVE", "KY2017LIVE", "KY2016NONE"}) {
            ((TextView) exchange.findViewById(R.id.activity_exchange_code_input)).setText(code);
            exchange.findViewById(R.id.activity_exchange_code_btn).performClick();
            // The reset comes after the click, so this relies on the toast arriving with the
            // asynchronous answer; waiting for non-null then reads this round's message, not the
            // previous one.
            ShadowToast.reset();
            AppTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            shown.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("兑换成功，可在课程中查看", "兑换码已被使用", "兑换码无效"), shown);
        AppTestSupport.idle(300);
        // Only the successful redemption joins the history; the two refused tries add no row.
        assertEquals(1, items(history));
    }

    @Test
    public void pagingStopsAfterTheLastPage() throws Exception {
        BackendServer.reset();
        BackendState state = BackendServer.state();
        BackendState.User user = state.user("13800000000");
        // Twelve cancelled orders and twelve redeemed codes for the same user; purchase ids run
        // from 1701000010 to 1701000021, with 10 + i keeping every suffix at two digits.
        for (int i = 0; i < 12; i++) {
            BackendState.Order o = new BackendState.Order();
            o.purchaseId = "17010000" + (10 + i);
            o.user = user.number;
            o.course = 30001;
            o.status = "canceled";
            state.orders.add(o);
            user.redeemed.add(new JSONObject().fluentPut("code", "CODE" + i).fluentPut("course_name", "政治基础精讲"));
        }
        // orders page by page=N / next_page, the code history by next_cursor
        assertPagesEnd(openMyRow(R.id.fragment_my_order_layout), 15);
        // The orders list should end at 15: the 12 added here plus the three the reset state
        // already holds, the count the other tests wait for. The code history has only the 12
        // added here.
        assertPagesEnd(openMyRow(R.id.fragment_my_exchange_layout), 12);
    }

    /**
     * Expects a first page of exactly 10 rows and a second load bringing the list to total. A
     * further scroll to the end must then add nothing within a second.
     */
    private static void assertPagesEnd(Activity screen, int total) throws Exception {
        ListView list = list(root(screen));
        AppTestSupport.await(() -> items(list) == 10);
        scrollToEnd(list);
        AppTestSupport.await(() -> items(list) == total);
        scrollToEnd(list);
        AppTestSupport.idle(1000);
        assertEquals(total, items(list));
    }

    private static void scrollToEnd(ListView list) {
        // Stops once the last row is visible or after 20 scrolls, so a list that does not move
        // cannot hang the test.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            scroll(list);
        }
    }
}
