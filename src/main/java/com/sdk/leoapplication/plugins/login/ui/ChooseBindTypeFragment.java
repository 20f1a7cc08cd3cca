/*
 * First page of the bind activity, offering two choices for the TapTap openid taken from the
 * arguments. Quick login asks TapTapLoginViewModel to bind the openid without phone or code. The
 * other choice posts an EventBus event so the activity swaps in the phone-and-code fragment. The
 * view model is created in onCreate and the openid is read in onCreateView, both before any click
 * can happen.
 */
package com.sdk.leoapplication.plugins.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.plugins.login.TapTapLogin;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.gz.lib.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class ChooseBindTypeFragment extends Fragment {
    private String mTapTapOpenId;
    private TapTapLoginViewModel mViewModel;

    /**
     * Puts the openid under TAPTAP_OPENID; onCreateView reads it back from there.
     */
    public static ChooseBindTypeFragment newInstance(String openId) {
        ChooseBindTypeFragment fragment = new ChooseBindTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TapTapLogin.TAPTAP_OPENID, openId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new TapTapLoginViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "dialog_choose_bind_type"), container, false);
        initView(view);

        // Read after initView, which is fine because the listeners only use it when clicked.
        mTapTapOpenId = getArguments().getString(TapTapLogin.TAPTAP_OPENID);

        return view;
    }

    private void initView(View view) {

        view.findViewById(ResourcesUtil.getViewId(getContext(), "act_cbt_tv_quick_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No double-tap guard here, so each tap sends its own bind request.
                quickLogin();
            }
        });

        view.findViewById(ResourcesUtil.getViewId(getContext(), "act_cbt_tv_login_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBindAccount();
            }
        });
    }

    /**
     * 通过 taptap 互娱平台分配一个账号登录并和 taptap 帐号绑定
     */
    private void quickLogin() {
        LogUtils.d("快速登录");
        // Binds with no phone or code; on success the view model posts the close event for the
        // activity.
        mViewModel.quickBindTapTapAccount(mTapTapOpenId);
    }

    /**
     * 跳转到绑定账号界面，使用 手机号码 + 手机验证码 绑定游戏帐号
     */
    private void jumpToBindAccount() {
        LogUtils.d("跳转到绑定账号界面");
        //跳转
        EventBus.getDefault().post(new SwitchFragmentMessage(TapTapAccountBindActivity.BIND_ACCOUNT));
    }


}
