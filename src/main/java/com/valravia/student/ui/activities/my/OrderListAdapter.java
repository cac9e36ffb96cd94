/*
 * Binds one order per list row and handles the row's actions: paying opens the pay screen,
 * canceling asks for confirmation and calls OrderApi.cancelOrder, and tapping the row opens the
 * order's detail URL. Text and colours come straight from the OrderModel. After a successful
 * cancel the item is changed in place and the whole list is rebound on the main thread, so the row
 * shows the canceled state without reloading. Every action reads the item captured at bind time,
 * so a reused row acts on the order it currently shows.
 */
package com.valravia.student.ui.activities.my;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valravia.student.api.OrderApi;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.OrderModel;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.ResourceImageView;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

public class OrderListAdapter extends AbstractAdapter<OrderModel> {

    /**
     * Holds only the most recent cancel confirmation dialog, since each tap on cancel builds a new
     * one and overwrites this reference.
     */
    private AlertDialog dialog;

    public OrderListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_list;
    }

    @Override
    public void initView(int position, View convertView, final OrderModel item) {
        // Views are looked up again on each bind, with no holder cache. Every text, colour,
        // visibility and listener below is set on every call, so a reused row never keeps a
        // previous order's state.
        TextView createTime = (TextView) convertView.findViewById(R.id.item_order_list_create_time);
        final TextView statusName = (TextView) convertView.findViewById(R.id.item_order_list_status_name);
        final TextView courseName = (TextView) convertView.findViewById(R.id.item_order_list_course_name);
        TextView purchaseIdView = (TextView) convertView.findViewById(R.id.item_order_list_order_number);
        ResourceImageView image = (ResourceImageView) convertView.findViewById(R.id.item_order_list_image);
        TextView teacherName = (TextView) convertView.findViewById(R.id.item_order_list_teacher_name);
        TextView price = (TextView) convertView.findViewById(R.id.item_order_list_price);
        final Button btnPay = (Button) convertView.findViewById(R.id.item_order_list_btn_pay);
        Button btnCancel = (Button) convertView.findViewById(R.id.item_order_list_btn_cancle);
        final RelativeLayout btnContainer = (RelativeLayout) convertView.findViewById(R.id.item_order_list_btn_container);

        purchaseIdView.setText("订单号: " + item.getPurchase_id());
        image.setImageUrl(item.getCover());
        createTime.setText(item.getCreate_time());
        statusName.setText(item.getStatus_name());
        courseName.setText(item.getCourse_name());
        teacherName.setText(item.getTeacher_user_name());
        price.setText(item.getTotal_prices());

        // The price text is parsed as a double: "0" or "0.00" gives 0.0, so the free label
        // replaces the number, while "12.5" stays as is. Text that isn't a number throws
        // NumberFormatException, and null throws NullPointerException, which ends the bind.
        if (Double.valueOf(item.getTotal_prices()) == 0) {
            price.setText(mContext.getResources().getString(R.string.common_free));
        }

        // Only the exact status "wait_for_pay" shows the pay/cancel buttons and a red status name.
        // Any other status, null included, hides them and greys the status.
        if ("wait_for_pay".equals(item.getStatus())) {
            btnContainer.setVisibility(View.VISIBLE);
            statusName.setTextColor(mContext.getResources().getColor(R.color.red_600));
        } else {
            statusName.setTextColor(mContext.getResources().getColor(R.color.gray_400_n));
            btnContainer.setVisibility(View.GONE);
        }

        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.intoPayOrder(mContext, null, item.getPurchase_id());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new AlertDialog(mContext, 0).setTitleText("确认删除待支付订单");

                dialog.setCanceledOnTouchOutsidePanel(true);
                dialog.setCancelable(true);
                dialog.setCancelText(mContext.getResources().getString(R.string.common_close));
                dialog.setConfirmText(mContext.getResources().getString(R.string.confirm));
                dialog.setConfirmClickListener(new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(AlertDialog dialog) {
                        ((OrderListActivity) mContext).showProgressDialog(false);
                        // The cast to OrderListActivity here and in both callbacks requires that
                        // the adapter's context is that activity; any other context throws
                        // ClassCastException. The progress dialog opened here is dismissed on
                        // success and on failure alike.
                        OrderApi.cancelOrder(item.getPurchase_id(), new HttpListener() {

                            @Override
                            public void onSucceed(HttpResponse result, RequestParams params) {
                                ((OrderListActivity) mContext).dismissProgressDialog();
                                ToastUtils.showShortToast(mContext, mContext.getResources().getString(
                                        R.string.order_cancle_success));
                                // The item is changed locally instead of being reloaded, so the
                                // rebind posted below no longer matches "wait_for_pay" and hides
                                // the buttons. The order stays in the list until the next refresh.
                                item.setStatus("canceled");
                                item.setStatus_name("已取消");

                                // The callback thread is not guaranteed to be the UI thread, so
                                // the rows are bound again through the main looper; the views held
                                // here may show another order by then.
                                Handler handler = new Handler(mContext.getMainLooper());
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String message, RequestParams params) {
                                ((OrderListActivity) mContext).dismissProgressDialog();
                                ToastUtils.showShortToast(mContext, message);
                            }
                        });
                    }
                });
                dialog.show();

            }
        });

        // A tap on the row itself opens the item's detail_url through ActionUtil, whatever the
        // order's status.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionUtil.sendToTarget(mContext, item.getDetail_url());
            }
        });
    }
}
