/*
 * Drives the 我的 tab through its account flows under Robolectric: registering with an SMS code,
 * logging in by password and by code, logging out, and changing the nickname, password and avatar.
 * Each test starts the app through AppTestBase helpers and switches to the tab. It then types into
 * fields and clicks buttons, and checks tip texts, toasts, shared preferences and static fields on
 * HDApplication. sentCode reads codes back from Robolectric's shadow SmsManager, so a message only
 * goes out once grantSms has run; sendsTheCodeOnceSmsIsAllowed covers permission that arrives
 * after the click. The tests rely on accounts the server already holds, such as 13800000001 with
 * password 111111.
 */
package com.example.zb.hongdu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.example.zb.hongdu.tool.SelectPicPopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的: register, log in by password and by SMS code, log out, nickname, password, avatar.
 */
public class MeTest extends AppTestBase {

    /**
     * Reads the last text handed to the SMS manager, checks its number and prefix, and returns its
     * final four characters as the code. For example, a text ending in ": 4821" yields "4821". If
     * no message has been sent, sms is null and the call fails.
     */
    private String sentCode(String phone) {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(phone, sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("【红包说】验证码: "));
        return sms.getText().substring(sms.getText().length() - 4);
    }

    /**
     * Passes only when the tip is red as well as matching, so a wrong colour fails even if the
     * text is right.
     */
    private void waitForTip(int id, String tip) {
        waitForText(id, tip);
        assertEquals(Color.RED, ((TextView) view(id)).getCurrentTextColor());
    }

    /**
     * The same button both opens the login form and logs out, so this helper is only valid while
     * logged out. Callers log out first. It does not wait for the outcome; callers wait for the
     * toast or tip themselves.
     */
    private void loginWithPassword(String phone, String pwd) {
        click(R.id.btnLoginInOrOut);
        type(R.id.etLoginPhoneNumber, phone);
        type(R.id.etLoginPwd, pwd);
        click(R.id.btnLogin);
    }

    /**
     * Only valid while logged in, because the same button opens the login form when logged out.
     */
    private void logout() {
        click(R.id.btnLoginInOrOut);
        waitForToast("注销成功");
    }

    @Test
    public void registers() throws Exception {
        grantSms();
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.btnRegYourself);
        assertShown(R.id.regHome);

        // Seven digits are refused before any SMS is sent. The tip is read right after the click,
        // so this check needs no server round trip.
        type(R.id.etRegPhoneNumber, "1390000");
        click(R.id.btnSendVerificationCodeReg);
        assertEquals("手机号无效", text(R.id.tvRegTip));

        // a phone that the server already has
        type(R.id.etRegPhoneNumber, "13800000001");
        click(R.id.btnSendVerificationCodeReg);
        type(R.id.etVerificationCodeReg, sentCode("13800000001"));
        // Fires the sent report that the system would deliver for the message, before registering.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send();
        click(R.id.btnReg);
        waitForTip(R.id.tvRegTip, "该手机号已经注册过了");

        type(R.id.etRegPhoneNumber, "13900000009");
        click(R.id.btnSendVerificationCodeReg);
        String code = sentCode("13900000009");
        // each message's report is told once
        ShadowToast.reset();
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("重新发送验证码", text(R.id.btnSendVerificationCodeReg));
        assertEquals(code, HDApplication.verificationCode);
        assertTrue(text(R.id.tvRegTip).endsWith("秒内有效"));
        // Picks a code that surely differs from the real one: "1111" when the sent code is "0000",
        // otherwise "0000".
        type(R.id.etVerificationCodeReg, code.equals("0000") ? "1111" : "0000");
        click(R.id.btnReg);
        assertEquals("验证码无效", text(R.id.tvRegTip));

        // the code holds only for the phone it was sent to
        type(R.id.etRegPhoneNumber, "13900000006");
        type(R.id.etVerificationCodeReg, code);
        view(R.id.btnReg).performClick();
        assertEquals("验证码无效", text(R.id.tvRegTip));

        // Going back to the phone the code was sent to, with the same code still typed, now
        // succeeds.
        type(R.id.etRegPhoneNumber, "13900000009");
        click(R.id.btnReg);
        waitForToast("注册成功");
        assertShown(R.id.meHome);
        assertEquals("手机号: 13900000009", text(R.id.tvYourPhoneNum));
        // The server names a new user 书友 followed by the last four digits of the phone, which
        // gives 书友0009 for 13900000009.
        assertEquals("昵称: 书友0009", text(R.id.tvYourNickname));
        assertEquals("注销", text(R.id.btnLoginInOrOut));
        assertEquals("13900000009", HDApplication.sharedPreferences.getString("phone", null));
        // kept URL-encoded as the server sends it, decoded where shown
        assertEquals(URLEncoder.encode("书友0009", "UTF-8"), HDApplication.sharedPreferences.getString("nickname", null));
        // Preferences hold every value as a string, including "true" for the logged-in flag. The
        // new account's uid is also the current room id, so the room shown is the user's own,
        // still empty, bookcase.
        assertEquals("5", HDApplication.sharedPreferences.getString("uid", null));
        assertEquals("true", HDApplication.sharedPreferences.getString("logined", null));
        assertEquals("5", HDApplication.currentBookRoomId);
        assertEquals("我的书橱", text(R.id.tvTitleOfBookcase));
        assertTrue(HDApplication.booksForBookcase.isEmpty());
    }

    @Test
    public void logsInWithPasswordAndStaysLoggedIn() throws Exception {
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.btnLoginInOrOut);
        assertShown(R.id.loginHome);
        click(R.id.btnLogin);
        assertEquals("手机号不能为空", text(R.id.tvLoginTip));
        type(R.id.etLoginPhoneNumber, "13800000001");
        click(R.id.btnLogin);
        assertEquals("密码不能为空", text(R.id.tvLoginTip));
        type(R.id.etLoginPwd, "wrong");
        click(R.id.btnLogin);
        waitForTip(R.id.tvLoginTip, "密码错误");

        type(R.id.etLoginPwd, "111111");
        click(R.id.btnLogin);
        waitForToast("登录成功");
        assertShown(R.id.meHome);
        assertEquals("手机号: 13800000001", text(R.id.tvYourPhoneNum));
        assertEquals("昵称: 林黛玉", text(R.id.tvYourNickname));
        assertEquals("ava1.png", HDApplication.sharedPreferences.getString("avatar", null));
        // The bookcase, favourites and user list load after the login completes, so the test polls
        // until they reach their counts for user 1: three books, one favourite, three users.
        waitUntil("my books, favourites and users", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.booksForBookcase.size() == 3 && HDApplication.favorites.size() == 1
                        && HDApplication.usersAll.size() == 3;
            }
        });
        assertEquals("唐诗三百首", HDApplication.booksForBookcase.get(0).bookname);

        // a fresh start keeps the login
        setUpStatics();
        startApp();
        waitUntil("my books", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDApplication.booksForBookcase.size() == 3;
            }
        });
        assertEquals("我的书橱", text(R.id.tvTitleOfBookcase));
        tab(HDApplication.tab_me);
        assertEquals("手机号: 13800000001", text(R.id.tvYourPhoneNum));
        assertEquals("昵称: 林黛玉", text(R.id.tvYourNickname));
    }

    @Test
    public void logsInWithSmsCode() {
        grantSms();
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.btnLoginInOrOut);
        type(R.id.etLoginPhoneNumber, "13800000002");
        // The button switches between password and code mode. The second click restores the
        // password field and the button's label, and the click at 183 returns to code mode.
        click(R.id.btnLoginWithVerificationCode);
        assertFalse(shown(R.id.etLoginPwd));
        assertShown(R.id.etVerificationCodeLogin);
        assertShown(R.id.btnSendVerificationCodeLogin);
        click(R.id.btnLoginWithVerificationCode);
        assertShown(R.id.etLoginPwd);
        assertFalse(shown(R.id.btnSendVerificationCodeLogin));
        assertEquals("使用验证码登录", text(R.id.btnLoginWithVerificationCode));

        click(R.id.btnLoginWithVerificationCode);
        click(R.id.btnSendVerificationCodeLogin);
        String code = sentCode("13800000002");
        type(R.id.etVerificationCodeLogin, code.equals("0000") ? "1111" : "0000");
        click(R.id.btnLogin);
        assertEquals("验证码错误", text(R.id.tvLoginTip));
        type(R.id.etVerificationCodeLogin, code);
        // The right code for a different phone is refused, because a code counts only for the
        // number it was sent to.
        type(R.id.etLoginPhoneNumber, "13800000001");
        click(R.id.btnLogin);
        assertEquals("验证码错误", text(R.id.tvLoginTip));
        type(R.id.etLoginPhoneNumber, "13800000002");
        click(R.id.btnLogin);
        waitForToast("登录成功");
        assertEquals("昵称: 贾宝玉", text(R.id.tvYourNickname));
        assertEquals("2", HDApplication.uid);
    }

    @Test
    public void logsOut() {
        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        startApp();
        tab(HDApplication.tab_me);
        // Cleared so that showedToast finds the login-required toast shown by the bookcase after
        // logging out.
        ShadowToast.reset();
        logout();
        assertTrue(ShadowToast.showedToast("登录后才能看到书籍"));
        assertEquals("登录", text(R.id.btnLoginInOrOut));
        assertFalse(shown(R.id.tvYourNickname));
        // Logging out drops the saved flag, the uid and the loaded books.
        assertNull(HDApplication.sharedPreferences.getString("logined", null));
        assertNull(HDApplication.uid);
        assertTrue(HDApplication.booksForBookcase.isEmpty());
    }

    @Test
    public void changesNickname() {
        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.tvYourNickname);
        assertShown(R.id.changeNicknameHolder);
        // An empty nickname is refused with a toast, and no request is needed to do so.
        click(R.id.tvSaveNickname);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.etNickname, "潇湘妃子");
        click(R.id.tvSaveNickname);
        waitForToast("昵称修改成功");
        assertEquals("昵称: 潇湘妃子", text(R.id.tvYourNickname));

        // Logging out and back in shows that the new nickname came back from the server, not only
        // from the view.
        logout();
        loginWithPassword("13800000001", "111111");
        waitForToast("登录成功");
        assertEquals("昵称: 潇湘妃子", text(R.id.tvYourNickname));
    }

    @Test
    public void changesPassword() {
        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.btnChangePwd);
        assertShown(R.id.changePwdHolder);
        // The checks run in a fixed order: old password, new password, repeat, then match. Each
        // answers with an immediate toast. A wrong old password is only detected by the server,
        // hence waitForToast at 255.
        click(R.id.tvSavePwd);
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.etOldPwd, "000000");
        click(R.id.tvSavePwd);
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.etNewPwd, "654321");
        click(R.id.tvSavePwd);
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        type(R.id.etNewPwdAgain, "654320");
        click(R.id.tvSavePwd);
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.etNewPwdAgain, "654321");
        click(R.id.tvSavePwd);
        waitForToast("旧密码错误");
        type(R.id.etOldPwd, "111111");
        click(R.id.tvSavePwd);
        waitForToast("密码修改成功");

        logout();
        // The old password is now refused and the new one accepted.
        loginWithPassword("13800000001", "111111");
        waitForTip(R.id.tvLoginTip, "密码错误");
        type(R.id.etLoginPwd, "654321");
        click(R.id.btnLogin);
        waitForToast("登录成功");
    }

    @Test
    public void changesAvatar() throws Exception {
        startApp();
        tab(HDApplication.tab_me);
        // Before login, a tap on the avatar only shows the no-login toast.
        click(R.id.ivYourAvatar);
        assertEquals(activity.getString(R.string.no_login_tip), ShadowToast.getTextOfLatestToast());

        loggedInAs(1, "13800000001", "林黛玉", "ava1.png");
        click(R.id.ivYourAvatar);
        // Logging in via loggedInAs without a restart is enough for the tap to open
        // SelectPicPopupWindow for a result. The test answers it with a temp copy of ava2.png as
        // the picked picture.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicPopupWindow.class.getName(), pick.getComponent().getClassName());
        File picture = File.createTempFile("picked", ".png");
        Files.copy(new File("stubs/server/img/ava2.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(pick, 1, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("头像修改成功");

        // Once uploaded, the progress value equals the total byte count.
        assertTrue(HDApplication.totalSize > 0);
        assertEquals(HDApplication.totalSize, HDApplication.progressValue);
        assertEquals("0%", text(R.id.tvAvaProgress));
        String avatar = HDApplication.sharedPreferences.getString("avatar", null);
        // The server stores the upload under a name beginning with "up", and serves that name back
        // from Home/getAvatar.
        assertTrue(avatar.startsWith("up"));
        HttpURLConnection conn = (HttpURLConnection) new URL(activity.getString(R.string.url)
                + "Home/getAvatar?avatarName=" + avatar).openConnection();
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void expiredCodeIsRefused() {
        grantSms();
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.btnRegYourself);
        type(R.id.etRegPhoneNumber, "13900000008");
        click(R.id.btnSendVerificationCodeReg);
        String code = sentCode("13900000008");
        // 121 seconds of main-looper time run the delayed expiry. This clears the stored code and
        // shows the expired tip, after which the old code is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertNull(HDApplication.verificationCode);
        assertEquals("验证码已过期，请重新发送", text(R.id.tvRegTip));
        type(R.id.etVerificationCodeReg, code);
        click(R.id.btnReg);
        assertEquals("验证码无效", text(R.id.tvRegTip));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        startApp();
        tab(HDApplication.tab_me);
        // With the server stopped, the login fails with the generic red tip. The server is started
        // again at the end.
        stopServer();
        loginWithPassword("13800000001", "111111");
        waitForTip(R.id.tvLoginTip, "产生未知错误,请重试");
        startServer();
    }

    @Test
    public void sendsTheCodeOnceSmsIsAllowed() {
        startApp();
        tab(HDApplication.tab_me);
        click(R.id.btnRegYourself);
        type(R.id.etRegPhoneNumber, "13900000007");
        click(R.id.btnSendVerificationCodeReg);
        // Without permission, the click only requests SEND_SMS and sends nothing.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowSmsManager.TextSmsParams before = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Null if no SMS has gone out yet; otherwise an earlier message to another number.
        assertTrue(before == null || !before.getDestinationAddress().equals("13900000007"));
        grantSms();
        // Answers the permission request with its own request code. Only then is the code sent,
        // and it matches the one the app keeps.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(HDApplication.verificationCode, sentCode("13900000007"));
    }
}
