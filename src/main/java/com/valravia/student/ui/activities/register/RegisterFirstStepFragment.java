/*
 * Runs the first step of registration: the user enters a phone number, requests an SMS code, types
 * it, accepts the service terms, and the code is checked with the server before control passes to
 * a NextStepListener. createView must bind the views before init wires their listeners. Each text
 * change and checkbox toggle reruns the same checks (checkPhoneNum, checkVerifyCode, checkClause)
 * without toasts to enable the next button and recolour the resend button. The same checks with
 * toasts gate the actual requests. Two HttpCall fields hold the in-flight send and verify requests
 * so that repeats and onDestroyView can cancel them.
 */
package com.valravia.student.ui.activities.register;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valravia.student.api.UserApi;
import com.valravia.student.application.AppConfig;
import com.valravia.student.common.CommonUtils;
import com.valravia.student.common.VoiceVerifyHelper;
import com.valravia.student.common.util.InputMethordUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.CountryItem;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.TimeDownButton;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.utils.Logger;
import com.common.lib.utils.ToastUtils;

/**
 * Holds the selected CountryItem and the two pending requests as shared state. The widget fields
 * are null until createView runs, so init and every listener depend on that order.
 */
public class RegisterFirstStepFragment extends BaseFragment implements View.OnClickListener{
    
    /**
     * Only a result carrying this request code and RESULT_OK is accepted as a new country in
     * onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 1002; 
    /**
     * Length of the resend lockout. The timing text set in init shows the seconds left through its
     * %d.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private EditText mInputPhoneNumEditText;
    private EditText mInputSmsCodeEditText;
    private Button mNextStepBtn;
    private TextView mClauseTV;
    private View mAgreeClauseLayout;
    private CheckBox mAgreeClauseCheckBox;
    private TimeDownButton mTimeDownBtn;
    
    /**
     * Set only through newInstance and not kept in the arguments Bundle, so a fragment rebuilt by
     * the system has it null; the verify success path checks for that.
     */
    private NextStepListener mListener;
    private CountryItem mCountryItem;
    /**
     * Kept so that getSmsCode, registerVerifyCode and onDestroyView can cancel the earlier call
     * before replacing it or tearing down.
     */
    private HttpCall mGetSmsCodeCall; 
    private HttpCall mVerifySmsCodeCall; 
    private VoiceVerifyHelper mVoiceVerifyHelper;
    
    
    /**
     * Stores the listener directly on the new instance and attaches an empty arguments Bundle.
     */
    public static RegisterFirstStepFragment newInstance(NextStepListener listener) {
        RegisterFirstStepFragment fragment = new RegisterFirstStepFragment();
        fragment.mListener = listener;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_first_step;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        mInputPhoneNumEditText = (EditText) parentView.findViewById(R.id.input_phone_num_editText);
        mNextStepBtn = (Button) parentView.findViewById(R.id.next_step_btn);
        mAgreeClauseLayout = parentView.findViewById(R.id.agree_clause_layout);
        mAgreeClauseCheckBox = (CheckBox) parentView.findViewById(R.id.agree_clause_checkBox);
        mClauseTV = (TextView) parentView.findViewById(R.id.clause_tv);
        mTimeDownBtn = (TimeDownButton) parentView.findViewById(R.id.get_sms_code_btn);
        mInputSmsCodeEditText = (EditText) parentView.findViewById(R.id.input_sms_code_editText);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Starts from the default country, which decides whether checkPhoneNum applies the
        // 11-digit mobile pattern or only the 3 to 20 length range.
        mCountryItem = CountryItem.newDefaultInstance();
        setCountryItem(mCountryItem);
        //设置按钮的初始状态
        mTimeDownBtn.setTimingText("重新发送"+"(%ds)");
        mTimeDownBtn.setTimingFinishedText("重新发送");
        
        mNextStepBtn.setOnClickListener(this);
        mClauseTV.setOnClickListener(this);
        mAgreeClauseLayout.setOnClickListener(this);
        // The phone field is cut to 20 characters, matching the upper bound checkPhoneNum uses for
        // non-default countries. The SMS field gets Integer.MAX_VALUE, so it is never truncated.
        mInputPhoneNumEditText.addTextChangedListener(new EditChangedListener(mInputPhoneNumEditText, 20));   //最大输入长度20
        mInputSmsCodeEditText.addTextChangedListener(new EditChangedListener(mInputSmsCodeEditText, Integer.MAX_VALUE));
        mAgreeClauseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNextBtnState();
            }
        });
        
        // The countdown button reports when timing starts and ends, and forwards clicks while it
        // is clickable.
        mTimeDownBtn.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
            
            @Override
            public void onShouldTimedown(View v) {
                // Blocks repeated sends for the whole countdown. The grey colour matches the
                // invalid-number state set in afterTextChanged.
                mTimeDownBtn.setClickable(false);
                mTimeDownBtn.setTextColor(getResources().getColor(R.color.ns_grey_400));
            }
            
            @Override
            public void onFinishedTimedown(View v) {
                mTimeDownBtn.setClickable(true);
                // Clickability returns whatever the input, but the blue colour only comes back if
                // the current number still passes the silent check.
                if(checkPhoneNum(false)){
                    mTimeDownBtn.setTextColor(getResources().getColor(R.color.ns_blue));
                }
            }
            
            @Override
            public void onClick(View v) {
                // Shows a toast when the number is invalid and sends nothing. On a valid number
                // the loading dialog is shown first, and both request callbacks dismiss it.
                if(checkPhoneNum(true)){
                    RegisterFirstStepFragment.this.showLoadingDialog();
                    getSmsCode();
                }
            }
        });
        
        mInputPhoneNumEditText.requestFocus();
        // Focus is requested at once, but the keyboard is raised 350 ms later through a post on
        // the field.
        mInputPhoneNumEditText.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                InputMethordUtil.showInputMethod(getActivity(), mInputPhoneNumEditText);
            }
        }, 350);    //延时弹出输入法
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setTitle(R.string.common_register);
        navBarLayout.setHomeBackListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        navBarLayout.setNavBarMenuListener(new OnNavBarMenuListener() {
            
            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {
                
            }
            
            @Override
            public NavBarMenu onCreateOptionsMenu() {
                NavBarMenu menu = new NavBarMenu();
                // Adds a single sign-in entry to the title bar menu. Choosing it finishes the
                // hosting activity.
                menu.addItem(R.id.menu_logon, -1, getString(R.string.common_signin), 1, true);
                return menu;
            }
            
            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_logon:
                    getActivity().finish();
                    
                    break;

                default:
                    break;
                }
                // Returns false for every item, including the sign-in entry it has just handled.
                return false;
            }
        });
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {

    }
    
    /**
     * The && chain short-circuits, so only the first failing check shows a toast. With an empty
     * phone field, only the phone message appears, even when the code is also empty.
     */
    private boolean check(boolean isNeedToast){
        return checkPhoneNum(isNeedToast) && checkVerifyCode(isNeedToast) && checkClause(isNeedToast);
    }
    
    /**
    * @Description: 检测手机号格式
     */
    private boolean checkPhoneNum(boolean isNeedToast){
        boolean isValid = false;
        // The number is trimmed here and again by each request builder, so validation and the
        // server see the same value.
        String phoneNum = mInputPhoneNumEditText.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNum)){
            if(isNeedToast){
                ToastUtils.showLongToast(getActivity(), "请输入你的手机号");
            }
        } else {
            // The mobile pattern applies only when the country's display text equals this literal;
            // any other country falls to the length rule.
            if ("中国".equals(mCountryItem.text)) {
                // String.matches needs the whole input to match: a 1 followed by ten more digits,
                // eleven in all. So 13800000000 passes, while a 10-digit number or one with a
                // space or + fails.
                if (!phoneNum.matches("^1[0-9][0-9]{9}")) {
                    if (isNeedToast) {
                        ToastUtils.showLongToast(getActivity(), "手机号不符合规范");
                    }
                } else {
                    isValid = true;
                }
            } else {
                int len = phoneNum.length();
                // A number of 2 characters or 21 characters fails; 3 through 20 passes.
                if (len < 3 || len > 20) {
                    mInputPhoneNumEditText.requestFocus();
                    if (isNeedToast) {
                        ToastUtils.showLongToast(getActivity(), "手机号不符合规范");
                    }
                } else{
                    isValid = true;
                }
            }
        }
        return isValid;
    }
    
    /**
    * @Description: 检测短信验证码格式
     */
    private boolean checkVerifyCode(boolean isNeedToast){
        boolean isValid;
        // Unlike the phone number, the code is not trimmed, so a code of only spaces counts as
        // present.
        String verifyCode = mInputSmsCodeEditText.getText().toString();
        if(TextUtils.isEmpty(verifyCode)){
            isValid = false;
            if(isNeedToast){
                ToastUtils.showLongToast(getActivity(), "请输入短信验证码");
            }
        }else{
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
    * @Description: 检测协议条款
     */
    private boolean checkClause(boolean isNeedToast){
        boolean isValid = false;
        if(mAgreeClauseCheckBox.isChecked()){
            isValid = true;
        }else {
            isValid = false;
            if(isNeedToast){
                ToastUtils.showLongToast(getActivity(), "请确保您已同意“示例服务协议”");
            }
        }
        return isValid;
    }
    
    
    
    private void onNextClicked(){
        // Nothing is sent unless the phone, code and terms checks all pass, each showing its own
        // toast on failure.
        if(check(true)){
            // registerVerifyCode first closes any earlier dialog, so this one is shown after it.
            registerVerifyCode();
            RegisterFirstStepFragment.this.showLoadingDialog();
            
        }
    }
    

	@Override
	public void onClick(View view) {
		// The fragment itself is the click listener for three views, and this chain tells them
		// apart by identity.
		if (mNextStepBtn.equals(view)) {
			onNextClicked();
		} else if (mClauseTV.equals(view)) {
			String url = "";
			// A beta or debug build opens the test-host terms page, and any other build opens the
			// production page.
			if (AppConfig.isBeta || AppConfig.isDebug) {
				url = "http://test-m.clause-host.example/static/register_clause";
			} else {
				url = "http://m.clause-host.example/static/register_clause";
			}
			ActivityJumper.intoClauseActivity(getActivity(), "使用条款", url);
		} else if (mAgreeClauseLayout.equals(view)) {
			// Tapping anywhere on the row flips the checkbox. That fires the checked-change
			// listener from init, which reruns setNextBtnState.
			mAgreeClauseCheckBox.setChecked(!mAgreeClauseCheckBox.isChecked());
		}
	}
	
	private void getSmsCode(){
        // Cancels any earlier send before issuing a new one, so only the latest request's
        // callbacks act on the views.
        CommonUtils.cancelRequest(mGetSmsCodeCall);
        mGetSmsCodeCall = UserApi.sendSmsCode(mInputPhoneNumEditText.getText().toString().trim(), "register", "0", null, new HttpListener() {
            
            @Override
            public void onSucceed(final HttpResponse result, RequestParams params) {
                // If the fragment is no longer attached, getActivity and getResources would have
                // no host, so the callback ends here.
                if(!RegisterFirstStepFragment.this.isAdded()){
                    return;
                }
                // post queues the UI work on the view's thread, whichever thread delivers the HTTP
                // callback.
                mInputPhoneNumEditText.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        RegisterFirstStepFragment.this.dismissLoadingDialog();
                        boolean registered = false;
                        if(result.hasResult()){
                            // The flag defaults to false when the response has no result, so an
                            // empty result is treated as a number that is not yet registered and
                            // starts the countdown.
                            registered = result.getResultJSONObject().getBoolean("registerd");
                        }
                        // For an already registered number no countdown starts, and both dialog
                        // buttons finish the activity.
                        if(registered){
                            AlertDialog dialog = new AlertDialog(getActivity());
                            dialog.setContentText("该手机号已经注册过,是否前去登录");
                            dialog.setCancelText("取消");
                            dialog.setConfirmText("前去登录");
                            dialog.setCancelClickListener(new AlertDialog.OnClickListener() {
                                
                                @Override
                                public void onClick(AlertDialog alertDialog) {
                                    getActivity().finish();
                                }
                            });
                            
                            dialog.setConfirmClickListener(new AlertDialog.OnClickListener() {
                                
                                @Override
                                public void onClick(AlertDialog alertDialog) {
                                    getActivity().finish();
                                }
                            });
                            dialog.show();
                            
                        }else{
                            ToastUtils.showLongToast(RegisterFirstStepFragment.this.getActivity(), getString(R.string.common_send_sms_code_success_tip));
                            mInputPhoneNumEditText.clearFocus();
                            mInputSmsCodeEditText.requestFocus();
                            mInputPhoneNumEditText.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    InputMethordUtil.showInputMethod(getActivity(), mInputSmsCodeEditText);
                                }
                            }, 200);
                            
                            // The countdown starts only after a successful, unregistered send, so
                            // a failed send leaves the button clickable right away.
                            mTimeDownBtn.startUp(COUNTDOWN_SECONDS);
                        }
                    }
                });
                
            }
            
            @Override
            public void onFailure(int code, final String message, RequestParams params) {
                if(!RegisterFirstStepFragment.this.isAdded()){
                    return;
                }
                mInputPhoneNumEditText.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        RegisterFirstStepFragment.this.dismissLoadingDialog();
                        ToastUtils.showLongToast(RegisterFirstStepFragment.this.getActivity(), message);
                    }
                });
            }
        });
    }
	
	
	private void registerVerifyCode(){
        // Clears any dialog still open before the new verify request.
        this.dismissLoadingDialog();
        CommonUtils.cancelRequest(mVerifySmsCodeCall);
        // Sends the trimmed phone number and the untrimmed code, the same values checkPhoneNum and
        // checkVerifyCode accepted.
        mVerifySmsCodeCall = UserApi.verifyRegisterCaptcha(mInputPhoneNumEditText.getText().toString().trim(), mInputSmsCodeEditText.getText().toString(), new HttpListener() {
            
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                if(!RegisterFirstStepFragment.this.isAdded()){
                    return;
                }
                mInputSmsCodeEditText.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        RegisterFirstStepFragment.this.dismissLoadingDialog();
                        // On success the listener gets the current country, the trimmed phone
                        // number and the raw code, read from the fields when the callback runs.
                        if(mListener!=null){
                            mListener.onNextStep(mCountryItem, mInputPhoneNumEditText.getText().toString().trim(), mInputSmsCodeEditText.getText().toString());
                        }
                    }
                });
            }
            
            @Override
            public void onFailure(int code, final String message, RequestParams params) {
                if(!RegisterFirstStepFragment.this.isAdded()){
                    return;
                }
                mInputSmsCodeEditText.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        RegisterFirstStepFragment.this.dismissLoadingDialog();
                        ToastUtils.showLongToast(RegisterFirstStepFragment.this.getActivity(), message);
                    }
                });
            }
        });
    }
	
	
	/**
	* @Description: 计算"下一步"按钮的状态 
	 */
	private void setNextBtnState(){
		// Uses the silent variant, so toggling the button on each keystroke never shows a toast.
		if(check(false)){
			mNextStepBtn.setEnabled(true);
		}else{
			mNextStepBtn.setEnabled(false);
		}
	}
	
	/**
	* @Description: 记录当前选择的国家 
	 */
	private void setCountryItem(CountryItem item) {
		// A null item is ignored, so mCountryItem keeps its earlier value and is never reset to
		// null here.
		if (item != null) {
			mCountryItem = item;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, or ones returned without RESULT_OK, leave the country and
        // countdown unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_COUNTRY_CODE) {
            CountryItem item = (CountryItem) data.getSerializableExtra("item");
            // Changing to a different country code stops a running countdown so a code can be
            // requested right away. Reselecting the same code keeps it running.
            if (item != null && !TextUtils.equals(mCountryItem.code, item.code)) {

                mTimeDownBtn.cancelTimedown();
            }
            setCountryItem(item);
        }
    }

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Stops the countdown and cancels both requests when the views go away, so no timer or
	    // callback touches views that are gone.
	    mTimeDownBtn.cancelTimedown();
        CommonUtils.cancelRequest(mGetSmsCodeCall);
        CommonUtils.cancelRequest(mVerifySmsCodeCall);
	}

    /**
     * Watches one field and reacts only in afterTextChanged. For the phone field it updates the
     * resend colour, enforces the length cap and refreshes the next button. For the SMS field it
     * only refreshes the button.
     */
    class EditChangedListener implements TextWatcher {
        public static final String TAG = "INPUT_PHONE_FOR_REGISTER";

        private CharSequence temp;// 监听前的文本
        private int editStart; //光标开始位置
        private int editEnd;    //光标结束位置
        private EditText mEditText;
        private int mMaxLength = Integer.MAX_VALUE;

        /**
         * maxLength caps the field's text. Only the phone-field branch of afterTextChanged applies
         * it.
         */
        public EditChangedListener(EditText editText, int maxLength) {
            mEditText = editText;
            mMaxLength = maxLength;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.i(TAG, "输入文本之前的状态");
            // Keeps a reference to the pre-change text as passed in. No later step reads it.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.i(TAG, "输入文字中的状态，count是一次性输入字符数");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.i(TAG, "输入文字后的状态");
            editStart = mEditText.getSelectionStart();
            editEnd = mEditText.getSelectionEnd();
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            if(mInputPhoneNumEditText.equals(mEditText)){
                // While the countdown runs, a valid number does not turn the button blue, so its
                // colour matches its disabled state. An invalid number always turns it grey.
                if(checkPhoneNum(false)){
                    if(!mTimeDownBtn.isTiming()){
                        mTimeDownBtn.setTextColor(getResources().getColor(R.color.ns_blue));
                    }
                    
                }else{
                    mTimeDownBtn.setTextColor(getResources().getColor(R.color.ns_grey_400));
                }
                
                Editable editable = mEditText.getText();
                int len = editable.length();
                // Example: 25 characters pasted with the cursor at 25 are cut to the first 20, and
                // the cursor is clamped to 20.
                if (len > mMaxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串  
                    String newStr = str.substring(0, mMaxLength);
                    // setText fires this watcher again on the new text. That nested call sees 20
                    // characters, which is not over the cap, so it does not truncate again.
                    mEditText.setText(newStr);
                    editable = mEditText.getText();

                    //新字符串的长度  
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度  
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置  
                    Selection.setSelection(editable, selEndIndex);
                }
                // Runs after any truncation, so the button state reflects the final text.
                setNextBtnState();
            }else if(mInputSmsCodeEditText.equals(mEditText)){
                setNextBtnState();
            }
        }
 
    }

    /**
     * Implemented by the host to receive the verified country, trimmed phone number and SMS code
     * once the server accepts the code.
     */
    public interface NextStepListener {
        void onNextStep(CountryItem countryItem, String phoneNum, String captcha);
        

    }

}
