/*
 * Backend stand-in (not part of the app): the in-memory state and the endpoint logic behind
 * BackendServer. It starts from the seed file and every answer is built from the state. API calls
 * are checked like the app signs them (ServiceApi): auth_token, timestamp and
 * signature = MD5(auth_token + URL path without "/" + timestamp + key), then the required params;
 * answers are {code, message, result} with HTTP 200, business errors included.
 */
package com.valravia.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valravia.stub.BackendServer.Reply;
import com.valravia.stub.BackendServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendState {

    static final String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";
    /** web pages (articles, course pages, clause) */
    static final String WEB = "https://m.service.example";
    /** in-app links as ActionUtil reads them: course/{video,live,group}?id=N, teacher?number=N, order/pay?purchase_id=P&number=N */
    static final String APP = "graduate://";
    static final int PAGE = 10;
    static final long NEVER = Long.MAX_VALUE;

    /** codes the app treats specially (ServiceApi.handleError) */
    static final int PARAM = 2, TOKEN_BROKEN = 2014000011, OTHER_LOGIN = 2014000013, TOKEN_MISSING = 2014000014;
    static final int BAD_SIGNATURE = 1001, LOGIN_FAILED = 10001, BAD_CODE = 10002, MOBILE_TAKEN = 10003,
            NO_USER = 10004, NOT_FOUND = 20001, NEED_BUY = 20002, BAD_STATE = 20003;

    /** who may call a route: anyone, any issued token (anonymous too), a logged-in user */
    private static final int OPEN = 0, TOKEN = 1, USER = 2;
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(
            "version", "channel", "uuid", "platform", "os", "auth_token", "timestamp", "signature"));
    private static final int[] PALETTE = {0x4a90d9, 0xe8743b, 0x5cb85c, 0x9b59b6, 0xf0ad4e, 0x1abc9c, 0xd9534f, 0x7f8c8d};
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3b};

    /** An account and everything kept per user. */
    public static class User {
        public long number;
        public String mobile, password, nickname = "", avatar = "";
        public int sex = 2, noDisturb, examSubject, examYear;
        /** course number -> end of access (ms) */
        public final Map<Long, Long> owned = new LinkedHashMap<>();
        /** "video:N", "class:N", "package:N", "article:N" in the order added */
        public final LinkedHashSet<String> favourites = new LinkedHashSet<>();
        public final LinkedHashSet<Long> follows = new LinkedHashSet<>();
        /** socialite_type -> open_id */
        public final Map<String, String> binds = new LinkedHashMap<>();
        public final List<JSONObject> redeemed = new ArrayList<>();
    }

    public static class Order {
        public String purchaseId, status;
        public long user, course, created;
    }

    private interface Api {
        Object call(Req r, User u);
    }

    private static class Route {
        String method;
        int auth;
        String[] required;
        Api api;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject seed;
    /** scheme and host of the request being answered, for the URLs in the answer */
    private String base;

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** statistics batches and recommendation submissions as received */
    public final List<JSONObject> reports = new ArrayList<>(), recommends = new ArrayList<>();
    final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> superseded = new HashSet<>();
    private final Map<Long, JSONObject> subjects = new LinkedHashMap<>(), teachers = new LinkedHashMap<>(),
            courses = new LinkedHashMap<>(), sections = new HashMap<>();
    /** articles by number; those marked "headline" lead the home page */
    public final Map<Long, JSONObject> news = new LinkedHashMap<>();
    /** redeemable course code -> course number; empty after load, only test code adds codes */
    public final Map<String, Long> courseCodes = new HashMap<>();
    private final Map<String, Long> usedCodes = new HashMap<>(), socialBinds = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Map<Integer, String> imageTypes = new HashMap<>();
    private long nextUser, nextOrder, nextMessage;
    private int nextImage;

    BackendState(JSONObject seed) {
        routes();
        load(seed);
    }

    /** Drops all state and starts again from the seed. */
    synchronized void load(JSONObject seedData) {
        seed = seedData;
        for (Map<?, ?> m : Arrays.asList(users, sentCodes, codes, tokens, subjects, teachers, courses, sections, news,
                courseCodes, usedCodes, socialBinds, images, imageTypes)) {
            m.clear();
        }
        for (List<?> l : Arrays.asList(orders, reports, recommends, messages)) {
            l.clear();
        }
        superseded.clear();
        for (JSONObject j : list(seed, "subjects")) {
            subjects.put(j.getLongValue("id"), j);
        }
        for (JSONObject j : list(seed, "teachers")) {
            teachers.put(j.getLongValue("number"), j);
        }
        for (String kind : new String[]{"video", "live", "package"}) {
            for (JSONObject c : list(seed, kind + "_courses")) {
                c.put("kind", kind);
                courses.put(c.getLongValue("number"), c);
                for (JSONObject s : list(c, "video".equals(kind) ? "sections" : "schedules")) {
                    s.put("course", c.getLongValue("number"));
                    sections.put(s.getLongValue("video".equals(kind) ? "section_id" : "id"), s);
                }
            }
        }
        for (JSONObject j : list(seed, "news")) {
            news.put(j.getLongValue("number"), j);
        }
        nextUser = 10001;
        for (JSONObject j : list(seed, "users")) {
            User u = new User();
            u.number = j.getLongValue("number");
            u.mobile = j.getString("mobile");
            u.password = j.getString("password");
            u.nickname = j.containsKey("nickname") ? j.getString("nickname") : "";
            u.sex = j.containsKey("sex") ? j.getIntValue("sex") : 2;
            u.examSubject = j.getIntValue("exam_subject");
            u.examYear = j.getIntValue("exam_year");
            if (j.containsKey("favourites")) {
                u.favourites.addAll(j.getJSONArray("favourites").toJavaList(String.class));
            }
            if (j.containsKey("follows")) {
                u.follows.addAll(j.getJSONArray("follows").toJavaList(Long.class));
            }
            users.put(u.number, u);
            nextUser = Math.max(nextUser, u.number + 1);
        }
        nextOrder = 1;
        for (JSONObject j : list(seed, "orders")) {
            Order o = new Order();
            o.purchaseId = j.getString("purchase_id");
            o.user = j.getLongValue("user");
            o.course = j.getLongValue("course");
            o.status = j.getString("status");
            o.created = time(j.getString("time"));
            orders.add(o);
            nextOrder = Math.max(nextOrder, Long.parseLong(o.purchaseId) + 1);
        }
        nextMessage = 1;
        for (JSONObject j : list(seed, "messages")) {
            JSONObject c = courses.get(j.getLongValue("course"));
            messages.add(obj("id", j.getLongValue("id"), "user", 0L, "title", j.getString("title"),
                    "content", j.getString("content"), "url", c == null ? "" : courseLink(c), "create_time", j.getString("time")));
            nextMessage = Math.max(nextMessage, j.getLongValue("id") + 1);
        }
        nextImage = 1;
    }

    private void routes() {
        route("GET", "/account/token/anonymous", OPEN, "", (r, u) -> obj("auth_token", issue(0)));
        route("POST", "/account/auth/login", TOKEN, "mobile,password", this::login);
        route("POST", "/sms/send-verify-code", TOKEN, "mobile", (r, u) -> sendCode(registered(r).mobile, "login_by_sms", r));
        route("POST", "/account/auth/smslogin", TOKEN, "mobile,verify_code", this::smsLogin);
        route("POST", "/account/registration/send-captcha", TOKEN, "mobile", this::registerCode);
        route("POST", "/account/registration/verify-captcha", TOKEN, "mobile,captcha",
                (r, u) -> checkCode(mobile(r), "register", r.p("captcha"), false));
        route("POST", "/account/registration/register", TOKEN, "mobile,captcha", this::register);
        route("POST", "/account/password/send-captcha", TOKEN, "mobile", (r, u) -> sendCode(registered(r).mobile, "forget_password", r));
        route("POST", "/account/password/verify-captcha", TOKEN, "mobile,captcha",
                (r, u) -> checkCode(mobile(r), "forget_password", r.p("captcha"), false));
        route("POST", "/account/password/reset", TOKEN, "mobile,password,captcha", (r, u) -> resetPassword(r, r.p("captcha")));
        route("GET", "/v1/user-profile", USER, "", (r, u) -> userJson(u));
        route("POST", "/student/update", USER, "", this::updateUser);
        route("POST", "/student/save-exam-information", USER, "", this::updateExam);
        route("GET", "/foundation/subjects/list", TOKEN, "", (r, u) -> subjectList());
        route("GET", "/setting/get", USER, "", (r, u) -> obj("no_disturb", u.noDisturb));
        route("POST", "/setting/update-no-disturb", USER, "value", this::updateNoDisturb);
        route("GET", "/account/socialite/binded", USER, "", (r, u) -> binded(u));
        route("POST", "/account/socialite/bind-sns", USER, "socialite_type,open_id", this::bindSns);
        route("POST", "/account/socialite/unbundling", USER, "socialite_type", this::unbind);
        route("GET", "/homepage", TOKEN, "", this::homepage);
        route("GET", "/config/sync", TOKEN, "", (r, u) -> seed.getJSONObject("version"));
        route("GET", "/courses/class-courses/get-course-detail", TOKEN, "number", this::liveDetail);
        route("GET", "/courses/class-courses/get-course-schedules", TOKEN, "number", this::liveSchedules);
        route("GET", "/courses/class-courses/get-play-info", TOKEN, "number,schedule_id", this::replay);
        route("GET", "/courses/video-courses/detail", TOKEN, "number", this::videoDetail);
        route("GET", "/courses/video-courses/get-play-info", TOKEN, "number,section_id,video_type", this::videoPlay);
        route("GET", "/courses/video-courses/add-free", USER, "number", this::addFree);
        route("GET", "/courses/package-courses/detail", TOKEN, "number", this::packageDetail);
        route("POST", "/course-codes/redeem", USER, "code", this::redeem);
        route("GET", "/course-codes/history", USER, "", (r, u) -> cursorPage(reversed(u.redeemed), r));
        route("GET", "/my/live-courses", USER, "", (r, u) -> cursorPage(myCourses(u, "live"), r));
        route("GET", "/my/video-courses", USER, "", (r, u) -> cursorPage(myCourses(u, "video"), r));
        route("GET", "/teachers/get-teacher", TOKEN, "number", this::teacherDetail);
        route("POST", "/follow/add", USER, "teacher_number", (r, u) -> follow(r, u, true));
        route("POST", "/follow/remove", USER, "teacher_number", (r, u) -> follow(r, u, false));
        route("GET", "/follow/list", USER, "", this::followList);
        for (String kind : new String[]{"video", "class", "package"}) {
            route("POST", "/favorites/add-" + kind + "-course", USER, kind + "_course_number", (r, u) -> favourite(r, u, kind, true));
            route("POST", "/favorites/delete-" + kind + "-course", USER, kind + "_course_number", (r, u) -> favourite(r, u, kind, false));
        }
        route("GET", "/favorites/course-list", USER, "", (r, u) -> cursorPage(favourites(u, false), r));
        route("GET", "/favorites/article-list", USER, "", (r, u) -> cursorPage(favourites(u, true), r));
        route("GET", "/orders/list", USER, "", this::orderList);
        route("POST", "/orders/cancel-order", USER, "purchase_id", this::cancelOrder);
        route("GET", "/qr-code/parse", TOKEN, "content", this::parseQr);
        route("GET", "/messages/list", USER, "", (r, u) -> cursorPage(messagesOf(u), r));
        route("GET", "/messages/un-read-count", USER, "last_msg_id", this::unread);
        route("POST", "/v1/foundation/storage/upload-image", USER, "", this::upload);
        route("GET", "/recommend/list", TOKEN, "", (r, u) -> subjectList());
        route("POST", "/recommend/submit", TOKEN, "subject_id,name,mobile", this::recommend);
    }

    private void route(String method, String path, int auth, String required, Api api) {
        Route route = new Route();
        route.method = method;
        route.auth = auth;
        route.required = required.isEmpty() ? new String[0] : required.split(",");
        route.api = api;
        routes.put(path, route);
    }

    /** Answers one request: an API call in the JSON envelope, else a page or file. */
    synchronized Reply handle(Req r) {
        base = r.base;
        Route route = routes.get(r.path);
        if (route == null) {
            return file(r);
        }
        if (!route.method.equals(r.method)) {
            return new Reply(405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        }
        Object result;
        try {
            String token = r.query.get("auth_token");
            String timestamp = r.query.get("timestamp");
            String signature = r.query.get("signature");
            r.token = token == null ? "" : token;
            if (timestamp == null || signature == null
                    || !signature.equalsIgnoreCase(md5(r.token + r.path.replace("/", "") + timestamp + SIGNATURE_KEY))) {
                throw new Fail(BAD_SIGNATURE, "签名错误");
            }
            User u = caller(r.token, route.auth);
            for (String key : route.required) {
                if (r.p(key) == null || r.p(key).trim().isEmpty()) {
                    throw new Fail(PARAM, "缺少参数 " + key);
                }
            }
            r.message = "操作成功";
            result = route.api.call(r, u);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
        return envelope(0, r.message, result);
    }

    private static Reply envelope(int code, String message, Object result) {
        String body = JSON.toJSONString(obj("code", code, "message", message, "result", result),
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
        Reply reply = new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        reply.code = code;
        return reply;
    }

    /** The user behind a token (null when anonymous); unknown tokens get the codes that log the app off. */
    private User caller(String token, int auth) {
        Long who = tokens.get(token);
        if (who == null) {
            if (auth == OPEN) {
                return null;
            }
            if (superseded.contains(token)) {
                throw new Fail(OTHER_LOGIN, "您的账号已在其他设备登录，请重新登录");
            }
            if (!token.isEmpty() && !token.matches("[0-9a-f]{32}")) {
                throw new Fail(TOKEN_BROKEN, "登录信息有误，请重新登录");
            }
            throw new Fail(TOKEN_MISSING, "登录已失效，请重新登录");
        }
        User u = who == 0 ? null : users.get(who);
        if (auth == USER && u == null) {
            throw new Fail(TOKEN_MISSING, "请先登录");
        }
        return u;
    }

    /** A new token; a user's earlier tokens count as "logged in elsewhere" from now on. */
    private String issue(long user) {
        if (user != 0) {
            for (Iterator<Map.Entry<String, Long>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Long> e = it.next();
                if (e.getValue() == user) {
                    superseded.add(e.getKey());
                    it.remove();
                }
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    // ---- accounts

    private Object logon(User u) {
        return obj("auth_token", issue(u.number), "user", userJson(u));
    }

    private Object login(Req r, User me) {
        User u = byMobile(r.p("mobile").trim());
        String sent = r.p("password");
        if (u == null || !(sent.equals(u.password) || sent.equalsIgnoreCase(md5(u.password)))) {
            throw new Fail(LOGIN_FAILED, "手机号或密码错误");
        }
        r.message = "登录成功";
        return logon(u);
    }

    private Object smsLogin(Req r, User me) {
        User u = registered(r);
        checkCode(u.mobile, "login_by_sms", r.p("verify_code"), true);
        r.message = "登录成功";
        return logon(u);
    }

    private Object registerCode(Req r, User me) {
        String mobile = mobile(r);
        if (byMobile(mobile) != null) {
            return obj("registerd", true);
        }
        sendCode(mobile, "register", r);
        return obj("registerd", false);
    }

    private Object register(Req r, User me) {
        String mobile = mobile(r);
        if (byMobile(mobile) != null) {
            throw new Fail(MOBILE_TAKEN, "该手机号已注册，请直接登录");
        }
        String password = r.p("password");
        boolean generate = password == null || password.isEmpty();
        if (generate && !"1".equals(r.p("auto_gen_pwd"))) {
            throw new Fail(PARAM, "请输入密码");
        }
        if (!generate) {
            checkPassword(password);
        }
        checkCode(mobile, "register", r.p("captcha"), true);
        User u = newUser(mobile, generate ? code() : password);
        if (generate) {
            sms(mobile, "password", u.password, false);
        }
        r.message = "注册成功";
        return logon(u);
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        u.number = nextUser++;
        u.mobile = mobile;
        u.password = password;
        users.put(u.number, u);
        addMessage(u.number, "欢迎加入", "注册成功，快去挑选适合你的课程吧", WEB + "/courses?subject_id=1");
        return u;
    }

    private Object resetPassword(Req r, String code) {
        User u = registered(r);
        checkPassword(r.p("password"));
        checkCode(u.mobile, "forget_password", code, true);
        u.password = r.p("password");
        r.message = "密码修改成功";
        return null;
    }

    private Object sendCode(String mobile, String purpose, Req r) {
        String code = code();
        codes.put(mobile + "|" + purpose, code);
        sms(mobile, purpose, code, "1".equals(r.p("voice")));
        r.message = "验证码已发送";
        return null;
    }

    /** "Texts" by writing to the log. */
    private void sms(String mobile, String purpose, String code, boolean voice) {
        sentCodes.put(mobile + "|" + purpose, code);
        BackendServer.log("SMS " + mobile + " " + purpose + " " + code + (voice ? " (voice call)" : ""));
    }

    private Object checkCode(String mobile, String purpose, String code, boolean consume) {
        String expected = codes.get(mobile + "|" + purpose);
        if (expected == null || !expected.equals(code.trim())) {
            throw new Fail(BAD_CODE, "验证码错误");
        }
        if (consume) {
            codes.remove(mobile + "|" + purpose);
        }
        return null;
    }

    private String code() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 32) {
            throw new Fail(PARAM, "密码长度为6-16位");
        }
    }

    private static String mobile(Req r) {
        String mobile = r.p("mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(PARAM, "请输入正确的手机号");
        }
        return mobile;
    }

    private User registered(Req r) {
        User u = byMobile(mobile(r));
        if (u == null) {
            throw new Fail(NO_USER, "该手机号尚未注册");
        }
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userJson(User u) {
        JSONObject subject = subjects.get((long) u.examSubject);
        return obj("usertype", 0, "display_name", u.nickname.isEmpty() ? "学员" + u.mobile.substring(7) : u.nickname,
                "avatar", u.avatar, "nickname", u.nickname, "real_name", "", "sex", u.sex, "number", u.number,
                "realname_locked", false, "mobile", u.mobile,
                "exam_information", obj("subject_id", u.examSubject, "subject_name", subject == null ? "" : subject.getString("name"),
                        "year", u.examYear));
    }

    private Object updateUser(Req r, User u) {
        if (r.params.containsKey("nickname")) {
            String nickname = r.p("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 20) {
                throw new Fail(PARAM, "昵称为1-20个字");
            }
            u.nickname = nickname;
        } else if (r.params.containsKey("sex")) {
            int sex = num(r.p("sex"), -1);
            if (sex < 0 || sex > 2) {
                throw new Fail(PARAM, "性别不正确");
            }
            u.sex = sex;
        } else if (r.params.containsKey("avatar")) {
            int image = num(r.p("avatar"), 0);
            if (!images.containsKey(image)) {
                throw new Fail(NOT_FOUND, "图片不存在，请重新上传");
            }
            u.avatar = base + "/storage/" + image;
        } else if (r.params.containsKey("mobile")) {
            String mobile = mobile(r);
            if (byMobile(mobile) != null && !mobile.equals(u.mobile)) {
                throw new Fail(MOBILE_TAKEN, "该手机号已被使用");
            }
            u.mobile = mobile;
        } else {
            throw new Fail(PARAM, "没有可修改的信息");
        }
        r.message = "修改成功";
        return userJson(u);
    }

    private Object updateExam(Req r, User u) {
        if (r.params.containsKey("subject_id")) {
            long subject = id(r, "subject_id");
            if (!subjects.containsKey(subject)) {
                throw new Fail(PARAM, "科目不存在");
            }
            u.examSubject = (int) subject;
        } else if (r.params.containsKey("year")) {
            int year = num(r.p("year"), 0);
            if (year < 2000 || year > 2100) {
                throw new Fail(PARAM, "年份不正确");
            }
            u.examYear = year;
        } else {
            throw new Fail(PARAM, "没有可修改的信息");
        }
        r.message = "保存成功";
        return userJson(u);
    }

    private Object updateNoDisturb(Req r, User u) {
        int value = num(r.p("value"), -1);
        if (value != 0 && value != 1) {
            throw new Fail(PARAM, "参数错误");
        }
        u.noDisturb = value;
        r.message = "设置成功";
        return obj("no_disturb", value);
    }

    private Object subjectList() {
        JSONArray list = new JSONArray();
        for (JSONObject s : subjects.values()) {
            list.add(obj("id", s.getLongValue("id"), "name", s.getString("name")));
        }
        return obj("list", list);
    }

    // ---- social accounts

    private Object bindSns(Req r, User u) {
        bind(u, r.p("socialite_type"), r.p("open_id"));
        r.message = "绑定成功";
        return binded(u);
    }

    private void bind(User u, String type, String openId) {
        Long other = socialBinds.get(type + ":" + openId);
        if (other != null && other != u.number) {
            throw new Fail(BAD_STATE, "该账号已绑定其他用户");
        }
        String old = u.binds.put(type, openId);
        if (old != null) {
            socialBinds.remove(type + ":" + old);
        }
        socialBinds.put(type + ":" + openId, u.number);
    }

    private Object unbind(Req r, User u) {
        String old = u.binds.remove(r.p("socialite_type"));
        if (old == null) {
            throw new Fail(BAD_STATE, "尚未绑定该账号");
        }
        socialBinds.remove(r.p("socialite_type") + ":" + old);
        r.message = "解绑成功";
        return binded(u);
    }

    private Object binded(User u) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> b : u.binds.entrySet()) {
            list.add(obj("socialite_type", b.getKey(), "open_id", b.getValue()));
        }
        return obj("list", list);
    }

    // ---- home page and catalogue

    private Object homepage(Req r, User u) {
        JSONObject home = seed.getJSONObject("home");
        JSONArray banners = new JSONArray();
        for (JSONObject b : list(home, "banners")) {
            banners.add(obj("title", b.getString("title"), "pic_url", img(b.getString("pic")), "url", target(b)));
        }
        JSONArray headlines = new JSONArray();
        for (JSONObject n : news.values()) {
            if (n.getBooleanValue("headline")) {
                headlines.add(obj("title", n.getString("title"), "url", WEB + "/news/" + n.getLongValue("number")));
            }
        }
        JSONArray category = new JSONArray();
        JSONArray blocks = new JSONArray();
        for (JSONObject s : subjects.values()) {
            long id = s.getLongValue("id");
            category.add(obj("title", s.getString("name"), "pic_url", img("subject-" + id),
                    "url", WEB + "/courses?subject_id=" + id, "subject_id", id));
            // followed teachers first
            List<JSONObject> panel = new ArrayList<>(), others = new ArrayList<>();
            for (JSONObject t : teachers.values()) {
                if (t.getLongValue("subject_id") == id) {
                    boolean followed = u != null && u.follows.contains(t.getLongValue("number"));
                    (followed ? panel : others).add(obj("title", t.getString("name"),
                            "sub_title", (followed ? "已关注 · " : "") + t.getString("introduce"),
                            "pic_url", img(t.getString("avatar")), "url", APP + "teacher?number=" + t.getLongValue("number")));
                }
            }
            panel.addAll(others);
            if (!panel.isEmpty()) {
                blocks.add(obj("subject_id", id, "title", s.getString("name") + "名师",
                        "more_url", WEB + "/courses?subject_id=" + id, "list", panel));
            }
        }
        JSONArray dynamics = new JSONArray();
        for (JSONObject d : list(home, "dynamics")) {
            dynamics.add(obj("title", d.getString("title"), "pic_url", img(teachers.get(d.getLongValue("teacher")).getString("avatar")),
                    "url", target(d), "time", d.getString("time")));
        }
        return obj("banner_list", banners, "head_news", obj("pic_url", img("headline"), "list", headlines),
                "category", category, "teacher_block", blocks,
                "dynamics", obj("title", home.getString("dynamics_title"), "url", WEB + "/news", "list", dynamics));
    }

    /** A seed entry's link: to a course, an article or a given URL. */
    private String target(JSONObject j) {
        if (j.containsKey("course")) {
            return courseLink(courses.get(j.getLongValue("course")));
        }
        return j.containsKey("news") ? WEB + "/news/" + j.getLongValue("news") : j.getString("url");
    }

    private JSONObject course(Req r, String kind) {
        JSONObject c = courses.get(id(r, "number"));
        if (c == null || !kind.equals(c.getString("kind"))) {
            throw new Fail(NOT_FOUND, "课程不存在");
        }
        return c;
    }

    private Object videoDetail(Req r, User u) {
        JSONObject c = course(r, "video");
        long n = c.getLongValue("number");
        long until = expiry(u, n);
        JSONArray items = new JSONArray();
        int index = 1;
        for (JSONObject s : list(c, "sections")) {
            items.add(obj("section_id", s.getLongValue("section_id"), "number", n, "title", s.getString("title"),
                    "pay_status", s.getIntValue("pay_status"), "index", index++));
        }
        JSONObject detail = obj("subject_id", c.getIntValue("subject_id"), "available", true, "favorite", fav(u, "video", n),
                "name", c.getString("name"), "number", n, "label_ids", c.getString("labels"), "detail", c.getString("detail"),
                "price", c.getFloatValue("price"), "portrait", img(c.getString("cover")), "introduce", c.getString("introduce"),
                "teacher", teacherBrief(teachers.get(c.getLongValue("teacher"))), "current_index", 0, "video_items", items,
                "student_count_str", students(c) + "人在学", "student_count", students(c),
                "expire_desc", until > 0 ? until(until) : "购买后" + c.getLongValue("expire_hours") / 24 + "天内有效",
                "expire_hours", c.getString("expire_hours"));
        JSONObject result = obj("video_course", detail, "has_buy_course", until > 0, "within_expire", until > now(),
                "expire_time", until == NEVER ? 0 : until / 1000, "share_info", share(c));
        if (c.getFloatValue("price") > 0 && until <= now() && u != null) {
            Order o = openOrder(u, c);
            result.put("scheme", payLink(o));
            result.put("order_url", WEB + "/order?purchase_id=" + o.purchaseId);
            result.put("purchase_id", o.purchaseId);
        }
        return result;
    }

    private Object videoPlay(Req r, User u) {
        JSONObject c = course(r, "video");
        JSONObject s = sections.get(id(r, "section_id"));
        if (s == null || s.getLongValue("course") != c.getLongValue("number")) {
            throw new Fail(NOT_FOUND, "视频不存在");
        }
        if (s.getIntValue("pay_status") == 2 && expiry(u, c.getLongValue("number")) <= now()) {
            throw new Fail(NEED_BUY, "购买课程后才能观看");
        }
        return playInfo(s, s.getLongValue("section_id"), num(r.p("video_type"), 1), c);
    }

    private JSONObject playInfo(JSONObject s, long id, int videoType, JSONObject c) {
        JSONObject play = new JSONObject(true);
        String[][] definitions = {{"low", "标清"}, {"high", "高清"}, {"superHD", "超清"}};
        for (int i = 0; i < definitions.length; i++) {
            // the player's decoder takes the media's length from "duration" (seconds)
            play.put(definitions[i][0], obj("url", base + "/media/" + id + "_" + definitions[i][0] + ".mp4?duration="
                    + s.getIntValue("duration"),
                    "definition", definitions[i][1], "size", s.getLongValue("size") * (i + 1)));
        }
        return obj("video_info", obj("video_id", "v" + id, "duration", s.getIntValue("duration"), "play_info", play,
                "init_pic", img(c.getString("cover"))), "video_type", videoType, "proxy", 1);
    }

    private Object addFree(Req r, User u) {
        JSONObject c = courses.get(id(r, "number"));
        if (c == null) {
            throw new Fail(NOT_FOUND, "课程不存在");
        }
        if (c.getFloatValue("price") > 0) {
            throw new Fail(NEED_BUY, "该课程需要购买");
        }
        if (expiry(u, c.getLongValue("number")) <= now()) {
            grant(u, c);
        }
        r.message = "添加成功";
        return null;
    }

    private Object liveDetail(Req r, User u) {
        JSONObject c = course(r, "live");
        long n = c.getLongValue("number");
        JSONObject course = obj("student_count_str", students(c) + "人报名", "subject_id", c.getIntValue("subject_id"),
                "name", c.getString("name"), "price", c.getFloatValue("price"), "introduction", c.getString("detail"),
                "covers", Collections.singletonList(img(c.getString("cover"))), "number", n,
                "information", c.getString("introduce"), "arrangement", arrangement(c),
                "total_pay", (students(c) - c.getIntValue("student_count")) + "人已购买", "has_pay", expiry(u, n) > 0);
        return obj("course", course, "teacher", teacherBrief(teachers.get(c.getLongValue("teacher"))),
                "favorite", fav(u, "class", n), "button", button(u, c), "share_info", share(c));
    }

    private Object liveSchedules(Req r, User u) {
        JSONArray list = new JSONArray();
        int index = 1;
        for (JSONObject s : list(course(r, "live"), "schedules")) {
            int status = status(s);
            list.add(obj("id", s.getLongValue("id"), "index", index++, "name", s.getString("name"),
                    "time_desc", s.getString("start") + " " + s.getIntValue("minutes") + "分钟", "status", status,
                    "status_str", status == 1 ? "未开始" : status == 2 ? "直播中" : "已结束",
                    "has_playback", status == 3 && s.getBooleanValue("playback")));
        }
        return obj("list", list);
    }

    private Object replay(Req r, User u) {
        JSONObject c = course(r, "live");
        JSONObject s = sections.get(id(r, "schedule_id"));
        if (s == null || s.getLongValue("course") != c.getLongValue("number")) {
            throw new Fail(NOT_FOUND, "课节不存在");
        }
        if (expiry(u, c.getLongValue("number")) <= now()) {
            throw new Fail(NEED_BUY, "购买课程后才能观看回放");
        }
        if (status(s) != 3 || !s.getBooleanValue("playback")) {
            throw new Fail(BAD_STATE, "该课节暂无回放");
        }
        return playInfo(s, s.getLongValue("id"), 1, c);
    }

    private Object packageDetail(Req r, User u) {
        JSONObject c = course(r, "package");
        long n = c.getLongValue("number");
        JSONArray list = new JSONArray();
        float original = 0;
        for (long number : c.getJSONArray("courses").toJavaList(Long.class)) {
            JSONObject x = courses.get(number);
            original += x.getFloatValue("price");
            list.add(obj("number", number, "name", x.getString("name"), "cover", img(x.getString("cover")),
                    "course_type_str", typeName(x), "teacher_name", teacherName(x), "price", price(x), "detail_url", courseLink(x)));
        }
        return obj("cover", img(c.getString("cover")), "name", c.getString("name"), "price", c.getFloatValue("price"),
                "original_price", original, "information", c.getString("introduce"), "introduction", c.getString("detail"),
                "number", n, "favorite", fav(u, "package", n), "list", list, "student_count_str", students(c) + "人报名",
                "student_count", students(c), "button", button(u, c), "share_info", share(c));
    }

    private JSONObject button(User u, JSONObject c) {
        if (expiry(u, c.getLongValue("number")) > now()) {
            return obj("name", "已购买", "disabled", true, "background_color", "#cccccc", "text_color", "#ffffff");
        }
        if (c.getFloatValue("price") <= 0) {
            return obj("name", "免费课程", "disabled", true, "background_color", "#cccccc", "text_color", "#ffffff");
        }
        if (u == null) {
            return obj("name", "立即购买", "toast", "请先登录", "disabled", false, "background_color", "#ff6c00", "text_color", "#ffffff");
        }
        return obj("name", "立即购买", "scheme", payLink(openOrder(u, c)), "disabled", false,
                "background_color", "#ff6c00", "text_color", "#ffffff");
    }

    private JSONObject courseModel(JSONObject c, User u) {
        String kind = c.getString("kind");
        return obj("course_type", type(c), "course_type_str", typeName(c),
                "student_count_str", students(c) + ("video".equals(kind) ? "人在学" : "人报名"), "teacher_name", teacherName(c),
                "detail_url", courseLink(c), "cover", img(c.getString("cover")), "number", c.getLongValue("number"),
                "name", c.getString("name"), "price", price(c), "time_summary", summary(c, u),
                "schedule_count", parts(c).size() + ("video".equals(kind) ? "讲" : "live".equals(kind) ? "课时" : "门课程"));
    }

    private String summary(JSONObject c, User u) {
        String kind = c.getString("kind");
        if ("live".equals(kind)) {
            for (JSONObject s : list(c, "schedules")) {
                if (status(s) < 3) {
                    return "下次课 " + s.getString("start");
                }
            }
            return "已结课";
        }
        long until = expiry(u, c.getLongValue("number"));
        return until > 0 ? until(until) : "共" + parts(c).size() + ("video".equals(kind) ? "讲" : "门课程");
    }

    private String arrangement(JSONObject c) {
        List<JSONObject> schedules = list(c, "schedules");
        return "共" + schedules.size() + "次课，" + (schedules.isEmpty() ? "" : schedules.get(0).getString("start") + " 开课");
    }

    /** sections of a video course, schedules of a live course, courses of a package */
    private static JSONArray parts(JSONObject c) {
        String kind = c.getString("kind");
        return c.getJSONArray("video".equals(kind) ? "sections" : "live".equals(kind) ? "schedules" : "courses");
    }

    private JSONObject share(JSONObject c) {
        String url = WEB + "/course?number=" + c.getLongValue("number");
        // Weibo shows no link card, so its text carries the link
        return obj("title", c.getString("name"), "url", url, "img", img(c.getString("cover")),
                "content", c.getString("introduce"), "share_weibo", obj("title", c.getString("name"), "url", url,
                        "img", img(c.getString("cover")), "content", c.getString("name") + " " + url));
    }

    /** End of a user's access to a course, directly or through an owned package; 0 when none. */
    private long expiry(User u, long number) {
        if (u == null) {
            return 0;
        }
        long until = u.owned.containsKey(number) ? u.owned.get(number) : 0;
        for (Map.Entry<Long, Long> own : u.owned.entrySet()) {
            JSONObject p = courses.get(own.getKey());
            if (p != null && p.containsKey("courses") && p.getJSONArray("courses").toJavaList(Long.class).contains(number)) {
                until = Math.max(until, own.getValue());
            }
        }
        return until;
    }

    private void grant(User u, JSONObject c) {
        long n = c.getLongValue("number");
        long until = "video".equals(c.getString("kind")) ? now() + c.getLongValue("expire_hours") * 3600000L : NEVER;
        u.owned.put(n, Math.max(until, u.owned.containsKey(n) ? u.owned.get(n) : 0));
    }

    private int students(JSONObject c) {
        int n = c.getIntValue("student_count");
        for (User u : users.values()) {
            if (expiry(u, c.getLongValue("number")) > 0) {
                n++;
            }
        }
        return n;
    }

    private List<JSONObject> myCourses(User u, String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : courses.values()) {
            if (kind.equals(c.getString("kind")) && expiry(u, c.getLongValue("number")) > 0) {
                list.add(courseModel(c, u));
            }
        }
        return list;
    }

    private Object redeem(Req r, User u) {
        String code = r.p("code").trim().toUpperCase(Locale.US);
        Long number = courseCodes.get(code);
        if (number == null) {
            throw new Fail(NOT_FOUND, "兑换码无效");
        }
        if (usedCodes.containsKey(code)) {
            throw new Fail(BAD_STATE, "兑换码已被使用");
        }
        usedCodes.put(code, u.number);
        JSONObject c = courses.get(number);
        grant(u, c);
        JSONObject record = obj("code", code, "course_number", number, "course_name", c.getString("name"),
                "course_type", type(c), "detail_url", courseLink(c), "create_time", format(now()));
        u.redeemed.add(record);
        addMessage(u.number, "兑换成功", "已为您开通《" + c.getString("name") + "》", courseLink(c));
        r.message = "兑换成功";
        return record;
    }

    // ---- teachers and follows

    private JSONObject teacherBrief(JSONObject t) {
        return obj("number", t.getLongValue("number"), "name", t.getString("name"), "avatar", img(t.getString("avatar")),
                "introduce", t.getString("introduce"), "sex", t.getIntValue("sex"), "vip", t.getIntValue("vip"),
                "subject_id", t.getIntValue("subject_id"), "subject_name", subjects.get(t.getLongValue("subject_id")).getString("name"),
                "url", APP + "teacher?number=" + t.getLongValue("number"));
    }

    private String teacherName(JSONObject c) {
        JSONObject t = teachers.get(c.getLongValue("teacher"));
        return t == null ? "" : t.getString("name");
    }

    private Object teacherDetail(Req r, User u) {
        long n = id(r, "number");
        JSONObject t = teachers.get(n);
        if (t == null) {
            throw new Fail(NOT_FOUND, "老师不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : courses.values()) {
            if (c.getLongValue("teacher") == n) {
                list.add(courseModel(c, u));
            }
        }
        JSONObject teacher = teacherBrief(t);
        teacher.put("courses", list);
        return obj("teacher", teacher, "focus", obj("is_focus", u != null && u.follows.contains(n), "focus_count", followers(n)),
                "share_info", obj("title", t.getString("name") + "老师", "url", WEB + "/teacher?number=" + n,
                        "img", img(t.getString("avatar")), "content", t.getString("introduce")));
    }

    private int followers(long teacher) {
        int n = 0;
        for (User u : users.values()) {
            if (u.follows.contains(teacher)) {
                n++;
            }
        }
        return n;
    }

    private Object follow(Req r, User u, boolean add) {
        long n = id(r, "teacher_number");
        if (!teachers.containsKey(n)) {
            throw new Fail(NOT_FOUND, "老师不存在");
        }
        if (add) {
            u.follows.add(n);
        } else {
            u.follows.remove(n);
        }
        r.message = add ? "关注成功" : "已取消关注";
        return obj("is_focus", add, "focus_count", followers(n));
    }

    private Object followList(Req r, User u) {
        JSONArray list = new JSONArray();
        for (long n : u.follows) {
            list.add(teacherBrief(teachers.get(n)));
        }
        return obj("list", list);
    }

    // ---- favourites

    private boolean fav(User u, String kind, long number) {
        return u != null && u.favourites.contains(kind + ":" + number);
    }

    private Object favourite(Req r, User u, String kind, boolean add) {
        long n = id(r, kind + "_course_number");
        JSONObject c = courses.get(n);
        if (c == null || !c.getString("kind").equals("class".equals(kind) ? "live" : kind)) {
            throw new Fail(NOT_FOUND, "课程不存在");
        }
        u.favourites.remove(kind + ":" + n);
        if (add) {
            u.favourites.add(kind + ":" + n);
        }
        r.message = add ? "收藏成功" : "已取消收藏";
        return null;
    }

    /** Newest first: courses as CourseModel, articles as NewsListModel. */
    private List<JSONObject> favourites(User u, boolean articles) {
        List<JSONObject> list = new ArrayList<>();
        for (String key : reversed(new ArrayList<>(u.favourites))) {
            long n = Long.parseLong(key.substring(key.indexOf(':') + 1));
            if (key.startsWith("article:") && articles) {
                JSONObject a = news.get(n);
                list.add(obj("number", n, "title", a.getString("title"), "summary", a.getString("summary"),
                        "pic_url", img(a.getString("pic")), "url", WEB + "/news/" + n, "create_time", a.getString("time")));
            } else if (!key.startsWith("article:") && !articles) {
                list.add(courseModel(courses.get(n), u));
            }
        }
        return list;
    }

    // ---- orders

    private Order openOrder(User u, JSONObject c) {
        for (Order o : orders) {
            if (o.user == u.number && o.course == c.getLongValue("number") && "wait_for_pay".equals(o.status)) {
                return o;
            }
        }
        Order o = new Order();
        o.purchaseId = String.valueOf(nextOrder++);
        o.user = u.number;
        o.course = c.getLongValue("number");
        o.status = "wait_for_pay";
        o.created = now();
        orders.add(o);
        return o;
    }

    private static String payLink(Order o) {
        try {
            return APP + "order/pay?purchase_id=" + o.purchaseId + "&number=" + o.course + "&order_url="
                    + URLEncoder.encode(WEB + "/order?purchase_id=" + o.purchaseId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject orderJson(Order o) {
        JSONObject c = courses.get(o.course);
        String status = "wait_for_pay".equals(o.status) ? "待支付" : "canceled".equals(o.status) ? "已取消" : "已支付";
        return obj("purchase_id", o.purchaseId, "number", o.course, "status", o.status, "status_name", status,
                "course_name", c.getString("name"), "course_type_name", typeName(c), "teacher_user_name", teacherName(c),
                "total_prices", price(c), "cover", img(c.getString("cover")), "create_time", format(o.created),
                "time", summary(c, users.get(o.user)), "detail_url", courseLink(c));
    }

    private Object orderList(Req r, User u) {
        List<JSONObject> mine = new ArrayList<>();
        for (Order o : reversed(orders)) {
            if (o.user == u.number) {
                mine.add(orderJson(o));
            }
        }
        int page = Math.max(1, num(r.p("page"), 1));
        int from = Math.min(mine.size(), (page - 1) * PAGE);
        int to = Math.min(mine.size(), from + PAGE);
        return obj("orders", new ArrayList<>(mine.subList(from, to)), "next_page", to < mine.size() ? page + 1 : 0,
                "has_more", to < mine.size());
    }

    private Object cancelOrder(Req r, User u) {
        for (Order o : orders) {
            if (o.purchaseId.equals(r.p("purchase_id")) && o.user == u.number) {
                if (!"wait_for_pay".equals(o.status)) {
                    throw new Fail(BAD_STATE, "该订单不能取消");
                }
                o.status = "canceled";
                r.message = "订单已取消";
                return orderJson(o);
            }
        }
        throw new Fail(NOT_FOUND, "订单不存在");
    }

    // ---- messages, QR codes, uploads, recommendations

    private void addMessage(long user, String title, String content, String url) {
        messages.add(obj("id", nextMessage++, "user", user, "title", title, "content", content, "url", url,
                "create_time", format(now())));
    }

    private List<JSONObject> messagesOf(User u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : reversed(messages)) {
            if (m.getLongValue("user") == 0 || m.getLongValue("user") == u.number) {
                JSONObject item = m.clone();
                item.remove("user");
                list.add(item);
            }
        }
        return list;
    }

    private Object unread(Req r, User u) {
        long last = id(r, "last_msg_id");
        int count = 0;
        for (JSONObject m : messagesOf(u)) {
            if (m.getLongValue("id") > last) {
                count++;
            }
        }
        return obj("count", count);
    }

    private Object parseQr(Req r, User u) {
        String content = r.p("content").trim();
        Matcher m = Pattern.compile("^(?:" + Pattern.quote(WEB + "/course?number=") + "|" + Pattern.quote(APP)
                + "course/\\w+\\?id=)(\\d+)").matcher(content);
        if (m.find()) {
            JSONObject c = courses.get(Long.parseLong(m.group(1)));
            if (c == null) {
                throw new Fail(NOT_FOUND, "课程不存在");
            }
            return obj("type", "course", "url", courseLink(c));
        }
        if (content.startsWith("http://") || content.startsWith("https://")) {
            return obj("type", "web", "url", content);
        }
        throw new Fail(NOT_FOUND, "无法识别的二维码");
    }

    private Object upload(Req r, User u) {
        byte[] data = r.files.get("attachment");
        if (data == null || data.length == 0) {
            throw new Fail(PARAM, "请选择图片");
        }
        int id = nextImage++;
        images.put(id, data);
        imageTypes.put(id, r.fileTypes.get("attachment"));
        r.message = "上传成功";
        return obj("id", id, "url", base + "/storage/" + id);
    }

    private Object recommend(Req r, User u) {
        JSONObject subject = subjects.get(q(r.p("subject_id")));
        if (subject == null) {
            throw new Fail(PARAM, "请选择科目");
        }
        if ("null".equals(r.p("name").trim())) {
            throw new Fail(PARAM, "请输入姓名");
        }
        mobile(r);
        JSONObject entry = own(r);
        entry.put("subject_name", subject.getString("name"));
        entry.put("user", u == null ? 0 : u.number);
        entry.put("time", format(now()));
        recommends.add(entry);
        r.message = "提交成功，我们会尽快与您联系";
        return null;
    }

    /** The request's own params, without the common ones. */
    private static JSONObject own(Req r) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                o.put(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    // ---- pages and files (no token: the app fetches these as plain URLs)

    private Reply file(Req r) {
        String p = r.path;
        Matcher m;
        if ((m = Pattern.compile("/images/([\\w-]+)\\.png").matcher(p)).matches()) {
            return new Reply(200, "image/png", png(m.group(1), size(r.query.get("w"), 160), size(r.query.get("h"), 100)));
        }
        if ((m = Pattern.compile("/storage/(\\d{1,9})").matcher(p)).matches() && images.containsKey(Integer.valueOf(m.group(1)))) {
            int id = Integer.parseInt(m.group(1));
            return new Reply(200, imageTypes.get(id), images.get(id));
        }
        if ((m = Pattern.compile("/media/(\\d{1,18})_(low|high|superHD)\\.mp4").matcher(p)).matches()) {
            JSONObject s = sections.get(Long.valueOf(m.group(1)));
            if (s != null && s.containsKey("size")) {
                int factor = Arrays.asList("low", "high", "superHD").indexOf(m.group(2)) + 1;
                return new Reply(200, "video/mp4", media(m.group(1) + "_" + m.group(2), s.getIntValue("size") * factor));
            }
        }
        if (p.equals("/batch_event.gif")) {
            reports.add(obj("url", base + p, "params", new JSONObject(new HashMap<String, Object>(r.params)), "time", now()));
            return new Reply(200, "image/gif", GIF);
        }
        if (p.equals("/static/register_clause")) {
            return html("用户注册协议", seed.getString("clause"));
        }
        if (p.equals("/download/app")) {
            JSONObject v = seed.getJSONObject("version");
            return html("下载考研课堂", "<p>最新版本 " + v.getString("android_version") + "</p><p>"
                    + esc(v.getString("android_message")) + "</p>");
        }
        if (p.equals("/news")) {
            StringBuilder body = new StringBuilder();
            for (JSONObject n : news.values()) {
                body.append(anchor(WEB + "/news/" + n.getLongValue("number"), n.getString("title")));
            }
            return html("考研资讯", body.toString());
        }
        if ((m = Pattern.compile("/news/(\\d{1,18})").matcher(p)).matches() && news.containsKey(Long.valueOf(m.group(1)))) {
            JSONObject n = news.get(Long.valueOf(m.group(1)));
            return html(n.getString("title"), "<p>" + n.getString("time") + "</p>" + n.getString("content"));
        }
        JSONObject c = courses.get(q(r.query.get("number")));
        if (p.equals("/course") && c != null) {
            return html(c.getString("name"), "<p>" + esc(c.getString("introduce")) + "</p>" + c.getString("detail")
                    + anchor(courseLink(c), "在App中打开"));
        }
        JSONObject t = teachers.get(q(r.query.get("number")));
        if (p.equals("/teacher") && t != null) {
            return html(t.getString("name") + "老师", "<p>" + esc(t.getString("introduce")) + "</p>"
                    + anchor(APP + "teacher?number=" + t.getLongValue("number"), "在App中打开"));
        }
        JSONObject s = subjects.get(q(r.query.get("subject_id")));
        if (p.equals("/courses") && s != null) {
            StringBuilder body = new StringBuilder();
            for (JSONObject x : courses.values()) {
                if (x.getLongValue("subject_id") == s.getLongValue("id")) {
                    body.append(anchor(courseLink(x), typeName(x) + " · " + x.getString("name") + " · ¥" + price(x)));
                }
            }
            return html(s.getString("name") + "课程", body.toString());
        }
        for (Order o : p.equals("/order") ? orders : Collections.<Order>emptyList()) {
            if (o.purchaseId.equals(r.query.get("purchase_id"))) {
                JSONObject j = orderJson(o);
                return html("订单 " + o.purchaseId, "<p>" + esc(j.getString("course_name")) + "</p><p>¥" + j.getString("total_prices")
                        + "</p><p>" + j.getString("status_name") + "</p>");
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String anchor(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid-colour PNG, the colour picked from the image's name. */
    static byte[] png(String name, int width, int height) {
        int rgb = PALETTE[Math.abs(name.hashCode() % PALETTE.length)];
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                out.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A media file of the given length: a text header naming it, then filler bytes. */
    static byte[] media(String name, int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 31 + 7);
        }
        byte[] head = ("VALRAVIA STUB MEDIA " + name + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, data, 0, Math.min(head.length, length));
        return data;
    }

    // ---- small helpers

    /** Test helper: the account with this mobile. */
    public synchronized User user(String mobile) {
        return byMobile(mobile);
    }

    /** Test helper: the account's tokens now get "logged in elsewhere" (2014000013). */
    public synchronized void supersede(String mobile) {
        User u = byMobile(mobile);
        for (Iterator<Map.Entry<String, Long>> it = tokens.entrySet().iterator(); u != null && it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (e.getValue() == u.number) {
                superseded.add(e.getKey());
                it.remove();
            }
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new ArrayList<JSONObject>() : a.toJavaList(JSONObject.class);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static JSONObject cursorPage(List<JSONObject> all, Req r) {
        int from = Math.max(0, Math.min(all.size(), num(r.p("next_cursor"), 0)));
        int to = Math.min(all.size(), from + PAGE);
        return obj("list", new ArrayList<>(all.subList(from, to)), "next_cursor", to < all.size() ? String.valueOf(to) : "",
                "has_more", to < all.size());
    }

    private static long id(Req r, String key) {
        try {
            return Long.parseLong(r.p(key).trim());
        } catch (RuntimeException e) {
            throw new Fail(PARAM, "参数错误 " + key);
        }
    }

    /** An int param; dflt when absent or empty, a param error when not a number. */
    private static int num(String value, int dflt) {
        if (value == null || value.trim().isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(PARAM, "参数错误 " + value);
        }
    }

    /** A lenient id for pages and files: 0 when not a number. */
    private static long q(String value) {
        return value != null && value.matches("\\d{1,18}") ? Long.parseLong(value) : 0;
    }

    /** A lenient image size, kept within 1..1000. */
    private static int size(String value, int dflt) {
        try {
            return Math.max(1, Math.min(1000, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static int type(JSONObject c) {
        return "live".equals(c.getString("kind")) ? 2 : "video".equals(c.getString("kind")) ? 3 : 10;
    }

    private static String typeName(JSONObject c) {
        return "live".equals(c.getString("kind")) ? "直播课" : "video".equals(c.getString("kind")) ? "录播课" : "课程包";
    }

    private static String courseLink(JSONObject c) {
        String kind = c.getString("kind");
        return APP + "course/" + ("package".equals(kind) ? "group" : kind) + "?id=" + c.getLongValue("number");
    }

    private String img(String name) {
        return base + "/images/" + name + ".png";
    }

    private static String price(JSONObject c) {
        return String.format(Locale.US, "%.2f", c.getFloatValue("price"));
    }

    /** 1 not started, 2 living, 3 finished */
    private static int status(JSONObject schedule) {
        long start = time(schedule.getString("start"));
        long end = start + schedule.getLongValue("minutes") * 60000L;
        return now() < start ? 1 : now() < end ? 2 : 3;
    }

    private static String until(long until) {
        return until == NEVER ? "永久有效" : "有效期至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(until);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(time);
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in seed: " + text, e);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
