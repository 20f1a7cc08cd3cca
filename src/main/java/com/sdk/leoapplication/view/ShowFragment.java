/*
 * Shows the customer service QQ contact, plus a button that posts SwitchFragmentMessage "login" on
 * the default EventBus. Both the label and the tap action depend on the SDK config value
 * qq_and_group_switch: "2" means a QQ group, and any other value means a single QQ account.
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

import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.greenrobot.eventbus.EventBus;

public class ShowFragment extends Fragment {

	/**
	 * fragment实例化
	 */
	public static ShowFragment newInstance() {
		return new ShowFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(),"fragment_show"), container, false);

		TextView qqNum = view.findViewById(ResourcesUtil.getViewId(getContext(),"qqNum"));
		Button qqNum_copy = view.findViewById(ResourcesUtil.getViewId(getContext(),"show_qq_copy"));

		// The label is fixed when the view is built: it shows service_qq_group when the switch is
		// "2" and service_qq otherwise.
		if (SdkManager.readSdkConfig("qq_and_group_switch").equals("2")) {
			qqNum.setText("客服QQ群:" + SdkManager.readSdkConfig("service_qq_group"));
		} else {
			qqNum.setText("客服QQ:" + SdkManager.readSdkConfig("service_qq"));
		}


		qqNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (JJUtils.isFastDoubleClick()){
					return;
				}

				// The switch is read again on each tap rather than cached, so the action follows
				// the config at click time. With "2" it joins via qq_group_key, not via the
				// service_qq_group number shown in the label.
				String qq_and_group_switch = SdkManager.readSdkConfig("qq_and_group_switch");
				if (qq_and_group_switch.equals("2")) {

					JJUtils.joinQQGroup(getContext(),SdkManager.readSdkConfig("qq_group_key"));
				} else {

					JJUtils.getQQApi(getContext(),SdkManager.readSdkConfig("service_qq"));
				}


			}
		});
		// Tapping this button posts "login" to switch back to the login screen.
		qqNum_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//退出
				EventBus.getDefault().post(new SwitchFragmentMessage("login"));
			}
		});

		return view;
	}


}
