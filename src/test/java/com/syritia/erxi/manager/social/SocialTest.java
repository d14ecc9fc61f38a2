/*
 * Plays sharing and third-party login as the JavaScript side would, through NativeNotification,
 * with every reply collected by one callback into a queue. Setup installs the WeChat and Weibo
 * packages. The apps' answers are then delivered by creating WXEntryActivity, by sending a new
 * intent to the main activity, or by calling onActivityResult. A local HTTP server answers the
 * WeChat and Weibo user API calls: it records each request URI and replies with the body
 * registered for its path, or with 404. Tests pop answers in order, so a missing reply times out
 * and an extra one shows up as a mismatch.
 */
package com.syritia.erxi.manager.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sun.net.httpserver.HttpServer;
import com.syritia.erxi.MainActivity;
import com.syritia.erxi.TestApp;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.manager.ManagerFactory;
import com.syritia.erxi.manager.social.weibo.sdk.UsersAPI;
import com.syritia.erxi.manager.social.weichat.WechatManger;
import com.syritia.erxi.manager.social.weichat.WechatMangerImpl;
import com.syritia.erxi.manager.social.weichat.WechatUseInfoLoader;
import com.syritia.erxi.module.react.NativeNotification;
import com.syritia.erxi.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Share and third-party login, played as JS calls NativeNotification; the apps answer as they would. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private static final String URL = "https://erxi.example/p/1";
    /**
     * Filled by the code under test and drained by the test thread, so the list is synchronized.
     */
    private final List<Object[]> answers = Collections.synchronizedList(new ArrayList<>());
    private final Callback cb = answers::add;
    /**
     * Maps a request path to the body to send; a path with no entry gets an empty 404.
     */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Each request's path and query, in order, so tests can check the parameters that were sent.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private NativeNotification js;

    @Before
    public void start() throws Exception {
        // Registers both package names with the shadow package manager, so the code sees these
        // apps as installed.
        for (String pkg : new String[] {"com.tencent.mm", "com.sina.weibo"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        app = TestApp.startMain();
        main = app.get();
        js = TestApp.module(main, NativeNotification.class);
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            String body = replies.get(ex.getRequestURI().getPath());
            byte[] b = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // The status and exact body length are sent before the body; a missing path gets 404
            // with a zero-length body.
            ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Points the static server address of both loaders at this server, so token and user
        // requests reach it.
        WechatUseInfoLoader.API_SERVER = UsersAPI.API_SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // UserInfo.answer is static, so it is cleared to keep one test's QQ reply from reaching
        // another.
        UserInfo.answer = null;
    }

    /**
     * Waits for an answer and removes the oldest, so answers are checked in the order they
     * arrived.
     */
    private Object[] answer() {
        TestApp.waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private Map<String, Object> user() {
        // A successful login has true first and the user map second, converted to a HashMap so it
        // can be compared.
        Object[] a = answer();
        assertEquals(true, a[0]);
        return ((WritableNativeMap) a[1]).toHashMap();
    }

    private static Map<String, Object> user(String type, String account, boolean female, String avatar, String nickname, String city) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("account", account);
        // The expected password is the MD5 hex of the account.
        m.put("password", KSystemUtils.md5Hex(account));
        m.put("female", female);
        m.put("avatar", avatar);
        m.put("nickname", nickname);
        m.put("city", city);
        return m;
    }

    /** WeChat answers by starting WXEntryActivity. */
    private static void wechatAnswers(String type, int errCode, String transaction, String code) {
        // create() alone makes the entry activity handle the reply extras; it must finish itself
        // afterwards.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", type)
                .putExtra("wx_errCode", errCode).putExtra("wx_transaction", transaction).putExtra("wx_code", code)).create().get();
        assertTrue(entry.isFinishing());
    }

    private void shareToWechat(String platform, int scene, int errCode) {
        js.Share(platform, "标题", "内容", null, URL, cb);
        // The request handed to the WeChat API; scene, title and web page URL must match what was
        // shared.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(scene, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Replying with the request's transaction ties the answer to that share; errCode 0 means
        // success and anything else means failure.
        wechatAnswers("message", errCode, req.transaction, null);
        assertEquals(errCode == 0, answer()[0]);
    }

    @Test
    public void share() {
        // An unknown platform fails at once.
        js.Share("facebook", "标题", "内容", null, URL, cb);
        assertEquals(false, answer()[0]);

        shareToWechat("wechat", 0, 0);
        // Timeline uses scene 1; errCode -2, the cancel code in the login test, makes the share
        // fail.
        shareToWechat("wechat_timeline", 1, -2);

        js.Share("weibo", "标题", "内容", null, URL, cb);
        SendMultiMessageToWeiboRequest wb = WeiboShareSDK.lastRequest;
        // Weibo's text is the title wrapped in 【】 brackets.
        assertEquals("【标题】", wb.multiMessage.textObject.text);
        assertEquals(URL, wb.multiMessage.mediaObject.actionUrl);
        // Weibo answers through a new intent carrying the request's transaction.
        app.newIntent(new Intent().putExtra("wb_transaction", wb.transaction).putExtra("wb_errCode", 0));
        assertEquals(true, answer()[0]);

        js.Share("qq", "标题", "内容", null, URL, cb);
        // QQ answers through onActivityResult with a JSON response; ret 0 counts as success.
        main.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("qq_response", "{\"ret\":0}"));
        assertEquals(true, answer()[0]);

        WechatMangerImpl wechat = (WechatMangerImpl) ManagerFactory.getInstance().getManager(WechatManger.class);
        // Called on the manager directly with its own listener; true sends to scene 1 and the text
        // goes in a WXTextObject.
        wechat.shareText(main, "标题", "一段话", true, (ok, p) -> answers.add(new Object[] {ok}));
        SendMessageToWX.Req text = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(1, text.scene);
        assertEquals("一段话", ((WXTextObject) text.message.mediaObject).text);
        wechatAnswers("message", 0, text.transaction, null);
        assertEquals(true, answer()[0]);
    }

    private String wechatLogin(int errCode) {
        js.ThirdPartyLogin("wechat", cb);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.lastReq;
        assertEquals("snsapi_userinfo", req.scope);
        // Every WeChat reply carries the code C0DE, which the server later sees in the token
        // request.
        wechatAnswers("auth", errCode, req.transaction, "C0DE");
        return req.transaction;
    }

    @Test
    public void wechatLogin() {
        // The code is exchanged for a token, and the token and openid then fetch the user; sex 2
        // gives female true and unionid becomes the account.
        replies.put("/sns/oauth2/access_token", "{\"access_token\":\"WXT\",\"openid\":\"OPEN1\",\"expires_in\":7200}");
        replies.put("/sns/userinfo", "{\"unionid\":\"UNION1\",\"sex\":2,\"headimgurl\":\"http://wx/h.png\",\"nickname\":\"小微\",\"city\":\"Hangzhou\"}");
        wechatLogin(0);
        assertEquals(user("wechat", "UNION1", true, "http://wx/h.png", "小微", "Hangzhou"), user());
        // The first request carries the code with the authorization_code grant; the second passes
        // the token and openid from the first reply.
        assertTrue(asked.get(0), asked.get(0).contains("&code=C0DE&grant_type=authorization_code"));
        assertTrue(asked.get(1), asked.get(1).endsWith("/sns/userinfo?access_token=WXT&openid=OPEN1"));

        // the server refuses the code
        replies.put("/sns/oauth2/access_token", "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
        wechatLogin(0);
        Object[] refused = answer();
        // An errcode reply fails the login with no user data.
        assertEquals(false, refused[0]);
        assertEquals(null, refused[1]);

        // the user cancels in WeChat: the server is not asked
        asked.clear();
        wechatLogin(-2);
        assertEquals(false, answer()[0]);
        assertTrue(asked.isEmpty());
    }

    @Test
    public void weiboAndQqLogin() {
        // Gender m gives female false, idstr becomes the account, and with no city in the reply
        // the city is empty.
        replies.put("/2/users/show.json", "{\"idstr\":\"5001\",\"gender\":\"m\",\"avatar_large\":\"http://wb/l.jpg\",\"name\":\"微博君\"}");
        js.ThirdPartyLogin("weibo", cb);
        main.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("access_token", "WBT")
                .putExtra("uid", "5001").putExtra("expires_in", "3600"));
        assertEquals(user("weibo", "5001", false, "http://wb/l.jpg", "微博君", ""), user());
        // The token and uid come from the activity result, not from the server.
        assertTrue(asked.get(0), asked.get(0).endsWith("/2/users/show.json?access_token=WBT&uid=5001"));
        // an expired token fails the login
        js.ThirdPartyLogin("weibo", cb);
        main.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("access_token", "WBT")
                .putExtra("uid", "5001").putExtra("expires_in", "0"));
        assertEquals(false, answer()[0]);

        Intent qq = new Intent().putExtra("qq_response", "{\"access_token\":\"QT\",\"openid\":\"QOPEN\",\"expires_in\":7776000}");
        // QQ's user server is not reached unless this test sets its answer
        js.ThirdPartyLogin("qq", cb);
        // With no UserInfo.answer set, this first attempt fails even though the token reply is
        // valid.
        main.onActivityResult(11101, Activity.RESULT_OK, qq);
        assertEquals(false, answer()[0]);
        // figureurl_2 becomes the avatar, this gender value gives female true, and the openid
        // QOPEN becomes the account.
        UserInfo.answer = "{\"gender\":\"女\",\"figureurl_2\":\"http://qq/100\",\"nickname\":\"Q友\",\"city\":\"深圳\"}";
        js.ThirdPartyLogin("qq", cb);
        main.onActivityResult(11101, Activity.RESULT_OK, qq);
        assertEquals(user("qq", "QOPEN", true, "http://qq/100", "Q友", "深圳"), user());

        for (String platform : new String[] {"weibo", "qq"}) {
            js.ThirdPartyLogin(platform, cb);
            // A cancelled result with a null intent fails both platforms.
            main.onActivityResult(1, Activity.RESULT_CANCELED, null);
            assertEquals(false, answer()[0]);
        }
        js.ThirdPartyLogin("twitter", cb);
        assertEquals(false, answer()[0]);
        // No answer is left over, so each call above was answered exactly once.
        assertTrue(answers.isEmpty());
    }
}
