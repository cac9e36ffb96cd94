package com.valravia.student.common;

import android.text.TextUtils;

import com.valravia.student.application.AppConfig;

/**
 * Every field below is built by getApiHost during class initialization, so the host is fixed the
 * first time this class is touched. AppConfig must report its environment before then, or the test
 * host is baked in. Paths also feed ServiceApi.computeSignature:
 * "/courses/class-courses/get-course-detail" signs group "coursesclass-courses" and name
 * "get-course-detail", so changing a path changes its signature. The "旧接口" paths carry a "/v1"
 * prefix the rest lack. Some constants share a path, such as SEND_CAPTCHA_FORGET_PASS and
 * PASSWORD_SMS_CODE, and editing one leaves the other unchanged. GET_PROFILE_URL ends without a
 * slash, so whatever is appended must bring its own separator. ANONY_AUTH_LOGIN_URL is fetched
 * with GET before any auth_token exists.
 */
public class UrlConstainer {
    /**
     * Fixed host, not taken from getApiHost, so it stays the same in every environment.
     */
    public static final String CLAUSE_URL = "http://m.service.example/static/register_clause";

	/*************************以下是旧接口****************************/
      public static final String LOGON_URL = getApiHost() + "/v1/account/auth/login";
    // 上传图片URL
    public static final String UPLOAD_IMAGE_URL = getApiHost() + "/v1/foundation/storage/upload-image";
    // :UserId之后需要拼接.
    public static final String GET_PROFILE_URL = getApiHost() + "/v1/user-profile";
    /************************匿名接口**********************************/
    // 匿名登录
    public static final String ANONY_AUTH_LOGIN_URL = getApiHost() + "/account/token/anonymous";

    /***********************账号相关接口*********************************/
	// 账号登录
	public static final String AUTH_LOGIN_URL = getApiHost() + "/account/auth/login";
	// 退出登录
    public static final String AUTH_LOGOUT_URL = getApiHost() + "/account/auth/logout";
	// 验证码登录之验证码
	public static final String LOGIN_BY_SMS_SEND_CODE = getApiHost() + "/sms/send-verify-code";
	// 验证码登录
	public static final String LOGIN_BY_SMS_URL = getApiHost() + "/account/auth/smslogin";
	// 学生注册接口
	public static final String STUDENT_REGISTER_URL = getApiHost() + "/account/registration/register";
	// 验证码
	public static final String CAPTCHA = getApiHost() + "/captcha";
	// 忘记密码
	public static final String FORGET_PASSWORD = getApiHost() + "/user/setPasswordByMobile";
	// 注册验证码发送
	public static final String REGISTER_SMS_CODE = getApiHost() + "/account/registration/send-captcha";
	// 注册验证
	public static final String REGISTER_SMS_CODE_VERIFY = getApiHost() + "/account/registration/verify-captcha";
	// 忘记密码短信验证码发送
	public static final String PASSWORD_SMS_CODE = getApiHost() + "/account/password/send-captcha";
	// 忘记密码短信验证码验证
	public static final String PASSWORD_SMS_CODE_VERIFY = getApiHost() + "/account/password/verify-captcha";
	// 重置密码
	public static final String PASSWORD_RESET = getApiHost() + "/account/password/reset";
	
	// 应用首页
	public static final String HOMEPAGE_URL = getApiHost() + "/homepage";
	// 直播课课程详情
	public static final String LIVE_COURSE_DETAIL = getApiHost() + "/courses/class-courses/get-course-detail";
	// 直播课课程表
	public static final String LIVE_COURSE_SECTION = getApiHost() + "/courses/class-courses/get-course-schedules";
	// 录播课视频详情
	public static final String VIDEO_COURSE_DETAIL = getApiHost() + "/courses/video-courses/detail";
	// 录播课视频详情视频地址
	public static final String VIDEO_COURSE_PLAY_INFO = getApiHost() + "/courses/video-courses/get-play-info";
	// 课程添加（在线）
	public static final String COURSE_ADD = getApiHost() + "/courses/video-courses/add-free";
	// 播放回放
	public static final String REPLAY_INFO = getApiHost() + "/courses/class-courses/get-play-info";
	// 课程包
	public static final String GROUP_COURSE_DETAIL = getApiHost() + "/courses/package-courses/detail";
	// 推送回调接口统计
	public static final String PUSH_CALLBACK_STATISTIC = getApiHost() + "/messages/callback";
	// 带上班级名称的教师列表
	public static final String GET_SIMPLE_TEACHER_LIST = getApiHost() + "/teachers/list-simple";
	// 专业科目列表
	public static final String GET_SUBJECT_LIST = getApiHost() + "/subject/list";
	// 教师首页
	public static final String TEACHER_LIST = getApiHost() + "/teachers/list-by-subject";
	// 教师对应的课程分类
	public static final String GET_COURSE_LIST_BY_SUBJECT_OF_TEACHER = getApiHost() + "/courses/all-courses/list";
	// 社会授权登陆
	public static final String SOCIALITE_LOGIN = getApiHost() + "/account/socialite/login";
	// QQ、微博登陆发送验证码接口
	public static final String SOCIALITE_SEND_CAPTCHA = getApiHost() + "/account/socialite/send-captcha";
	// 社会授权认证绑定验证码登录接口
	public static final String SOCIALITE_BIND = getApiHost() + "/account/socialite/bind";
	// 完善用户信息接口
	public static final String UPDATE_USER_INFO = getApiHost() + "/student/update";
	// 专业列表
	public static final String SUBJECT_LIST = getApiHost() + "/foundation/subjects/list";
	// 完善学生考试信息
	public static final String UPDATE_EXAM_INFO = getApiHost() + "/student/save-exam-information";
	// 上传图片
	public static final String UPLOAD_IMAGE = getApiHost() + "/foundation/storage/upload-image";
	// 免打扰设置
	public static final String UPDATE_NO_DISTURB = getApiHost() + "/setting/update-no-disturb";
	// 获取设置
	public static final String GET_SETTING = getApiHost() + "/setting/get";
	// 首页列表
	public static final String GET_NEWS_LIST = getApiHost() + "/news";
	// 我的直播课程
	public static final String GET_MY_LIVE_COURSE = getApiHost() + "/my/live-courses";
	// 我的录播课程
	public static final String GET_MY_VIDEO_COURSE = getApiHost() + "/my/video-courses";
	// 忘记密码发验证码
	public static final String SEND_CAPTCHA_FORGET_PASS = getApiHost() + "/account/password/send-captcha";
	// 忘记密码验证码验证
	public static final String VERIFY_CAPTCHA_FORGET_PASS = getApiHost() + "/account/password/verify-captcha";
	// 获取消息列表
	public static final String GET_MY_MESSAGE_LIST = getApiHost() + "/messages/list";
	// 获取未读消息数
	public static final String GET_UNREAD_MESSAGE = getApiHost() + "/messages/un-read-count";
	// 发送推送相关信息
	public static final String SEND_PUSH_INFO = getApiHost() + "/account/auth/callback";
	// 教师详情
	public static final String GET_TEACHER_DETAIL = getApiHost() + "/teachers/get-teacher";
	// 兑换码兑换记录
	public static final String EXCHANGE_CODE_LIST = getApiHost() + "/course-codes/history";
	// 订单列表
	public static final String GET_ORDER_LIST = getApiHost() + "/orders/list";
	// 取消订单
	public static final String CANCEL_ORDER = getApiHost() + "/orders/cancel-order";
	// 课程兑换
	public static final String EXCHANGE_COURSE_CODE = getApiHost() + "/course-codes/redeem";
	// 扫一扫
	public static final String GET_PARSE= getApiHost() + "/qr-code/parse";
	// 扫视频
	public static final String GET_SCAN_VIDEO = getApiHost() + "/vyanke/video";
	// 扫问题
	public static final String GET_SCAN_QUESTION = getApiHost() + "/vyanke/question";
	// 关注老师
	public static final String FOLLOW_TEACHER = getApiHost() + "/follow/add";
	// 取关老师
	public static final String UN_FOLLOW_TEACHER= getApiHost() + "/follow/remove";
	// 关注列表
	public static final String FOLLOW_LIST = getApiHost() + "/follow/list";
	// 添加文章收藏
	public static final String FAVORITE_ADD_ARTICLE = getApiHost() + "/favorites/add-article";
	// 删除文章收藏
	public static final String FAVORITE_DELETE_ARTICLE = getApiHost() + "/favorites/delete-article";
	// 添加直播课收藏
	public static final String FAVORITE_ADD_LIVE_COURSE = getApiHost() + "/favorites/add-class-course";
	// 删除直播课收藏
	public static final String FAVORITE_DELETE_LIVE_COURSE = getApiHost() + "/favorites/delete-class-course";
	// 添加录播课收藏
	public static final String FAVORITE_ADD_VIDEO_COURSE = getApiHost() + "/favorites/add-video-course";
	// 删除录播课收藏
	public static final String FAVORITE_DELETE_VIDEO_COURSE = getApiHost() + "/favorites/delete-video-course";
	// 添加课程包收藏
	public static final String FAVORITE_ADD_PACKAGE_COURSE = getApiHost() + "/favorites/add-package-course";
	// 删除课程包收藏
	public static final String FAVORITE_DELETE_PACKAGE_COURSE = getApiHost() + "/favorites/delete-package-course";
	// 自己的课程收藏列表
	public static final String FAVORITE_COURSE_LIST = getApiHost() + "/favorites/course-list";
	// 自己的文章收藏列表
	public static final String FAVORITE_ARTICLE_LIST = getApiHost() + "/favorites/article-list";
	// 老师动态
	public static final String GET_TEACHER_DYNAMIC = getApiHost() + "/dynamic/list";
	// 检查更新
	public static final String GET_UPDATE = getApiHost() + "/config/sync";
	// pubmed文章分类
	public static final String GET_PUBMED_NEWS_CATEGORY = getApiHost() + "/news/category";
	// pubmed文章列表
	public static final String GET_PUBMED_NEWS_LIST = getApiHost() + "/news/index2";
	// 文章是否收藏
	public static final String GET_PUBMED_NEWS_IS_FAVORITE = getApiHost() + "/favorites/has-favorite-article";
	// 第三方登录成功后把帐号等信息回传给接口
	public static final String POST_BINDED_INFO = getApiHost() + "/account/socialite/binded";
	// 一键绑定
	public static final String POST_BIND_SNS = getApiHost() + "/account/socialite/bind-sns";
	// 一键解绑
	public static final String POST_UNBIND = getApiHost() + "/account/socialite/unbundling";
	// 推荐班级科目列表
	public static final String RECOMMEND_LIST = getApiHost() + "/recommend/list";
	// 提交推荐班级
	public static final String RECOMMEND_SUBMIT = getApiHost() + "/recommend/submit";
	
    /**
     * Reads the environment name on every call, and only "official" uses https. Any other name,
     * null included, selects the test host.
     */
    public static String getApiHost() {
        String host = "";
        if ("official".equals(AppConfig.getEnvironmentName())) {
            host = "https://api.service.example";
        } else if ("beta".equals(AppConfig.getEnvironmentName())) {
            host = "http://beta-api.service.example";
        } else {
            host = "http://test-api.service.example";
        }
        // The branches above always set a non-empty host without a trailing slash. Every path
        // starts with "/", so a trailing slash on an edited host would double it.
        if (TextUtils.isEmpty(host)) {
            host = "";
        } else if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
