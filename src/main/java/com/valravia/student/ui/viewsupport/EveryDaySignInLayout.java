/*
 * Daily sign-in card with a countdown text, whose colour and icon follow an urgency level, and a
 * sign-in button, whose enabled state shows whether the user has signed in today. Tapping the
 * button disables it and sends the sign-in request. On success the shared listener saves the
 * signed state in the stored home page and shows a reward dialog. On failure it enables the button
 * again and shows a toast. Callers set the card's state through the chainable setters
 * setBetweenDays and setSign.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.student.api.SignInApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.model.HomePageResult;
import com.valravia.student.model.SignInModel;
import com.valravia.student.ui.utils.SignInDialog;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EveryDaySignInLayout extends FrameLayout {
    public static final SimpleDateFormat FMT_YMD = new SimpleDateFormat("yyyy-MM-dd");

    private TextView countDownTv;
    private TextView everydaySignTv;
    private ImageView countDownIcon;
    private Context mContext;
    private SignInDialog signInDialog;
    private String todaySignStr;

    public EveryDaySignInLayout(Context context) {
        super(context);
        init(context);
    }

    public EveryDaySignInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EveryDaySignInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_everyday_sign_in, this);
        countDownTv = (TextView) findViewById(R.id.layout_member_signin_count_down_tv);
        everydaySignTv = (TextView) findViewById(R.id.layout_member_signin_sign_in_tv);
        countDownIcon = (ImageView) findViewById(R.id.layout_member_signin_icon_img);
        signInDialog = new SignInDialog(mContext);
        // Disabling the button before the request stops repeated taps from sending several
        // sign-ins. Only the failure callback enables it again.
        everydaySignTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                everydaySignTv.setEnabled(false);
                // mHttpListener is set by a field initializer, which runs before the constructor
                // body calls init, so it is never null when a click arrives.
                SignInApi.signIn(mHttpListener);
            }
        });
    }

    /**
     * Level 1, 2 and 3 select grey, blue and red text with matching countdown icons. Any other
     * level leaves the colour and icon from the last call, or the layout default.
     */
    public EveryDaySignInLayout setBetweenDays(String betweenDaysStr, int level) {
        countDownTv.setText(betweenDaysStr);
        switch (level) {
            case 1:
                countDownTv.setTextColor(getResources().getColor(R.color.ns_grey_450));
                countDownIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_count_down));
                break;
            case 2:
                countDownTv.setTextColor(getResources().getColor(R.color.sign_info));
                countDownIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_count_down_blue));
                break;
            case 3:
                countDownTv.setTextColor(getResources().getColor(R.color.sign_warn));
                countDownIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_count_down_red));
                break;
        }
        return this;
    }

    /**
     * Any non-zero hasSign counts as already signed and disables the button; 0 enables it. The
     * text is shown as given in both cases.
     */
    public EveryDaySignInLayout setSign(int hasSign, String todaySign) {
        this.todaySignStr = todaySign;
        if (0 != hasSign) {
            everydaySignTv.setEnabled(false);
        } else {
            everydaySignTv.setEnabled(true);
        }
        everydaySignTv.setText(todaySign);
        return this;
    }

    /**
     * Updates the cached home page before touching any views, so the signed state is kept when the
     * home data is read again.
     */
    private HttpListener mHttpListener = new HttpListener() {
        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            final SignInModel signInModel = result.getResult(SignInModel.class);
            HomePageResult homePage = AppContext.getInstance().userSetting.getHomePage();
            homePage.sign_in.text = signInModel.signInText;
            // Stored as 1, which setSign treats as signed.
            homePage.sign_in.hasSign = 1;
            AppContext.getInstance().userSetting.setHomePage(homePage);
            // View changes are posted so they run on the thread that owns the button.
            everydaySignTv.post(new Runnable() {
                @Override
                public void run() {
                    everydaySignTv.setEnabled(false);
                    everydaySignTv.setText(signInModel.signInText);
                    // All three dialog values come from the same response: points gained, the new
                    // total and the quote text.
                    signInDialog
                            .setObtainCredit(signInModel.gainPoint)
                            .setTotalCredit(signInModel.totalPoint)
                            .setEverydayQuotes(signInModel.text);
                    signInDialog.show();
                }
            });
        }

        @Override
        public void onFailure(int errorCode, String msg, RequestParams params) {
            // Re-enabling the button lets the user retry after the disable done on click.
            everydaySignTv.post(new Runnable() {
                @Override
                public void run() {
                    everydaySignTv.setEnabled(true);
                    ToastUtils.showShortToast(mContext, "签到失败，请稍后重试");
                }
            });
        }
    };

    // last Saturday on or before Dec 31 of the year addYear years from now
    private Calendar getDate(int addYear) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.YEAR, addYear);
        // Calendar months are zero-based, so 12 is one past December. The lenient calendar rolls
        // it to January of the next year. Setting date 1 and then subtracting one day lands on
        // December 31 of the target year.
        c.set(Calendar.MONTH, 12);
        c.set(Calendar.DATE, 1);
        c.add(Calendar.DATE, -1);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        int endWeekDay = Calendar.SATURDAY;
        int position = 0;
        // With SATURDAY = 7, a Wednesday (4) gives a difference of 3. That is positive, so the
        // position is 3 - 7 = -4 days back. A Saturday gives 0 and stays put.
        position += endWeekDay - weekDay > 0 ? endWeekDay - weekDay - 7 : endWeekDay - weekDay;
        c.add(Calendar.DATE, position);
        return c;
    }

    /**
     * Counts whole days from now to the target, using epoch seconds. Integer division truncates
     * toward zero: 36 hours ahead gives 1, 20 hours ahead gives 0, and past targets give zero or a
     * negative count.
     */
    public int betweenDays(Calendar target) {
        int targetSeconds = (int) (target.getTime().getTime() / 1000);
        int nowSeconds = (int) (new Date().getTime() / 1000);
        int seconds = targetSeconds - nowSeconds;
        return seconds / 3600 / 24;
    }

}
