/*
 * Drives the "me" screen by switching between three panels inside one inflated layout: a profile
 * home scroll view, a registration panel and a login panel. Registration and login first check the
 * phone number format. The code-based flows also compare the typed code with
 * HDApplication.verificationCode and HDApplication.verificationPhone. Every accepted request is
 * built as a key/value map, serialized with AccessNetwork.getPostDataString, passed through
 * MyEncrypt and handed to an inner AsyncTask. Each task's onPostExecute parses the reply with
 * AccessNetwork.getHashMapFromString and updates the views. The preference keys "logined",
 * "phone", "nickname", "avatar" and "uid" in HDApplication.sharedPreferences carry the session
 * between the click handlers, the tasks and later creations of the fragment.
 */
package com.example.zb.hongdu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.common.Data;
import com.example.zb.hongdu.common.Miscellaneous;
import com.example.zb.hongdu.tool.AccessNetwork;
import com.example.zb.hongdu.tool.CheckLogin;
import com.example.zb.hongdu.tool.MyTimer;
import com.example.zb.hongdu.tool.Picture;
import com.example.zb.hongdu.tool.SMS;
import com.example.zb.hongdu.tool.SelectPicPopupWindow;
import com.example.zb.hongdu.tool.Upload;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static com.example.zb.hongdu.tool.Cryptography_Android.MyDecrypt;
import static com.example.zb.hongdu.tool.Cryptography_Android.MyEncrypt;

/**
 * 我的fragment
 */
public class MeFragment extends Fragment {
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Holds the phone number between the click that starts a registration or login request and the
     * task callback that stores it. RegAccessNetwork and LoginAccessNetwork read "phone" from this
     * map rather than from the edit text. RegAccessNetwork removes it on every failure path, and
     * UploadAvatarAccessNetwork also puts the new avatar name here.
     */
    private HashMap<String, String> userInfo = new HashMap<>();   // 用来作为临时存放注册和登录用户信息的变量
    /**
     * Static, so it belongs to the class rather than to one fragment instance. btnCancelReg
     * returns to the login panel only when the value equals "login"; any other value returns to
     * the home panel. It is set to "home" when registration is opened from home and by
     * btnToHomeFromLogin, and to "login" when the login panel is opened.
     */
    private static String returnTo = "home";  // 用来标记从"注册"和"登录"页面返回哪里
    /**
     * Set in onActivityResult just before UploadAvatarAccessNetwork starts, and read in its
     * doInBackground. The task's only parameter is the MyEncrypt output, so the image reaches the
     * upload through this static field instead of through the task parameters.
     */
    private static Bitmap bitmapAva = null;   // 待上传的头像图片

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay even though it does nothing.
     */
    public MeFragment() {
    }

    /**
     * Inflates the layout and looks each view up once. It then attaches every listener as an
     * anonymous class that captures the final locals. Finally, if CheckLogin reports a stored
     * login, it posts a runnable that fills the profile panel. The listeners share no state with
     * each other except returnTo, userInfo, the preferences and the HDApplication fields.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // 生成布局文件，这事所有操作的前提
        final View rootView = inflater.inflate(R.layout.fragment_me, container, false);

        // 找到各布局元素
        final TextView tvRegTip = (TextView) rootView.findViewById(R.id.tvRegTip);
        final TextView tvLoginTip = (TextView) rootView.findViewById(R.id.tvLoginTip);
        final TextView tvCancelNickname = (TextView) rootView.findViewById(R.id.tvCancelNickname);
        final TextView tvCancelPwd = (TextView) rootView.findViewById(R.id.tvCancelPwd);
        final TextView tvSaveNickname = (TextView) rootView.findViewById(R.id.tvSaveNickname);
        final TextView tvSavePwd = (TextView) rootView.findViewById(R.id.tvSavePwd);
        final EditText etRegPhoneNumber = (EditText) rootView.findViewById(R.id.etRegPhoneNumber);
        final EditText etLoginPhoneNumber = (EditText) rootView.findViewById(R.id.etLoginPhoneNumber);
        final EditText etLoginPwd = (EditText) rootView.findViewById(R.id.etLoginPwd);
        final EditText etVCLogin = (EditText) rootView.findViewById(R.id.etVerificationCodeLogin);
        final EditText etVCReg = (EditText) rootView.findViewById(R.id.etVerificationCodeReg);
        final EditText etNickname = (EditText) rootView.findViewById(R.id.etNickname);
        final EditText etOldPwd = (EditText) rootView.findViewById(R.id.etOldPwd);
        final EditText etNewPwd = (EditText) rootView.findViewById(R.id.etNewPwd);
        final EditText etNewPwdAgain = (EditText) rootView.findViewById(R.id.etNewPwdAgain);
        Button btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
        final Button btnLoginWithVC = (Button) rootView.findViewById(R.id.btnLoginWithVerificationCode);
        final Button btnRegNewUser = (Button) rootView.findViewById(R.id.btnRegNewUser);
        Button btnCancelReg = (Button) rootView.findViewById(R.id.btnCancelReg);
        Button btnReg = (Button) rootView.findViewById(R.id.btnReg);
        final Button btnSendVCLogin = (Button) rootView.findViewById(R.id.btnSendVerificationCodeLogin);
        final Button btnSendVCReg = (Button) rootView.findViewById(R.id.btnSendVerificationCodeReg);
        final TextView tvYourNickname = (TextView) rootView.findViewById(R.id.tvYourNickname);
        final Button btnChangePwd = (Button) rootView.findViewById(R.id.btnChangePwd);
        final Button btnLoginInOrOut = (Button) rootView.findViewById(R.id.btnLoginInOrOut);
        final Button btnRegYourself = (Button) rootView.findViewById(R.id.btnRegYourself);
        Button btnToHomeFromLogin = (Button) rootView.findViewById(R.id.btnToHomeFromLogin);
        final TextView tvYourPhoneNum = (TextView) rootView.findViewById(R.id.tvYourPhoneNum);
        // These three containers are the panels. The listeners below move between them by making
        // one VISIBLE and setting the others GONE, so only one of home, registration or login is
        // shown at a time.
        final LinearLayout llChangeNicknameHolder = (LinearLayout) rootView.findViewById(R.id.changeNicknameHolder);
        final LinearLayout llChangePwdHolder = (LinearLayout) rootView.findViewById(R.id.changePwdHolder);
        final LinearLayout llRegHome = (LinearLayout) rootView.findViewById(R.id.regHome);
        final LinearLayout llLoginHome = (LinearLayout) rootView.findViewById(R.id.loginHome);
        final ScrollView svMeHome = (ScrollView) rootView.findViewById(R.id.meHome);

        // 加载动画，注册
        final ImageView ivRegLoading = (ImageView) rootView.findViewById(R.id.ivRegLoading);
        // The animated drawable is loaded into both loading images up front. RegAccessNetwork and
        // LoginAccessNetwork then only toggle the visibility of these images around their network
        // calls.
        Glide.with(this).load(R.drawable.loading).into(ivRegLoading);

        // 加载动画，登录
        final ImageView ivLoginLoading = (ImageView) rootView.findViewById(R.id.ivLoginLoading);
        Glide.with(this).load(R.drawable.loading).into(ivLoginLoading);

        // 加载你的头像
        final ImageView ivYourAvatar = (ImageView) rootView.findViewById(R.id.ivYourAvatar);

        // ############################################
        // #################  按钮监听事件 开始 #################
        // ############################################

        // 注册你自己,注册按钮注册响应事件
        btnRegYourself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录是从哪里打开注册页面的（为了方便返回），结果存放在returnTo变量里
                returnTo = "home";
                etVCReg.setText("");
                etRegPhoneNumber.setText("");
                tvRegTip.setText("");
                svMeHome.setVisibility(View.GONE);
                llRegHome.setVisibility(View.VISIBLE);
                llLoginHome.setVisibility(View.GONE);
            }
        });

        // 发送验证码按钮(注册页面)的事件监听,给出提示信息和发送短信
        btnSendVCReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validatePhoneNum accepts exactly eleven digits. A ten-digit input such as
                // "1381234567" therefore takes the else branch and shows the red tip.
                // SendVerificationCode also skips an empty number, but an empty string never
                // passes validation anyway.
                String phoneNum = etRegPhoneNumber.getText().toString();
                if (validatePhoneNum(phoneNum)) {
                    tvRegTip.setVisibility(View.INVISIBLE);
                    // The caption changes to the resend text before sending. btnCancelReg later
                    // puts the original caption back.
                    btnSendVCReg.setText(getString(R.string.resend_verification_code));
                    // tvRegTip is passed along so that MyTimer.startTimer, called inside
                    // SendVerificationCode, receives the registration panel's tip view.
                    SendVerificationCode(phoneNum, tvRegTip);
                } else {
                    // validate phone number
                    tvRegTip.setText("手机号无效");
                    tvRegTip.setTextColor(RED);
                    tvRegTip.setVisibility(View.VISIBLE);
                }
            }
        });

        // 注册按键对应的事件监听
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration goes ahead only when the phone is valid and both the typed code and
                // the phone equal the HDApplication values. Because of this, a code sent to one
                // number cannot register a different number.
                final String phoneStr = etRegPhoneNumber.getText().toString();
                String vc = etVCReg.getText().toString();
                if (validatePhoneNum(phoneStr)) {
                    if (vc.equals(HDApplication.verificationCode) && phoneStr.equals(HDApplication.verificationPhone)) {
                        // The countdown started by SendVerificationCode is stopped as soon as the
                        // code is accepted, before the request is sent.
                        MyTimer.cancelTimer();
                        final String url = getString(R.string.url);
                        // 组装数据
                        HashMap<String, String> dataMap = new HashMap<>();
                        // The inner map names the model and the operation using string resources,
                        // followed by the phone. The reply's fields are read back in
                        // RegAccessNetwork.
                        dataMap.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                        dataMap.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_reg));
                        dataMap.put("phone", phoneStr);
                        // The phone is copied into userInfo so that RegAccessNetwork.onPostExecute
                        // can write it to the "phone" preference when the server reports success.
                        userInfo.put("phone", phoneStr);
                        // The body is built in two layers. First the inner map is serialized and
                        // passed through MyEncrypt. Then that result becomes the single value of
                        // an outer map keyed by server_index_action_param_name, which is
                        // serialized again. The other request builders in this class use the same
                        // two layers.
                        String dataStr = AccessNetwork.getPostDataString(dataMap);
                        // 加密传输的数据
                        String encryptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);
                        HashMap<String, String> postParam = new HashMap<>();
                        postParam.put(getString(R.string.server_index_action_param_name), encryptDataStr);
                        String postParamStr = AccessNetwork.getPostDataString(postParam);
                        RegAccessNetwork regAccessNetwork = new RegAccessNetwork();
                        // The AsyncTask parameters are positional: doInBackground reads params[0]
                        // as the URL and params[1] as the POST body.
                        regAccessNetwork.execute(url, postParamStr);
                    } else {
                        tvRegTip.setText("验证码无效");
                        tvRegTip.setTextColor(RED);
                        tvRegTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvRegTip.setText("手机号无效");
                    tvRegTip.setTextColor(RED);
                    tvRegTip.setVisibility(View.VISIBLE);
                }
            }
        });

        // 取消注册绑定取消事件，使用户可以跳转到"登录"页面
        btnCancelReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the initial send caption so the next visit to registration starts
                // fresh. The timer is cancelled last so that no countdown keeps running after the
                // panel is left.
                btnSendVCReg.setText(getString(R.string.send_verification_code));
                llRegHome.setVisibility(View.GONE);
                // This is the only place returnTo is read. For example, opening the login panel
                // from home, then choosing "register" there, then cancelling returns to the login
                // panel.
                if (returnTo.equals("login")) {
                    llLoginHome.setVisibility(View.VISIBLE);
                } else {
                    svMeHome.setVisibility(View.VISIBLE);
                }
                MyTimer.cancelTimer();
            }
        });

        // 点击你的头像,更改头像
        ivYourAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user counts as logged in only when "logined" holds the string "true". A
                // missing key yields null and is treated as logged out. The picker's result
                // arrives in onActivityResult under request_code_uploadAva.
                String loginStatus = HDApplication.sharedPreferences.getString("logined", null);
                if (loginStatus != null && loginStatus.equals("true")) {
                    Intent intent = new Intent(getActivity(), SelectPicPopupWindow.class);
                    startActivityForResult(intent, HDApplication.request_code_uploadAva);
                } else {
                    Toast.makeText(HDApplication.hdContext, R.string.no_login_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 注销用户/登录用户按钮
        btnLoginInOrOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login tip belongs to the login panel. It is hidden before either branch runs
                // so a stale message does not show when that panel is opened next.
                rootView.findViewById(R.id.tvLoginTip).setVisibility(View.GONE);
                SharedPreferences sp = HDApplication.sharedPreferences;
                String logined = sp.getString("logined", null);
                // The button's meaning comes from the preference, not from its caption. In the
                // logged-in branch, "logined" is removed right away, before the server replies.
                // The screen therefore returns to the logged-out state whatever the logout request
                // returns.
                if (logined != null && logined.equals("true")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("logined");
                    editor.apply();
                    // 加密数据集
                    HashMap<String, String> dataMapLoginOut = new HashMap<>();
                    dataMapLoginOut.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                    dataMapLoginOut.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_loginout));
                    // The "phone" preference is read for the request but is not removed. "uid" is
                    // cleared only by LoginOutAccessNetwork, and only when the server reports
                    // success.
                    dataMapLoginOut.put("phone", sp.getString("phone", null));
                    String dataStr = AccessNetwork.getPostDataString(dataMapLoginOut);
                    String encrptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);
                    String serverIndexParamName = getString(R.string.server_index_action_param_name);
                    HashMap<String, String> dataMapPostParam = new HashMap<>();
                    dataMapPostParam.put(serverIndexParamName, encrptDataStr);
                    String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);
                    String url = getString(R.string.url);
                    // 开启异步任务访问网络
                    LoginOutAccessNetwork loginOutAccessNetwork = new LoginOutAccessNetwork();
                    loginOutAccessNetwork.execute(url, postParamStr);
                    // 调整到登录前的界面
                    llChangeNicknameHolder.setVisibility(View.GONE);
                    llChangePwdHolder.setVisibility(View.GONE);
                    tvYourNickname.setVisibility(View.GONE);
                    tvYourPhoneNum.setVisibility(View.GONE);
                    btnChangePwd.setVisibility(View.GONE);
                    btnRegYourself.setVisibility(View.VISIBLE);
                    btnLoginInOrOut.setText("登录");
                } else {
                    // 记录是从哪里打开登录页面的（为了方便返回），结果存放在returnTo变量里
                    returnTo = "login";
                    etVCLogin.setText("");
                    etLoginPwd.setText("");
                    etLoginPhoneNumber.setText("");
                    svMeHome.setVisibility(View.GONE);
                    llRegHome.setVisibility(View.GONE);
                    llLoginHome.setVisibility(View.VISIBLE);
                }
            }
        });

        // 从登录界面返回我的界面
        btnToHomeFromLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the return target. The panels are looked up again through rootView, which
                // points at the same views as the locals svMeHome and llLoginHome.
                returnTo = "home";
                rootView.findViewById(R.id.meHome).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.loginHome).setVisibility(View.GONE);
            }
        });

        // 去注册绑定用户注册事件
        btnRegNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnTo is not changed here, so it stays "login". Cancelling registration
                // opened from this button therefore returns to the login panel. Any running login
                // countdown is cancelled.
                etRegPhoneNumber.setText("");
                etVCReg.setText("");
                tvRegTip.setText("");
                llLoginHome.setVisibility(View.GONE);
                llRegHome.setVisibility(View.VISIBLE);
                MyTimer.cancelTimer();
            }
        });

        // 登录按键对应的事件监听
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String loginPhoneNum = etLoginPhoneNumber.getText().toString();
                // 准备服务器地址和参数名
                final String url = getString(R.string.url);
                final String serverIndexParamName = getString(R.string.server_index_action_param_name);
                // 对手机号进行验证
                String loginChoiceText = btnLoginWithVC.getText().toString();
                Boolean loginChoice = loginChoiceText.equals(getString(R.string.login_use_verification_code));
                // An empty phone gets its own message, checked before the eleven-digit format
                // check.
                if (loginPhoneNum.equals("")) {
                    tvLoginTip.setText("手机号不能为空");
                    tvLoginTip.setTextColor(RED);
                    tvLoginTip.setVisibility(View.VISIBLE);
                } else if (validatePhoneNum(loginPhoneNum)) {
                    tvLoginTip.setVisibility(View.GONE);
                    // 判断是短信验证码登录还是密码登录
                    if (loginChoice) {
                        // Password login: an empty password is rejected locally. Otherwise the
                        // request carries loginType "pwd" together with the password, and the
                        // phone is kept in userInfo for the callback.
                        String loginPwd = etLoginPwd.getText().toString();
                        if (loginPwd.equals("")) {
                            tvLoginTip.setText("密码不能为空");
                            tvLoginTip.setTextColor(RED);
                            tvLoginTip.setVisibility(View.VISIBLE);
                        } else {
                            // 加密数据集
                            HashMap<String, String> dataMapPwdLogin = new HashMap<>();
                            dataMapPwdLogin.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                            dataMapPwdLogin.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_login));
                            dataMapPwdLogin.put("phone", loginPhoneNum);
                            userInfo.put("phone", loginPhoneNum);
                            dataMapPwdLogin.put("loginType", "pwd");
                            dataMapPwdLogin.put("pwd", loginPwd);
                            String dataStr = AccessNetwork.getPostDataString(dataMapPwdLogin);
                            String encrptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);

                            HashMap<String, String> dataMapPostParam = new HashMap<>();
                            dataMapPostParam.put(serverIndexParamName, encrptDataStr);
                            String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

                            // 开启异步任务访问网络
                            LoginAccessNetwork loginAccessNetwork = new LoginAccessNetwork();
                            loginAccessNetwork.execute(url, postParamStr);
                        }
                    } else {
                        // Code login: the code must be non-empty and must match both the stored
                        // code and the stored phone. A wrong code and a right code typed under a
                        // different phone both show the same error.
                        String loginVerificationCode = etVCLogin.getText().toString();
                        if (loginVerificationCode.equals("")) {
                            tvLoginTip.setText("验证码不能为空");
                            tvLoginTip.setTextColor(RED);
                            tvLoginTip.setVisibility(View.VISIBLE);
                        } else {
                            if (!loginVerificationCode.equals(HDApplication.verificationCode) || !loginPhoneNum.equals(HDApplication.verificationPhone)) {
                                tvLoginTip.setText("验证码错误");
                                tvLoginTip.setTextColor(RED);
                                tvLoginTip.setVisibility(View.VISIBLE);
                            } else {
                                // The countdown stops once the code is accepted. This request
                                // carries loginType "vc" and no password.
                                MyTimer.cancelTimer();
                                // 加密数据集
                                HashMap<String, String> dataMapVCLogin = new HashMap<>();
                                dataMapVCLogin.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                                dataMapVCLogin.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_login));
                                dataMapVCLogin.put("phone", loginPhoneNum);
                                userInfo.put("phone", loginPhoneNum);
                                dataMapVCLogin.put("loginType", "vc");
                                String dataStr = AccessNetwork.getPostDataString(dataMapVCLogin);
                                String encrptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);

                                HashMap<String, String> dataMapPostParam = new HashMap<>();
                                dataMapPostParam.put(serverIndexParamName, encrptDataStr);
                                String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

                                // 开启异步任务访问网络
                                LoginAccessNetwork loginAccessNetwork = new LoginAccessNetwork();
                                loginAccessNetwork.execute(url, postParamStr);
                            }
                        }
                    }
                } else {
                    tvLoginTip.setText("手机号无效");
                    tvLoginTip.setTextColor(RED);
                    tvLoginTip.setVisibility(View.VISIBLE);
                }
            }
        });

        // 使用验证码登录阻绑定事件
        btnLoginWithVC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption doubles as the mode flag. Entering code mode hides the password
                // field and the register button and shows the send button. Leaving code mode
                // reverses this, cancels the countdown and resets the send caption.
                String txt = btnLoginWithVC.getText().toString();
                rootView.findViewById(R.id.tvLoginTip).setVisibility(View.GONE);
                if (txt.equals(getString(R.string.login_use_verification_code))) {
                    etLoginPwd.setVisibility(View.GONE);
                    etVCLogin.setVisibility(View.VISIBLE);
                    btnLoginWithVC.setText(getString(R.string.login_use_pwd));
                    btnRegNewUser.setVisibility(View.GONE);
                    btnSendVCLogin.setVisibility(View.VISIBLE);
                } else {
                    etLoginPwd.setVisibility(View.VISIBLE);
                    etVCLogin.setVisibility(View.GONE);
                    btnLoginWithVC.setText(getString(R.string.login_use_verification_code));
                    btnRegNewUser.setVisibility(View.VISIBLE);
                    btnSendVCLogin.setVisibility(View.GONE);
                    // 取消定时验证码刷新时间
                    MyTimer.cancelTimer();
                    // 重置验证码发送按钮,这样再次执行"使用短信验证码登录"按钮能有初始值
                    btnSendVCLogin.setText(getString(R.string.send_verification_code));
                }
            }
        });

        // 发送验证码按钮的事件监听,给出提示信息和发送短信
        btnSendVCLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the registration send button, except the login phone field is used
                // and the countdown writes to tvLoginTip.
                String phoneNum = etLoginPhoneNumber.getText().toString();
                if (validatePhoneNum(phoneNum)) {
                    tvLoginTip.setVisibility(View.GONE);
                    btnSendVCLogin.setText(getString(R.string.resend_verification_code));
                    SendVerificationCode(etLoginPhoneNumber.getText().toString(), tvLoginTip);
                } else {
                    // validate phone number
                    tvLoginTip.setText("手机号无效");
                    tvLoginTip.setTextColor(RED);
                    tvLoginTip.setVisibility(View.VISIBLE);
                }
            }
        });

        // 你的昵称按钮(修改昵称)的事件监听
        tvYourNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared each time the nickname editor opens. Opening it hides the
                // password editor, and btnChangePwd does the reverse, so at most one editor is
                // shown.
                etNickname.setText("");
                llChangeNicknameHolder.setVisibility(View.VISIBLE);
                llChangePwdHolder.setVisibility(View.GONE);
            }
        });

        // 取消修改昵称按钮的事件监听
        tvCancelNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llChangeNicknameHolder.setVisibility(View.GONE);
            }
        });

        // 保存昵称按钮的事件监听
        tvSaveNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname is rejected with a toast. NicknameAccessNetwork does not
                // receive this value; on success it reads etNickname again, so what it stores is
                // the field's text at the moment the reply arrives.
                String nickname = etNickname.getText().toString();
                if (nickname.equals("")) {
                    Toast.makeText(HDApplication.hdContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 准备提交网络数据
                    // 加密数据集
                    HashMap<String, String> dataMapNickname = new HashMap<>();
                    dataMapNickname.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                    dataMapNickname.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_nickname));
                    // The phone is taken from the stored preference rather than from any input, so
                    // this request uses whatever number the last successful registration or login
                    // saved.
                    dataMapNickname.put("phone", HDApplication.sharedPreferences.getString("phone", null));
                    dataMapNickname.put("NewNickname", nickname);
                    String dataStr = AccessNetwork.getPostDataString(dataMapNickname);
                    String encrptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);

                    String serverIndexParamName = getString(R.string.server_index_action_param_name);
                    HashMap<String, String> dataMapPostParam = new HashMap<>();
                    dataMapPostParam.put(serverIndexParamName, encrptDataStr);
                    String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);
                    String url = getString(R.string.url);

                    // 开启异步任务访问网络
                    NicknameAccessNetwork nicknameAccessNetwork = new NicknameAccessNetwork();
                    nicknameAccessNetwork.execute(url, postParamStr);
                }
            }
        });

        // 修改密码按钮的事件监听
        btnChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOldPwd.setText("");
                etNewPwd.setText("");
                etNewPwdAgain.setText("");
                llChangePwdHolder.setVisibility(View.VISIBLE);
                llChangeNicknameHolder.setVisibility(View.GONE);
            }
        });

        // 取消修改密码按钮的事件监听
        tvCancelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llChangePwdHolder.setVisibility(View.GONE);
            }
        });

        // 保存密码按钮的事件监听
        tvSavePwd.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("Convert2Diamond")
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first failure shows its toast. For example, old
                // "a", new "b" and repeat "c" pass the three empty checks and stop at the mismatch
                // check.
                String oldPwd = etOldPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                String newPwdAgain = etNewPwdAgain.getText().toString();
                if (oldPwd.equals("")) {
                    Toast.makeText(HDApplication.hdContext, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPwd.equals("")) {
                    Toast.makeText(HDApplication.hdContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPwdAgain.equals("")) {
                    Toast.makeText(HDApplication.hdContext, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                } else if (!newPwd.equals(newPwdAgain)) {
                    Toast.makeText(HDApplication.hdContext, "新密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // 准备网络数据
                    // 加密数据集
                    HashMap<String, String> dataMapModifyPwd = new HashMap<>();
                    dataMapModifyPwd.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                    dataMapModifyPwd.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_pwd));
                    // Both the old and the new password go in the inner map with the stored phone.
                    // The outer map is then built the same way as for every other request.
                    dataMapModifyPwd.put("phone", HDApplication.sharedPreferences.getString("phone", null));
                    dataMapModifyPwd.put("oldPwd", oldPwd);
                    dataMapModifyPwd.put("newPwd", newPwd);
                    String dataStr = AccessNetwork.getPostDataString(dataMapModifyPwd);
                    String encrptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);
                    HashMap<String, String> dataMapPostParam = new HashMap<String, String>();
                    String url = getString(R.string.url);
                    String serverIndexParamName = getString(R.string.server_index_action_param_name);
                    dataMapPostParam.put(serverIndexParamName, encrptDataStr);
                    String postParamStr = AccessNetwork.getPostDataString(dataMapPostParam);

                    // 开启异步任务访问网络
                    ModifyPwdAccessNetwork modifyPwdAccessNetwork = new ModifyPwdAccessNetwork();
                    modifyPwdAccessNetwork.execute(url, postParamStr);
                }
            }
        });

        // ############################################
        // #################  按钮监听事件 结束 #################
        // ############################################

        // 是否是已经登录过了，登录过了就不用再登录。。
        if (CheckLogin.hasLogined()) {
            // onCreateView runs on the main thread, so this Handler posts to the main looper. The
            // runnable therefore runs after onCreateView has returned the view. This matters
            // because showMeHomeAfterRegOrLogin finds views through the activity rather than
            // through rootView. isAdded skips the work if the fragment was detached in the
            // meantime.
            Handler loginHandler = new Handler();
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        SharedPreferences sp = HDApplication.sharedPreferences;
                        // 注意数据库里的昵称是经过urlencode加密过的，
                        // 所以来到手机端后，要先经过urldecode解密过后，才是原文
                        showMeHomeAfterRegOrLogin(sp.getString("phone", null), sp.getString("nickname", null));
                        // 加载个人头像
                        String avaName = sp.getString("avatar", null);
                        if (avaName != null) {
                            // The avatar URL is the server base from R.string.url plus
                            // "Home/getAvatar?avatarName=" and the stored name. With no stored
                            // name, the default drawable is shown instead.
                            String avaPath = getString(R.string.url) + "Home/getAvatar?avatarName=" + avaName;
                            Glide.with(MeFragment.this).load(avaPath).into(ivYourAvatar);
                        } else {
                            Glide.with(MeFragment.this).load(R.drawable.default_avatar).into(ivYourAvatar);
                        }
                    }
                }
            });
        }

        return rootView;
    }
    // end onCreateView()

    /**
     * 验证手机号合法性
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean validatePhoneNum(String phoneStr) {
        // {11,11} is the same as {11}: exactly eleven digits with nothing else, because matches()
        // must cover the whole input. "13800000000" passes, while "+8613800000000" and "138 0000
        // 0000" fail.
        Pattern phonePtn = Pattern.compile("^\\d{11,11}$");
        Matcher m = phonePtn.matcher(phoneStr);
        return m.matches();
    }

    /**
     * 获取验证码
     */
    private String getVerificationCode() {
        // Builds a four-character code from four SecureRandom draws in 0–9. Because it is a
        // string, leading zeros are kept: draws 0, 7, 3, 9 give "0739", one of 10,000 possible
        // codes.
        String strRand = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            strRand = strRand + String.valueOf(random.nextInt(10));
        }
        return strRand;
    }

    /**
     * 发送验证码
     */
    private void SendVerificationCode(String phoneNum, TextView tvTip) {
        // An empty number is skipped without any message.
        if (!phoneNum.equals("")) {
            String vc = getVerificationCode();
            String message = "【红包说】验证码: " + vc;
            try {
                // The SMS helper receives the activity, the fragment view, the number and the
                // message text.
                SMS sms = new SMS(getActivity(), getView(), phoneNum, message);
                sms.SMSSender();
                // The new code vc is handed only to MyTimer.startTimer; this method does not write
                // HDApplication.verificationCode itself. verificationPhone is set last, so if any
                // step above throws, the exception is swallowed and the stored phone keeps its
                // previous value.
                MyTimer.startTimer(tvTip, vc);
                HDApplication.verificationPhone = phoneNum;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Switches to the logged-in profile panel, filling in the phone and nickname and toggling the
     * buttons. All views are found through getActivity(). Any exception aborts the remaining steps
     * silently, for example when a null nickname reaches URLDecoder.decode.
     */
    @SuppressLint("SetTextI18n")
    private void showMeHomeAfterRegOrLogin(String phoneNum, String nickname) {
        try {
            FragmentActivity fragmentActivity = getActivity();
            // 找到各布局元素
            final TextView tvYourPhoneNum = (TextView) fragmentActivity.findViewById(R.id.tvYourPhoneNum);
            final TextView tvYourNickname = (TextView) fragmentActivity.findViewById(R.id.tvYourNickname);
            final Button btnChangePwd = (Button) fragmentActivity.findViewById(R.id.btnChangePwd);
            final Button btnLoginInOrOut = (Button) fragmentActivity.findViewById(R.id.btnLoginInOrOut);
            final Button btnRegYourself = (Button) fragmentActivity.findViewById(R.id.btnRegYourself);
            final LinearLayout llRegHome = (LinearLayout) fragmentActivity.findViewById(R.id.regHome);
            final LinearLayout llLoginHome = (LinearLayout) fragmentActivity.findViewById(R.id.loginHome);
            final ScrollView svMeHome = (ScrollView) fragmentActivity.findViewById(R.id.meHome);
            tvYourPhoneNum.setText(String.format("手机号: %s", phoneNum));
            tvYourPhoneNum.setTextColor(getResources().getColor(R.color.textHint));
            String str = "昵称: ";
            // The nickname preference holds URL-encoded text, and it is decoded here as UTF-8. For
            // example, a stored "a+b" is shown as "a b", because URLDecoder turns '+' into a
            // space.
            String decodedNickname = URLDecoder.decode(nickname, "UTF-8");
            SpannableString ss = new SpannableString(str + decodedNickname);
            // The span covers characters 0 to 4, which is exactly the four-character label prefix.
            // Only the label takes the hint color, while the nickname keeps the view's default
            // color.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textHint)), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvYourNickname.setText(ss);
            tvYourNickname.setVisibility(View.VISIBLE);
            tvYourPhoneNum.setVisibility(View.VISIBLE);
            btnChangePwd.setVisibility(View.VISIBLE);
            // The caption is set to the logout text, but btnLoginInOrOut decides what to do from
            // the "logined" preference, not from this text.
            btnLoginInOrOut.setText("注销");
            btnRegYourself.setVisibility(View.GONE);
            llRegHome.setVisibility(View.GONE);
            llLoginHome.setVisibility(View.GONE);
            svMeHome.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request_code_uploadAva with resultCode 1 and non-null data is handled. The image
        // comes from the result's Uri or, when that is null, from HDApplication.photoCapturedUri.
        // The maximum size comes from dimension resources, truncated to int.
        // super.onActivityResult is called for every request code.
        Activity activity = getActivity();
        if (requestCode == HDApplication.request_code_uploadAva) {
            // resultCode为1时表示选好了图片
            switch (resultCode) {
                case 1:
                    if (data != null) {
                        int avaMaxWidthInPixels = (int) getResources().getDimension(R.dimen.avatar_max_width);
                        int avaMaxHeightInPixels = (int) getResources().getDimension(R.dimen.avatar_max_height);
                        Uri mImageCaptureUri = data.getData();
                        Bitmap bitmap = null;
                        if (mImageCaptureUri != null) {
                            try {
                                bitmap = Picture.sendOriginalOrSampledPic(activity, mImageCaptureUri, null, true, avaMaxWidthInPixels, avaMaxHeightInPixels);
                            } catch (Exception ignored) {
                                Toast.makeText(HDApplication.hdContext, "图片读取失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                bitmap = Picture.sendOriginalOrSampledPic(activity, HDApplication.photoCapturedUri, null, true, avaMaxWidthInPixels, avaMaxHeightInPixels);
                            } catch (Exception ignored) {
                                Toast.makeText(HDApplication.hdContext, "图片读取失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (bitmap != null) {
                            // The bitmap is kept in the static field because
                            // UploadAvatarAccessNetwork takes only a string parameter.
                            bitmapAva = bitmap;
                            // 上传
                            HashMap<String, String> dataMapUploadParam = new HashMap<>();
                            SharedPreferences hbsPreferences = HDApplication.sharedPreferences;
                            String regPhone = hbsPreferences.getString("phone", null);
                            dataMapUploadParam.put("phone", regPhone);
                            dataMapUploadParam.put(getString(R.string.server_index_model_tag), getString(R.string.server_index_model_user));
                            dataMapUploadParam.put(getString(R.string.server_index_tag_operation_type), getString(R.string.server_user_operation_tag_avatar));
                            String avatarName = hbsPreferences.getString("avatar", null);
                            // The current avatar name is sent only when one is stored. A user
                            // without an avatar sends just phone, model and operation.
                            if (avatarName != null) {
                                dataMapUploadParam.put("avatar", avatarName);
                            }
                            String dataStr = AccessNetwork.getPostDataString(dataMapUploadParam);
                            String encrptDataStr = MyEncrypt(dataStr, HDApplication.hdContext);
                            UploadAvatarAccessNetwork uploadAvatarAccessNetwork = new UploadAvatarAccessNetwork();
                            // Unlike the other requests, the MyEncrypt output is passed as-is,
                            // without the outer parameter map. Upload.UploadFile receives it as
                            // its third argument.
                            uploadAvatarAccessNetwork.execute(encrptDataStr);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ModifyPwdAccessNetwork extends AsyncTask<String, String, String> {
        /**
         * The activity is captured in a field initializer, so it is read when the task is
         * constructed on the main thread. The callbacks then use this reference rather than
         * calling getActivity() later.
         */
        private final FragmentActivity fragmentActivity = getActivity();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] is the serialized body built by the click
            // handler.
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // success starts true and becomes false on an empty reply, on a "result" other than
            // "success", or on any exception. A missing "result" key throws inside the try and is
            // caught there. The default failure text is replaced by the server's "msg" when
            // present, and success hides the password editor.
            boolean success = true;
            String tip = "密码修改失败";
            if (result == null || result.equals("")) {
                success = false;
            } else {
                try {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                    if (hm.get("result").equals("success")) {
                        fragmentActivity.findViewById(R.id.changePwdHolder).setVisibility(View.GONE);
                    } else {
                        success = false;
                        if (hm.get("msg") != null) {
                            tip = hm.get("msg");
                        }
                    }
                } catch (Exception ignored) {
                    success = false;
                }
            }
            if (success) {
                Toast.makeText(HDApplication.hdContext, "密码修改成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HDApplication.hdContext, tip, Toast.LENGTH_SHORT).show();
            }
        }

        private ModifyPwdAccessNetwork() {
        }
    }

    /**
     * Sends the nickname change. On success it stores the new name in the preferences and updates
     * the profile line, in the same URL-encoded form that showMeHomeAfterRegOrLogin expects.
     */
    private class NicknameAccessNetwork extends AsyncTask<String, String, String> {
        private final FragmentActivity fragmentActivity = getActivity();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean success = true;
            if (result == null || result.equals("")) {
                success = false;
            } else {
                try {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                    if (hm.get("result").equals("success")) {
                        SharedPreferences sharedPreferences = HDApplication.sharedPreferences;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Encodes the field text with URLEncoder in UTF-8 before storing it. "a b"
                        // is stored as "a+b" and decodes back to "a b", matching how
                        // showMeHomeAfterRegOrLogin reads the "nickname" preference.
                        String newNickname = URLEncoder.encode(((EditText) fragmentActivity.findViewById(R.id.etNickname)).getText().toString(), "UTF-8");
                        editor.putString("nickname", newNickname);
                        editor.apply();

                        String str = "昵称: ";
                        SpannableString ss = new SpannableString(str + URLDecoder.decode(newNickname, "UTF-8"));
                        // Rebuilds the same label-plus-name span as showMeHomeAfterRegOrLogin,
                        // with only the four-character prefix in the hint color.
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textHint)), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        final TextView tvYourNickname = (TextView) fragmentActivity.findViewById(R.id.tvYourNickname);
                        tvYourNickname.setText(ss);
                        // 把修改昵称输入框隐藏
                        fragmentActivity.findViewById(R.id.changeNicknameHolder).setVisibility(View.GONE);
                    } else {
                        success = false;
                    }
                } catch (Exception ignored) {
                    success = false;
                }
            }
            if (success) {
                Toast.makeText(HDApplication.hdContext, "昵称修改成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HDApplication.hdContext, "昵称修改失败", Toast.LENGTH_SHORT).show();
            }
        }

        private NicknameAccessNetwork() {
        }
    }

    /**
     * These views are looked up through the activity when the task is constructed. onPreExecute
     * and onPostExecute run on the main thread, so touching them there does not cross threads.
     */
    private class LoginAccessNetwork extends AsyncTask<String, String, String> {
        private final FragmentActivity fragmentActivity = getActivity();
        private final TextView tvLoginTip = (TextView) fragmentActivity.findViewById(R.id.tvLoginTip);
        private final ImageView ivLoginLoading = (ImageView) fragmentActivity.findViewById(R.id.ivLoginLoading);
        final Button btnLogin = (Button) fragmentActivity.findViewById(R.id.btnLogin);
        final Button btnLoginWithVC = (Button) fragmentActivity.findViewById(R.id.btnLoginWithVerificationCode);
        final Button btnRegNewUser = (Button) fragmentActivity.findViewById(R.id.btnRegNewUser);
        final Button btnToHomeFromLogin = (Button) fragmentActivity.findViewById(R.id.btnToHomeFromLogin);
        final Button btnSendVCLogin = (Button) fragmentActivity.findViewById(R.id.btnSendVerificationCodeLogin);

        @Override
        protected void onPreExecute() {
            //启动动画
            tvLoginTip.setText("网络通信中");
            tvLoginTip.setTextColor(GREEN);
            tvLoginTip.setVisibility(View.VISIBLE);
            ivLoginLoading.setVisibility(View.VISIBLE);

            btnLogin.setEnabled(false);
            btnLoginWithVC.setEnabled(false);
            btnRegNewUser.setEnabled(false);
            btnToHomeFromLogin.setEnabled(false);
            btnSendVCLogin.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ivLoginLoading.setVisibility(View.GONE);

            // The buttons are re-enabled and the loading image hidden before the result is
            // examined, so every outcome, including an exception, leaves the panel usable.
            btnLogin.setEnabled(true);
            btnLoginWithVC.setEnabled(true);
            btnRegNewUser.setEnabled(true);
            btnToHomeFromLogin.setEnabled(true);
            btnSendVCLogin.setEnabled(true);

            try {
                if (result == null || result.equals("")) {
                    tvLoginTip.setTextColor(RED);
                    tvLoginTip.setText("产生未知错误,请重试");
                    tvLoginTip.setVisibility(View.VISIBLE);
                } else {
                    try {
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                        if (hm.get("result").equals("success")) {
                            SharedPreferences sharedPreferences = HDApplication.sharedPreferences;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The phone comes from userInfo, set by the click that started this
                            // task. The nickname arrives through MyDecrypt, and that decrypted
                            // value is what gets stored.
                            editor.putString("phone", userInfo.get("phone"));
                            // 昵称
                            String decrptNickname = MyDecrypt(hm.get("nickname"), HDApplication.hdContext);
                            editor.putString("nickname", decrptNickname);
                            // 头像
                            String decrptAvaName = hm.get("avaName");
                            // The avatar name is decrypted only when "avaName" is present.
                            // Otherwise putString with null removes the "avatar" key, so a
                            // previous account's avatar name is not kept.
                            if (decrptAvaName != null) {
                                decrptAvaName = MyDecrypt(decrptAvaName, HDApplication.hdContext);
                                editor.putString("avatar", decrptAvaName);
                            } else {
                                editor.putString("avatar", null);
                            }
                            // uid goes to both the preference and HDApplication.uid, and
                            // currentBookRoomId follows it. "logined" is written last, and apply()
                            // commits all these edits together.
                            editor.putString("uid", hm.get("uid"));
                            HDApplication.uid = hm.get("uid");
                            HDApplication.currentBookRoomId = HDApplication.uid;
                            editor.putString("logined", "true");
                            // 一定要引入apply()或commit()来提交数据
                            editor.apply();
                            // 加载用户头像
                            if (decrptAvaName != null) {
                                String avaPath = getString(R.string.url) + "Home/getAvatar?avatarName=" + decrptAvaName;
                                Glide.with(MeFragment.this).load(avaPath).into((ImageView) fragmentActivity.findViewById(R.id.ivYourAvatar));
                            } else {
                                Glide.with(MeFragment.this).load(R.drawable.default_avatar).into((ImageView) fragmentActivity.findViewById(R.id.ivYourAvatar));
                            }

                            tvLoginTip.setText("登录成功");
                            tvLoginTip.setTextColor(GREEN);
                            Toast.makeText(HDApplication.hdContext, "登录成功", Toast.LENGTH_SHORT).show();
                            // Fills the profile panel first. Then it calls
                            // Miscellaneous.switchRoomNoSkip and the four Data loads, which run
                            // only after HDApplication.uid has been set above.
                            showMeHomeAfterRegOrLogin(userInfo.get("phone"), decrptNickname);
                            Miscellaneous.switchRoomNoSkip();
                            new Data().getMyBooks(HDApplication.uid);
                            new Data().getAllUsersExceptMe(HDApplication.uid);
                            new Data().getAllFavs(HDApplication.uid);
                            new Data().getQianbaoSum();
                        } else {
                            // A non-success reply shows the server's "msg" in red. If "msg" is
                            // absent, the tip text becomes null.
                            tvLoginTip.setTextColor(RED);
                            tvLoginTip.setText(hm.get("msg"));
                            tvLoginTip.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                        // Any failure while parsing, reading the "result" key or decrypting lands
                        // here and shows the decode-error text. The outer catch swallows anything
                        // thrown by the error display itself.
                        tvLoginTip.setTextColor(RED);
                        tvLoginTip.setText("产生解码错误,请重试");
                        tvLoginTip.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        private LoginAccessNetwork() {
        }
    }

    /**
     * Completes logout. The click handler has already removed "logined" and reset the panel. This
     * task clears uid state only when the server confirms success.
     */
    private class LoginOutAccessNetwork extends AsyncTask<String, String, String> {
        private final FragmentActivity fragmentActivity = getActivity();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null || result.equals("")) {
                    // An empty reply only shows a toast. A reply whose "result" is not "success"
                    // shows nothing, and in both cases the uid fields keep their values.
                    Toast.makeText(HDApplication.hdContext, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                        if (hm.get("result").equals("success")) {
                            SharedPreferences sharedPreferences = HDApplication.sharedPreferences;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Clearing uid in the preferences and in HDApplication, then copying
                            // the null into currentBookRoomId, mirrors what LoginAccessNetwork
                            // sets on success.
                            editor.putString("uid", null);
                            editor.apply();
                            HDApplication.uid = null;
                            HDApplication.currentBookRoomId = HDApplication.uid;
                            Miscellaneous.switchRoomNoSkip();
                            Toast.makeText(HDApplication.hdContext, "注销成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The default avatar is loaded whatever the server replied, as long as nothing
                // earlier in the outer try threw.
                Glide.with(MeFragment.this).load(R.drawable.default_avatar).into((ImageView) fragmentActivity.findViewById(R.id.ivYourAvatar));
            } catch (Exception ignored) {
            }
        }

        private LoginOutAccessNetwork() {
        }
    }

    /**
     * 上传头像
     */
    private class UploadAvatarAccessNetwork extends AsyncTask<String, Integer, String> {
        private final FragmentActivity fragmentActivity = getActivity();
        /**
         * The loading container and progress text replace the avatar image while the upload runs.
         */
        private final LinearLayout llAvaLoading = (LinearLayout) fragmentActivity.findViewById(R.id.llAvaLoading);
        private final ImageView ivYourAvatar = (ImageView) fragmentActivity.findViewById(R.id.ivYourAvatar);
        private final TextView tvAvaProgress = (TextView) fragmentActivity.findViewById(R.id.tvAvaProgress);

        @Override
        protected void onPreExecute() {
            // The avatar is hidden and the progress reset to "0%" before the upload starts.
            // onPostExecute undoes both.
            ivYourAvatar.setVisibility(View.GONE);
            llAvaLoading.setVisibility(View.VISIBLE);
            tvAvaProgress.setText("0%");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // "%s%%" prints the number followed by a literal percent sign, so 25 becomes "25%".
            tvAvaProgress.setText(String.format("%s%%", String.valueOf(progress[0])));
        }

        @Override
        protected String doInBackground(String... params) {
            // The upload URL is the server base plus "Home/SaveImg". The image comes from the
            // static bitmapAva, and params[0] is the MyEncrypt output from onActivityResult.
            return Upload.UploadFile(getString(R.string.url) + "Home/SaveImg", MeFragment.bitmapAva, params[0], new Runnable() {
                @Override
                public void run() {
                    // The float cast avoids integer division. With 512 of 2048 bytes, the quotient
                    // 0.25 times 100 gives 25. A totalSize of 0 makes the quotient NaN or
                    // infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
                    publishProgress((int) (((float) HDApplication.progressValue / HDApplication.totalSize) * 100));
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean success = true;
            // 显示头像
            ivYourAvatar.setVisibility(View.VISIBLE);
            llAvaLoading.setVisibility(View.GONE);
            // 重置百分比
            tvAvaProgress.setText("0%");
            if (result == null || result.equals("")) {
                success = false;
            } else {
                try {
                    HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                    if (hm.get("result").equals("success")) {
                        // On success, "msg" carries the new avatar name. When an editor is
                        // applied, removals are carried out before puts, so the new name is the
                        // value that remains. It is also copied into userInfo and loaded from the
                        // getAvatar URL.
                        String avatarName = hm.get("msg");
                        SharedPreferences sharedPreferences = HDApplication.sharedPreferences;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String avatar = "avatar";
                        if (sharedPreferences.contains(avatar)) {
                            editor.remove(avatar);
                        }
                        editor.putString(avatar, avatarName);
                        editor.apply();
                        userInfo.put(avatar, avatarName);
                        // 显示头像
                        String avaPath = (getString(R.string.url) + "Home/getAvatar?avatarName=" + avatarName);
                        Glide.with(MeFragment.this).load(avaPath).into(ivYourAvatar);
                    } else {
                        success = false;
                    }
                } catch (Exception ignored) {
                    success = false;
                }
            }
            if (success) {
                Toast.makeText(HDApplication.hdContext, "头像修改成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HDApplication.hdContext, "头像修改失败", Toast.LENGTH_SHORT).show();
            }
        }

        private UploadAvatarAccessNetwork() {
        }
    }

    private class RegAccessNetwork extends AsyncTask<String, String, String> {
        private final FragmentActivity fragmentActivity = getActivity();
        private final TextView tvRegTip = (TextView) fragmentActivity.findViewById(R.id.tvRegTip);
        private final ImageView ivRegLoading = (ImageView) fragmentActivity.findViewById(R.id.ivRegLoading);
        /**
         * These three buttons are disabled while registration runs and re-enabled first thing in
         * onPostExecute.
         */
        private Button btnCancelReg = (Button) fragmentActivity.findViewById(R.id.btnCancelReg);
        private Button btnReg = (Button) fragmentActivity.findViewById(R.id.btnReg);
        private Button btnSendVCReg = (Button) fragmentActivity.findViewById(R.id.btnSendVerificationCodeReg);

        @Override
        protected void onPreExecute() {
            //启动动画
            tvRegTip.setText("网络通信中");
            tvRegTip.setTextColor(GREEN);
            tvRegTip.setVisibility(View.VISIBLE);
            ivRegLoading.setVisibility(View.VISIBLE);

            btnReg.setEnabled(false);
            btnCancelReg.setEnabled(false);
            btnSendVCReg.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            return AccessNetwork.doAccess(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ivRegLoading.setVisibility(View.GONE);

            btnReg.setEnabled(true);
            btnCancelReg.setEnabled(true);
            btnSendVCReg.setEnabled(true);

            try {
                if (result == null || result.equals("")) {
                    // Every failure path removes "phone" from userInfo, so a later callback cannot
                    // store a number whose registration failed.
                    userInfo.remove("phone");
                    tvRegTip.setTextColor(RED);
                    tvRegTip.setText("产生未知错误,请重试");
                    tvRegTip.setVisibility(View.VISIBLE);
                } else {
                    try {
                        HashMap<String, String> hm = AccessNetwork.getHashMapFromString(result);
                        if (hm.get("result").equals("success")) {
                            SharedPreferences sharedPreferences = HDApplication.sharedPreferences;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The remove and put target the same key in one editor. After apply
                            // the new phone is the stored value, because removals are carried out
                            // before puts.
                            if (sharedPreferences.contains("phone")) {
                                editor.remove("phone");
                            }
                            editor.putString("phone", userInfo.get("phone"));
                            // 要经过解密过后，才是原文
                            String decrptNickname = MyDecrypt(hm.get("nickname"), HDApplication.hdContext);
                            editor.putString("nickname", decrptNickname);
                            editor.putString("uid", hm.get("uid"));
                            HDApplication.uid = hm.get("uid");
                            HDApplication.currentBookRoomId = HDApplication.uid;
                            editor.putString("logined", "true");
                            // 一定要引入apply()或commit()来提交数据
                            editor.apply();
                            tvRegTip.setText("注册成功");
                            tvRegTip.setTextColor(GREEN);
                            Toast.makeText(HDApplication.hdContext, "注册成功", Toast.LENGTH_SHORT).show();
                            // After the profile panel is shown, the room switch and the four Data
                            // loads run with the newly set HDApplication.uid, the same sequence as
                            // after a successful login.
                            showMeHomeAfterRegOrLogin(userInfo.get("phone"), decrptNickname);
                            Miscellaneous.switchRoomNoSkip();
                            new Data().getMyBooks(HDApplication.uid);
                            new Data().getAllUsersExceptMe(HDApplication.uid);
                            new Data().getAllFavs(HDApplication.uid);
                            new Data().getQianbaoSum();
                        } else {
                            userInfo.remove("phone");
                            tvRegTip.setTextColor(RED);
                            tvRegTip.setText(hm.get("msg"));
                            tvRegTip.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                        userInfo.remove("phone");
                        tvRegTip.setTextColor(RED);
                        tvRegTip.setText("产生解码错误,请重试");
                        tvRegTip.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        private RegAccessNetwork() {
        }
    }
}
