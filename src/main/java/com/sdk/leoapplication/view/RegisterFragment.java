/*
 * Shows the registration choice screen: a phone-registration button, an account-registration
 * button and a link back to login. Each tap posts a SwitchFragmentMessage on the default EventBus
 * naming the next screen. When its view is built, the fragment hands itself to the host activity,
 * which must implement FragmentCallBack.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.FragmentCallBack;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends Fragment implements View.OnClickListener{
	/**
	 * Returned by getFragmentName as this fragment's identifier.
	 */
	private final String TAG = "com.sdk.leoapplication.view.RegisterFragment";
	private FragmentCallBack fragmentCallBack;

	/**
	 * fragment实例化
	 */
	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout and view ids are looked up by name at runtime through ResourcesUtil, so
		// fragment_register and the three ids below must exist in the package's resources.
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(),"fragment_register"), container, false);

		Button register_phone_btn = view.findViewById(ResourcesUtil.getViewId(getContext(),"register_phone_btn"));
		Button register_account_btn = view.findViewById(ResourcesUtil.getViewId(getContext(),"register_account_btn"));
		TextView register_return_login = view.findViewById(ResourcesUtil.getViewId(getContext(),"register_return_login"));

		register_phone_btn.setOnClickListener(this);
		register_account_btn.setOnClickListener(this);
		register_return_login.setOnClickListener(this);

		// Throws ClassCastException if the host activity does not implement FragmentCallBack.
		fragmentCallBack = (FragmentCallBack) getActivity();
		fragmentCallBack.setSelectedFragment(this, null);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The ids come from a runtime lookup rather than constants, so an if/else chain is used
		// instead of a switch. A view matching none of the three ids does nothing.
		if (v.getId() == ResourcesUtil.getViewId(getContext(), "register_phone_btn")) {
			EventBus.getDefault().post(new SwitchFragmentMessage("phone"));
		} else if (v.getId() == ResourcesUtil.getViewId(getContext(), "register_account_btn")) {
			EventBus.getDefault().post(new SwitchFragmentMessage("account"));
		} else if (v.getId() == ResourcesUtil.getViewId(getContext(), "register_return_login")) {
			EventBus.getDefault().post(new SwitchFragmentMessage("login"));
		}
	}

	/**
	 * fragment按后退键的回调
	 */
	public boolean onBackPressed() {
		// True once onCreateView has stored the host callback, and false before the view has been
		// created.
		return fragmentCallBack == null ? false : true;
	}

	public String getFragmentName() {
		return TAG;
	}
}
