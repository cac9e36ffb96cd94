/*
 * Static wrappers that each build one RequestParams (HTTP method, a URL constant from
 * UrlConstainer and form fields) and hand it to the ServiceApi singleton with a listener. Most
 * calls pass the caller's HttpListener through. Password login, SMS login and registration share
 * the private logonListener instead. On success it stores the token and the parsed UserAccount,
 * calls AppContext.onLogon and broadcasts ACTION_LOGON; on failure it toasts the error. Methods
 * returning HttpCall pass back what doHttpRequest returns, so callers keep a handle on the
 * request.
 */
package com.valravia.student.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.common.INotifyType;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.model.UserAccount;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

/**
 * Holds no instance state; the only shared member is logonListener, which loginAuth,
 * studentRegister and loginBySMS reuse. Their callers learn the outcome only through the
 * ACTION_LOGON broadcast, since these methods take no listener.
 */
public class UserApi {
	/**
	 * 登陆认证
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public static void loginAuth(String username, String password,
								 String baidu_uid, String baidu_cid) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.AUTH_LOGIN_URL);
		params.put("mobile", username);
		params.put("password", password);

		ServiceApi.getInstance().doHttpRequest(params, logonListener);
	}

	/**
	 * 登出
	 */
	public static void logout() {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.AUTH_LOGOUT_URL);

		// The listener ignores both outcomes, so this request does not change local login state;
		// AppContext.onLogoff clears that separately.
		ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {

			}

			@Override
			public void onFailure(int code, String errorMsg,
								  RequestParams params) {
			}
		});

	}

	/**
	 * 学生注册
	 *
	 * @param mobile            手机号
	 * @param password          密码
	 * @param verifyCode        验证码
	 * @return
	 */
	public static HttpCall studentRegister(String mobile, String password,
										   String verifyCode, String auto_gen_pwd) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.STUDENT_REGISTER_URL);
		params.put("mobile", mobile);
		// Password is optional: when null or empty the field is left out rather than sent blank,
		// while auto_gen_pwd is sent either way.
		if (!TextUtils.isEmpty(password)) {
			params.put("password", password);
		}
		params.put("captcha", verifyCode);
		params.put("auto_gen_pwd", auto_gen_pwd);
		// A successful registration goes through logonListener like a login, so its response must
		// carry auth_token and a user object, and the new account becomes the logged-in one.
		return ServiceApi.getInstance()
				.doHttpRequest(params, logonListener);
	}

	/**
	 * 验证注册验证码
	 *
	 * @param mobile
	 * @param captcha
	 * @param listener
	 * @return
	 */
	public static HttpCall verifyRegisterCaptcha(String mobile,
												 String captcha, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.REGISTER_SMS_CODE_VERIFY);
		params.put("mobile", mobile);
		params.put("captcha", captcha);

		// Only checks the code; unlike studentRegister it logs nobody in, and the caller's
		// listener gets the raw result.
		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 验证码登录
	 *
	 * @param mobile
	 * @param code
	 */
	public static void loginBySMS(String mobile, String code) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.LOGIN_BY_SMS_URL);
		params.put("mobile", mobile);
		// The code is sent under verify_code here, while the registration and captcha-verify calls
		// use the field name captcha.
		params.put("verify_code", code);

		ServiceApi.getInstance().doHttpRequest(params, logonListener);
	}

	/**
	 * 找回密码,修改密码
	 *
	 * @param mobile
	 * @param password
	 * @param verify_code
	 * @param listener
	 */
	public static void forgetPassword(String mobile, String password,
									  String verify_code, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.FORGET_PASSWORD);
		params.put("mobile", mobile);
		params.put("password", password);
		// Takes the same inputs as modifyPassword, but posts to FORGET_PASSWORD with the code
		// under verify_code instead of captcha.
		params.put("verify_code", verify_code);

		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 修改用户信息
	 *
	 * @param key
	 * @param value
	 * @param listener
	 */
	public static void updateUserInfo(String key, String value, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.UPDATE_USER_INFO);
		// The field name comes from the caller, so one call updates exactly one field; changing
		// two fields takes two requests.
		params.put(key, value);
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 修改考研信息
	 * @param key
	 * @param value
	 * @param listener
	 */
	public static void updateExamInfo(String key, String value, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.UPDATE_EXAM_INFO);
		// Same one-field pattern as updateUserInfo, posted to the exam-info URL.
		params.put(key, value);
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 修改免打扰时间
	 * @param open
	 * @param listener
	 */
	public static void updateNoDisturb(int open, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.UPDATE_NO_DISTURB);
		// The int goes out as its decimal string, e.g. open = 1 sends value "1"; no range check is
		// made here.
		params.put("value", String.valueOf(open));
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 验证忘记密码验证码
	 *
	 * @param mobile
	 * @param captcha
	 * @param listener
	 */
	public static void verifyForgetPassCaptcha(String mobile, String captcha,
											   HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.VERIFY_CAPTCHA_FORGET_PASS);
		params.put("mobile", mobile);
		params.put("captcha", captcha);

		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 获取学科列表
	 *
	 * @param listener
	 */
	public static void fetchSubjectList(HttpListener listener){
		RequestParams params = new RequestParams();
		// GET with no form fields.
		params.setHttpMethod(RequestParams.HttpMethod.GET);
		params.setUrl(UrlConstainer.SUBJECT_LIST);
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 获取设置信息
	 * @param listener
	 */
	public static void fetchSetting(HttpListener listener){
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.GET);
		params.setUrl(UrlConstainer.GET_SETTING);
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 发送验证码
	 *
	 * @param mobile
	 * @param type
	 * @param listener
	 * @return
	 */
	public static HttpCall sendSmsCode(String mobile, String type, String voice, String captcha,
									   HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		// type must be non-null because equals is called on it; register, forget_password and
		// login_by_sms each select their own URL, and for any other value setUrl is not called.
		// The type is also sent as a field.
		if (type.equals("register"))
			params.setUrl(UrlConstainer.REGISTER_SMS_CODE);
		else if (type.equals("forget_password"))
			params.setUrl(UrlConstainer.PASSWORD_SMS_CODE);
		else if(type.equals("login_by_sms")){
			params.setUrl(UrlConstainer.LOGIN_BY_SMS_SEND_CODE);
		}
		params.put("mobile", mobile);
		params.put("type", type);

		// voice is sent only when it is exactly "1"; null, empty or "0" leave the field out. The
		// isEmpty check keeps equals from running on null.
		if (!TextUtils.isEmpty(voice) && voice.equals("1"))
			params.put("voice", voice);

		// captcha is optional and is added only when non-empty.
		if (!TextUtils.isEmpty(captcha)) {
			params.put("captcha", captcha);
		}

		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 社交登录
	 */
	public static void socialiteLogin(String socialiteType, String accept,
									   String open_id, String access_token,
									   HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.SOCIALITE_LOGIN);
		// The result goes to the caller's listener, not logonListener, so no token is stored and
		// no ACTION_LOGON is sent from here.
		params.put("access_token", access_token);
		params.put("socialite_type", socialiteType);
		params.put("accept", accept);
		params.put("open_id", open_id);
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 第三方登录手机号获取验证码
	 *
	 * @param mobile
	 * @param socialiteType
	 * @param listener
	 * @return
	 */
	public static HttpCall sendThirdBindCaptcha(String mobile, String socialiteType,
												HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.SOCIALITE_SEND_CAPTCHA);
		params.put("mobile", mobile);
		params.put("socialite_type", socialiteType);

		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 第三方登录用户绑定
	 *
	 * @param mobile
	 * @param open_id
	 * @param captcha
	 * @param access_token
	 * @param socialiteType
	 * @param listener
	 */
	public static void thirdBind(String mobile, String open_id,
								 String captcha, String access_token, String socialiteType,
								 HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.SOCIALITE_BIND);
		// As with socialiteLogin, the caller's listener handles the result; nothing is stored
		// locally by this method.
		params.put("mobile", mobile);
		params.put("socialite_type", socialiteType);
		params.put("open_id", open_id);
		params.put("captcha", captcha);
		params.put("access_token", access_token);

		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 发送找回密码验证码
	 *
	 * @param mobile
	 * @param listener
	 */
	public static void sendForgetPassCaptcha(String mobile,
											 HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.SEND_CAPTCHA_FORGET_PASS);
		params.put("mobile", mobile);
		// Only the mobile number is sent.
		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 找回验证码 修改密码
	 *
	 * @param mobile
	 * @param password
	 * @param captcha
	 * @param listener
	 */
	public static void modifyPassword(String mobile, String password,
									  String captcha, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.POST);
		params.setUrl(UrlConstainer.PASSWORD_RESET);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("captcha", captcha);

		ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 获取用户详细信息
	 *
	 * @param token
	 * @param listener
	 * @return
	 */
	public static HttpCall requestProfile(String token, HttpListener listener) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(RequestParams.HttpMethod.GET);
		params.setUrl(UrlConstainer.GET_PROFILE_URL);

		return ServiceApi.getInstance().doHttpRequest(params, listener);
	}

	/**
	 * 登陆回调
	 */
	private static HttpListener logonListener = new HttpListener() {

		@Override
		public void onSucceed(HttpResponse result, RequestParams params) {
			// The result object must hold auth_token and a user object; the user JSON is parsed
			// into UserAccount.
			String token = result.getResultJSONObject().getString("auth_token");
			UserAccount account = result.parse(result.getResultJSONObject().getJSONObject("user"), UserAccount.class);
			// Phone and token are saved to commonSetting before onLogon runs, because onLogon's
			// setupCookies reads the token back from commonSetting for the auth cookie.
			AppContext.getInstance().commonSetting.setLastLogonPhone(account.mobileNumber);
			AppContext.getInstance().commonSetting.setAuthToken(token);
			AppContext.getInstance().onLogon(token, account);
			Bundle bundle = new Bundle();
			// The bundle carries the account under item and the token under auth_token. It is sent
			// after onLogon, so receivers already see the user logged on.
			bundle.putSerializable("item", account);
			bundle.putString("auth_token", token);
			AppContext.getBroadcast().sendBroadcast("ACTION_LOGON",
					INotifyType.SUCCESS, bundle);
		}

		@Override
		public void onFailure(int code, String errorMsg, RequestParams params) {
			// Failure shows the server message as a short toast and sends ACTION_LOGON with
			// FAILURE and no bundle, so receivers must tell the outcomes apart by notify type.
			ToastUtils.showShortToast(AppContext.getInstance(), errorMsg);
			AppContext.getBroadcast().sendBroadcast("ACTION_LOGON",
					INotifyType.FAILURE);
		}

	};

}
