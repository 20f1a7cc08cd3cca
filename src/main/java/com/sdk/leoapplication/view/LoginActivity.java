/*
 * Hosts the login screens as fragments in one container view and switches among them on EventBus
 * messages delivered on the main thread. The two agreement keys open an AuthDialog over the
 * current fragment instead of replacing it. Back-key presses are swallowed, so a CLOSE message is
 * the only path to finish() shown here.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.util.MenuUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.view.dialog.AuthDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页：游戏以 new Intent(activity, LoginActivity.class) 打开，首页为账号登录。
 * 页面按 SwitchFragmentMessage 切换，登录成功后 LoginDataUtil 发出 CLOSE 关闭本页。
 */
public class LoginActivity extends FragmentActivity {
    /**
     * Destinations compared with SwitchFragmentMessage.getDist(). USER and PRIVACY are also passed
     * to AuthDialog, which tests for "privacy".
     */
    public final static String LOGIN = "login";
    public final static String FORGET = "forget";
    public final static String PHONE = "phone";
    public final static String REGISTER = "register";
    public final static String USER = "user";
    public final static String PRIVACY = "privacy";
    public final static String CLOSE = "close";

    private static final String FM_LAYOUT_NAME_MAIN = "zr_login_container";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MenuUtil.hideBottomUIMenu(this);

        setContentView(ResourcesUtil.getLayoutId(this, "zr_activity_login"));

        // Registered here and unregistered in onDestroy, so messages reach this page only while it
        // exists.
        EventBus.getDefault().register(this);

        replaceFragment(LoginXinFragment.newInstance());
    }

    /**
     * 接收EventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(SwitchFragmentMessage message) {
        // A dist that matches no key is ignored. A null dist makes the string switch throw a
        // NullPointerException.
        switch (message.getDist()) {
            case LOGIN:
                replaceFragment(LoginXinFragment.newInstance());
                break;
            case FORGET:
                replaceFragment(ForgetPwdFragment.newInstance());
                break;
            case PHONE:
                replaceFragment(PhoneXinFragment.newInstance());
                break;
            case REGISTER:
                replaceFragment(RegisterXinFragment.newInstance());
                break;
            case USER:
                new AuthDialog(this, "用户协议", USER).show();
                break;
            case PRIVACY:
                new AuthDialog(this, "隐私政策", PRIVACY).show();
                break;
            case CLOSE:
                finish();
                break;
        }
    }

    private void replaceFragment(Fragment fragment) {
        // replace removes the fragment currently in the container. commitAllowingStateLoss lets a
        // switch that arrives after onSaveInstanceState go through instead of throwing; that
        // change can be lost if the Activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourcesUtil.getViewId(this, FM_LAYOUT_NAME_MAIN), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键不关闭登录页：只能登录后关闭，子页面用标题栏的返回回到登录
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }
}
