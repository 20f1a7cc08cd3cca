/*
 * Hosts the TapTap binding screens in one container and swaps them when a SwitchFragmentMessage
 * arrives from its fragments or from TapTapLoginViewModel. The openid from the launching intent is
 * handed to each fragment when it is first created, and each fragment instance is kept and reused
 * on later switches. EventBus registration in onCreate and removal in onDestroy bracket the time
 * the activity reacts to events. The back key is swallowed, so the screen closes through the close
 * event or through finish.
 */
package com.sdk.leoapplication.plugins.login.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.plugins.login.TapTapLogin;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.MenuUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TapTapAccountBindActivity extends FragmentActivity {
    /**
     * The three destination names carried by SwitchFragmentMessage and handled in switchFragment.
     */
    public final static String CHOOSE_BIND_TYPE = "choose_bind_type";
    public final static String BIND_ACCOUNT = "bind_account";
    public final static String CLOSE_TAPTAP_ACCOUNT_BIND_ACTIVITY = "close_taptap_account_bind_activity";

    // 主要内容区域
    private static final String FM_LAYOUT_NAME_MAIN = "act_tba_fragment_container";

    /**
     * Created on first show and then kept, so switching back reuses the same fragment object.
     */
    private ChooseBindTypeFragment mFmChooseBindType;
    private BindAccountFragment mFmBindAccount;

    /**
     * Copied from the intent extras in initData, before any fragment is created.
     */
    private String mTapTapOpenId;

    //保存每个fragment
    private HashSet<Fragment> mFragments = new HashSet<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MenuUtil.hideBottomUIMenu(this);

        setContentView(ResourcesUtil.getLayoutId(this, "activity_tap_bind_account"));

        // Registered before the first fragment is shown, so events from its buttons always find a
        // subscriber.
        EventBus.getDefault().register(this);

        //初始化数据
        initData();

        //初始化页面为选择绑定方式的页面
        showChooseBindTypeFragment();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // Without extras there is no openid to bind, so the activity asks to close.
            finish();
            return;
        }
        mTapTapOpenId = bundle.getString(TapTapLogin.TAPTAP_OPENID);
    }

    /**
     * 接收EventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(SwitchFragmentMessage message) {
        // ThreadMode.MAIN delivers on the main thread, so fragment swaps stay on the UI thread
        // even when the view model posts from a network callback.
        switchFragment(message.getDist());
    }

    private void switchFragment(String dist) {
        // Unknown destination names match no case and are ignored.
        switch (dist) {
            case CHOOSE_BIND_TYPE:
                showChooseBindTypeFragment();
                break;
            case BIND_ACCOUNT:
                showBindAccountFragment();
                break;
            case CLOSE_TAPTAP_ACCOUNT_BIND_ACTIVITY:
                // Posted by the view model after a successful bind.
                finish();
                break;
        }
    }

    /**
     * 显示选择绑定方式页面
     */
    private void showChooseBindTypeFragment() {
        if (mFmChooseBindType == null)
            mFmChooseBindType = ChooseBindTypeFragment.newInstance(mTapTapOpenId);

        // The choose-type fragment gets the openid only when it is first created; later calls
        // reuse it.
        replaceFragment(mFmChooseBindType, FM_LAYOUT_NAME_MAIN);
    }

    /**
     * 显示绑定账户页面
     */
    private void showBindAccountFragment() {
        if (mFmBindAccount == null) {
            mFmBindAccount = BindAccountFragment.newInstance(mTapTapOpenId);
        }

        replaceFragment(mFmBindAccount, FM_LAYOUT_NAME_MAIN);
    }


    protected void replaceFragment(Fragment fragment, String layoutId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The container id is looked up by name, so the layout must define
        // "act_tba_fragment_container".
        int containerId = JJUtils.getIDResId(this, layoutId);
        // commitAllowingStateLoss lets the swap run even after state was saved, at the risk of it
        // being lost on restore.
        ft.replace(containerId, fragment).commitAllowingStateLoss();
        // Recorded so finish can remove every fragment that was shown.
        mFragments.add(fragment);
    }

    private void removeAllFragment(boolean inAll) {
        if (inAll) {
            // Each fragment still added is removed in its own transaction; fragments never added
            // or already gone are skipped.
            for (Fragment fragment : mFragments) {
                if (fragment == null || !fragment.isAdded()) {
                    continue;
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment).commitAllowingStateLoss();
            }
            // Clears the record so a later call finds nothing to remove.
            mFragments.clear();
        } else {
            ArrayList<Fragment> willRemoveFragments = new ArrayList<Fragment>();
            for (Fragment fragment : mFragments) {
                if (fragment == null || isRootFragment(fragment)) {
                    continue;
                }
                willRemoveFragments.add(fragment);
                if (!fragment.isAdded()) {
                    continue;
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment).commitAllowingStateLoss();
            }
            for (Fragment fragment : willRemoveFragments) {
                mFragments.remove(fragment);
            }
        }
    }

    /**
     * Check if target fragment is a root fragment
     *
     * @param fragment Value of target fragment
     * @return true if the fragment is a root fragment, otherwise it's a child
     * fragment.
     */
    private boolean isRootFragment(Fragment fragment) {
        if (fragment.equals(mFmChooseBindType)) {
            return true;
        }
        if (fragment.equals(mFmBindAccount)) {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Fragments are removed before the activity finishes.
        removeAllFragment(true);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so the bus no longer holds this activity or delivers events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing; leaving goes through a successful bind or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }
}
