/*
 * Shows the account-and-password login screen and drives the login calls. When the view is built
 * it restores the last username and password from SpUtil preferences, may auto-submit them, and
 * fills a dropdown with up to ten accounts saved in DbHelper. Picking an account switches
 * loginType to token mode and stores that account's token and uid under "user_token" and
 * "user_id". submitLogin then sends either a password login (MD5 of the password) or a token login
 * through Retrofit. A reply whose state is "1" is handed to LoginDataUtil; other failures report
 * code 4 through SDK.sendResult. The other buttons post SwitchFragmentMessage events on EventBus
 * so a subscriber can change the screen.
 */
package com.sdk.leoapplication.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.onelogin.OneLoginResult;
import com.sdk.leoapplication.util.onelogin.OneLoginUtils;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the title-bar and bottom buttons; the dropdown, eye toggle and
 * list rows use their own anonymous listeners.
 */
public class LoginXinFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout user_service_root;
    private View login_back;
    private TextView zr_tv_login_title_name;
    private ImageButton zr_ib_login_back_newgame_back;

    private RelativeLayout zr_layout_login_username;//登录账号背景
    private EditText zr_et_login_username;//账号
    private ImageButton zr_ib_login_userlist;//账号列表
    private EditText zr_et_login_password;//密码
    private ImageButton zr_ib_login_showpwd;//显示密码
    private TextView zr_tv_login_now_login;//立即登录
    private TextView zr_tv_login_forget_password;//忘记密码
    private TextView zr_tv_login_phone_register;//手机号快速登录/注册
    private TextView zr_tv_login_onekey_register;//一键注册

    // 登录类型
    private String loginType = ConstantUtil.LOGIN_BY_ACCOUNT;
    /**
     * Tracks which transformation the password field has, so each tap of the eye button flips
     * between plain and masked text and swaps the icon.
     */
    private boolean isshowpwd = false;//是否显示密码
    /**
     * Account last picked from the dropdown, or moved to by enterRemove; set to null once the list
     * is emptied.
     */
    private UserData mUserData;
    /**
     * Row index of mUserData in the adapter's list; enterRemove shifts it so it keeps pointing at
     * the same account after a row above it is deleted. It starts at 0 even before any pick.
     */
    private int mSelectPosition;
    /**
     * Preference store shared by every part of this class; it is set in onCreateView, so the
     * callbacks and the adapter depend on that having run first.
     */
    private SpUtil sp;
    private PopupWindow popView;
    /**
     * 一键登录模块
     */
    private OneLoginUtils oneLoginUtils;
    /**
     * Callback for the one-key login module. It acts only on code 2 with a data object, saving the
     * returned username and passing the data to LoginDataUtil tagged "oneLogin" with an empty
     * password.
     */
    private OneLoginResult oneLoginResult = new OneLoginResult() {
        @Override
        public void onResult(int what) {
            super.onResult(what);
        }

        @Override
        public void onResult(int what, JSONObject data) {
            super.onResult(what);
            switch (what) {
                case 2:
                    String username = data.optString("username");
                    sp.putString("username", username);
                    LoginDataUtil.saveDataJsonObject(data, sp, "oneLogin", "");
                    break;
                default:
                    break;
            }
        }
    };

    public static LoginXinFragment newInstance() {
        return new LoginXinFragment();
    }

    public LoginXinFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts, view ids and images are resolved at run time from their resource names through
        // ResourcesUtil, not from generated R constants.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_login_main"), container, false);
        oneLoginUtils = new OneLoginUtils(SDK.getInstance().getActivity(), oneLoginResult);

        login_back = view.findViewById(ResourcesUtil.getViewId(getContext(), "login_back"));
        // The back button, title and service entry sit inside the included title bar, so they are
        // looked up under login_back rather than under the root view.
        zr_ib_login_back_newgame_back = login_back.findViewById(ResourcesUtil.getViewId(getContext(), "zr_ib_login_back_newgame_back"));
        zr_tv_login_title_name = login_back.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_login_title_name"));
        user_service_root = login_back.findViewById(ResourcesUtil.getViewId(getContext(), "user_service_root"));
        zr_tv_login_title_name.setText("账号登录");

        zr_layout_login_username = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_layout_login_username"));
        zr_ib_login_userlist = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_ib_login_userlist"));
        zr_et_login_username = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_et_login_username"));
        zr_ib_login_showpwd = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_ib_login_showpwd"));
        zr_et_login_password = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_et_login_password"));
        zr_tv_login_now_login = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_login_now_login"));
        zr_tv_login_forget_password = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_login_forget_password"));
        zr_tv_login_phone_register = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_login_phone_register"));
        zr_tv_login_onekey_register = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_login_onekey_register"));

        // Must run before any listener fires, because the list click, tokenLogin, userLogin
        // callbacks and the adapter all read or write sp.
        sp = SpUtil.init(getContext());
        DbHelper dbHelper = DbHelper.getInstance();
        zr_ib_login_back_newgame_back.setVisibility(View.GONE);
        // The saved accounts are read once here; this same list object is what the adapter shows
        // and later shrinks on delete.
        List<UserData> dataList = dbHelper.getAllUser();
        // 无登录账号时，隐藏列表
        if(dataList.size()==0){
            zr_ib_login_userlist.setVisibility(View.GONE);
        }
        final MyAdapter adapter = new MyAdapter(getContext(), dataList);
        //新建listView
        ListView listView = new ListView(SDK.getInstance().getApplication());
        listView.setDividerHeight(1);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row records the choice, writes its token and uid to preferences for
                // tokenLogin, and switches to token mode. Each branch below fills the password
                // field from the record. If that password is not blank, submitLogin still goes
                // through userLogin, because it checks the field first.
                mSelectPosition = position;
                mUserData = (UserData) parent.getAdapter().getItem(position);
                zr_et_login_username.setText(mUserData.username);
                sp.putString("user_token", mUserData.token);
                sp.putString("user_id", mUserData.uid);
                popView.dismiss();
                loginType = ConstantUtil.LOGIN_BY_TOKEN;
                String username = sp.getString("username", "");
                if (!TextUtils.isEmpty(username) && username != null && username.equals(mUserData.username)) {
                    zr_et_login_password.setText(mUserData.password);
                } else {
                    // Matches an 11-digit number whose leading digits fit the listed prefix
                    // groups; all three branches set the same password text.
                    Pattern p = Pattern.compile("^((13[0-9])|(14[0|5|6|7|9])|(15[0-3])|(15[5-9])|(16[6|7])|(17[2|3|5|6|7|8])|(18[0-9])|(19[1|8|9]))\\d{8}$");
                    Matcher isMobile = p.matcher(mUserData.username);
                    if (mUserData.username.length() == 11 && isMobile.matches()) {
                        zr_et_login_password.setText(mUserData.password);
                    } else {
                        zr_et_login_password.setText(mUserData.password);
                    }
                }
            }

        });
        //新建PopupWindow
        popView = new PopupWindow(listView, zr_layout_login_username.getMeasuredWidth(), zr_et_login_username.getHeight() * 2, true);
        //弹出菜单，设置菜单具有焦点
        popView.setFocusable(true);
        // Together with focusability, a touch outside the popup closes it without choosing a row.
        popView.setOutsideTouchable(true);

        // The list button toggles the dropdown: it shows it under the username box when hidden and
        // dismisses it when already showing.
        zr_ib_login_userlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popView != null) {
                    if (!popView.isShowing()) {
                        popView.showAsDropDown(zr_layout_login_username, 0, 0);
                        // Re-applies the size after the popup is shown, now that the username box
                        // has been laid out. The height is twice the username field's height, so
                        // about two rows are visible at a time.
                        popView.update(zr_layout_login_username.getMeasuredWidth(), zr_et_login_username.getHeight() * 2);
                    } else {
                        popView.dismiss();
                    }
                }
            }
        });

        // Flips the password field between plain and masked text; isshowpwd holds the current
        // state so the next tap does the opposite.
        zr_ib_login_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isshowpwd) {
                    isshowpwd = true;
                    // 设置EditText文本为可见的
                    zr_et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    zr_ib_login_showpwd.setImageResource(ResourcesUtil.getMipmapId(getContext(), "zr_login_user_eye_open"));
                } else {
                    isshowpwd = false;
                    // 设置EditText文本为隐藏的
                    zr_et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    zr_ib_login_showpwd.setImageResource(ResourcesUtil.getMipmapId(getContext(), "zr_login_user_eye_close"));
                }
            }
        });

        //设置默认数据
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        // If both a username and a password were saved, both fields are filled and account mode
        // stays in effect. If only a username exists, it is filled and token mode is chosen, so a
        // blank password leads submitLogin to tokenLogin.
        if (username != null && password != null
                && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
            zr_et_login_username.setText(username);
            zr_et_login_password.setText(password);
            // 自动登陆
            if (SDK.getInstance().isAutoLogin()) {
                // Auto-login runs only when the SDK flag is on and both values were restored, and
                // it goes through the same checks as a button press.
                submitLogin();
            }
        } else if (username != null && !TextUtils.isEmpty(username)) {
            //token 登陆
            zr_et_login_username.setText(username);
            loginType = ConstantUtil.LOGIN_BY_TOKEN;
        }

        // All six of these views report to onClick below, which tells them apart by id.
        zr_ib_login_back_newgame_back.setOnClickListener(this);
        user_service_root.setOnClickListener(this);
        zr_tv_login_now_login.setOnClickListener(this);
        zr_tv_login_forget_password.setOnClickListener(this);
        zr_tv_login_phone_register.setOnClickListener(this);
        zr_tv_login_onekey_register.setOnClickListener(this);

        return view;
    }

    private void autoRegister() {

    }

    private void isShowPassword() {

    }

    /**
     * Each branch compares the clicked id with an id looked up by its resource name, so the names
     * here must match the layout's view names.
     */
    @Override
    public void onClick(View view) {
        // 官方qq
        if (view.getId() == ResourcesUtil.getViewId(getContext(), "user_service_root")) {
            //加群
            if (SdkManager.readSdkConfig("qq_and_group_switch").equals("2")) {
                if (SdkManager.readSdkConfig("qq_group_key") != null) {
                    JJUtils.joinQQGroup(getContext(), SdkManager.readSdkConfig("qq_group_key"));
                }
            } else {
                JJUtils.getQQApi(getContext(), SdkManager.readSdkConfig("service_qq"));
            }
            //忘记密码
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_login_forget_password")) {
            // The "forget", "phone" and "register" strings are the keys a SwitchFragmentMessage
            // subscriber uses to pick the next screen.
            EventBus.getDefault().post(new SwitchFragmentMessage("forget"));
            //手机号注册
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_login_phone_register")) {
            EventBus.getDefault().post(new SwitchFragmentMessage("phone"));
            //立即登录
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_login_now_login")) {
            // Drops a second tap that arrives too soon, so one press starts one login request.
            if (JJUtils.isFastDoubleClick()) {
                return;
            }
            submitLogin();
            //一键注册
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_login_onekey_register")) {
            EventBus.getDefault().post(new SwitchFragmentMessage("register"));
        }
    }

    /**
     * Picks the login path from loginType. In account mode it first needs SDK init to have
     * succeeded, otherwise it only logs and returns. In token mode a non-blank password field
     * gives a password login; a blank one gives a token login. Example: after picking a saved
     * account whose stored password is empty, the field is blank, so tokenLogin runs with that
     * account's token and uid.
     */
    private void submitLogin() {
        if (loginType.equals(ConstantUtil.LOGIN_BY_ACCOUNT)) {
            if (!SDK.getInstance().isInitSuccess()) {
                LogUtil.d("submitLogin:未初始化sdk");
                return;
            }
            // 用户名密码登陆
            userLogin();
        } else if (loginType.equals(ConstantUtil.LOGIN_BY_TOKEN)) {
            if (!TextUtils.isEmpty(zr_et_login_password.getText().toString().trim())) {
                userLogin();
            } else {
                tokenLogin();
            }
        }
    }

    /**
     * 普通登录
     */
    public void userLogin() {
        // One toast is built up front and reused for whichever check fails, so only the first
        // failing check's message is shown.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        final String username = zr_et_login_username.getText().toString().trim();
        final String password = zr_et_login_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            toast.setText("请输入用户名");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast.setText("请输入密码");
            toast.show();
            return;
        }
        // Both values are trimmed before these checks. Usernames must be 6 to 12 characters and
        // passwords 6 to 20. For example, "abc12" (5 characters) stops here with the length
        // message and sends no request.
        if (username.length() < 6 || username.length() > 12) {
            toast.setText("用户名过短，用户名为6-12个字母或数字");
            toast.show();
            return;
        }
        if (password.length() < 6 || password.length() > 20) {
            toast.setText("用户名或是密码错误");
            toast.show();
            return;
        }
        SdkManager sdkManager = SdkManager.getInstance();
        // 密码MD5加密
        RetrofitClient.getInstance("https://sdk.example/").create(Apis.class).userLogin(username, MD5Util.encode(password).toLowerCase(), sdkManager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                ResponseBody result = response.body();
                // An empty response body counts as a failed login and is reported to the SDK as
                // result code 4.
                if (result == null) {
                    SDK.getInstance().sendResult(4, null);
                    return;
                }
                try {
                    // The body text can be read only once, so it is turned into a JSONObject right
                    // away and all later fields are taken from that object.
                    String json = result.string();
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.optString("state");
                    LogUtil.d("submitLogin:" + status);
                    if (!TextUtils.isEmpty(status)) {
                        // State "1" means success. The typed username and the plain password are
                        // saved for auto-fill next time, and the whole reply goes to LoginDataUtil
                        // tagged "NORMAL". A reply with no state field sends no result.
                        if (status.equals("1")) {
                            sp.putString("username", username);
                            sp.putString("password", password);
                            LoginDataUtil.saveDataJsonObject(jsonObject, sp, "NORMAL", password);
                        } else {
                            // The server message is shown only when it is present; code 4 is
                            // reported either way.
                            String msg = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(msg) && msg != null) {
                                toast.setText(msg);
                                toast.show();
                            }
                            SDK.getInstance().sendResult(4, null);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SDK.getInstance().sendResult(4, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SDK.getInstance().sendResult(4, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failures (no connection, timeout and similar) also end as code 4
                // after being logged.
                LogUtil.d("onResponse,onFailure" + t.toString());
                SDK.getInstance().sendResult(4, null);
            }
        });
    }

    /**
     * token登录
     */
    public void tokenLogin() {
        // The token and uid are the ones last written to preferences, for example by a dropdown
        // pick or by enterRemove; if either is missing, code 4 is reported and no request is made.
        String token = sp.getString("user_token", "");
        String uid = sp.getString("user_id", "");
        if (token == null || uid == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            SDK.getInstance().sendResult(4, null);
            return;
        }
        SdkManager sdkManager = SdkManager.getInstance();
        RetrofitClient.getInstance("https://sdk.example/").create(Apis.class).tokenLogin(uid, token, sdkManager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                ResponseBody result = response.body();
                // Here a null body returns without sending any result to the SDK.
                if (result == null) {
                    return;
                }
                try {
                    String json = result.string();
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.optString("state");
                    LogUtil.d("submitLogin:" + status);
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equals("1")) {
                            // On success the username comes from the text field, not from the
                            // server reply, and the reply is handed to LoginDataUtil tagged
                            // "token_login" with no password.
                            sp.putString("username", zr_et_login_username.getText().toString().trim());
                            LoginDataUtil.saveDataJsonObject(jsonObject, sp, "token_login", "");
                        } else {
                            String msg = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(msg) && msg != null) {
                                LogUtil.d("登录失败：msg" + msg);
                                toast.setText(msg);
                                toast.show();
                            }
                            SDK.getInstance().sendResult(4, null);
                        }
                    }
                } catch (IOException e) {
                    // In this callback, read and parse errors, like network failures below, are
                    // only logged and send no result.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });
    }

    /**
     * 账号列表
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * This is the same list object built in onCreateView, so removals made here change the
         * data shown and the indexes stored in mSelectPosition.
         */
        private List<UserData> mDataList;

        MyAdapter(Context mContext, List<UserData> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }

        @Override
        public int getCount() {
            // Shows at most ten rows even if more accounts are saved; for 15 saved accounts only
            // positions 0 to 9 are reachable.
            int size = mDataList.size();
            if (size > 10) {
                return 10;
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "list_login_item"), null);
            final UserData data = mDataList.get(position);

            TextView view_name = view.findViewById(ResourcesUtil.getViewId(mContext, "tv_username"));
            // The account whose name matches the saved "username" preference gets a smaller "
            // (上次登录)" suffix; every row's name is colored the same blue.
            String username = sp.getString("username", "");
            if (!TextUtils.isEmpty(username) && username != null && username.equals(data.username)) {
                SpannableString spannableString = new SpannableString(data.username);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2196F3"));
                spannableString.setSpan(foregroundColorSpan, 0, data.username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                String lastLoginStr = " (上次登录)";
                SpannableString lastLoginString = new SpannableString(lastLoginStr);
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
                lastLoginString.setSpan(relativeSizeSpan, 0, lastLoginStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // The name and the suffix are joined with a carriage return between them, keeping
                // each part's own spans.
                view_name.setText(TextUtils.concat(spannableString, "\r", lastLoginString));
            } else {
                SpannableString spannableString = new SpannableString(data.username);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2196F3"));
                spannableString.setSpan(foregroundColorSpan, 0, data.username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                view_name.setText(spannableString);
            }

            View view_delete = view.findViewById(ResourcesUtil.getViewId(mContext, "iv_delete"));

            view_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured for this row is the one deleted, after the user
                    // confirms.
                    removeUser(position);
                }
            });

            return view;
        }

        /**
         * 移除账号
         *
         * @param position
         */
        private void removeUser(int position) {
            // The account is read before the dialog opens, so the confirm button removes the exact
            // record whose name the message shows.
            final UserData item = mDataList.get(position);
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("确认删除帐号" + item.username + "及相关信息")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The dialog is closed first, then the record is removed from the
                            // list, the database and possibly preferences.
                            enterRemove(item, position);
                        }
                    })
                    .show();
        }

        /**
         * 执行删除
         *
         * @param item
         * @param position
         */
        private void enterRemove(UserData item, int position) {
            // Removing from the list first makes the size checks below see the new count.
            mDataList.remove(position);
            DbHelper.getInstance().removeUser(item);
            // If the deleted account is the one last logged in, its stored username and password
            // are cleared so they are not filled in or auto-submitted again.
            if (item.username.equals(sp.getString("username", ""))) {
                //删除的是上次登录的账号，不再自动登录它
                sp.putString("username", "");
                sp.putString("password", "");
            }
            // When no account is left, the fields are cleared, a hint is shown and the popup is
            // closed, since there is nothing to pick.
            if (mDataList.size() == 0) {
                zr_et_login_username.setText("");
                zr_et_login_username.setHint("暂无相关帐号记录");
                zr_et_login_password.setText("");
                mUserData = null;
                popView.dismiss();
            } else if (position == mSelectPosition) {
                //当前是使用列表中选中的用户登录的，选中的被删除了，自动切换到下一个位置
                if (mSelectPosition == mDataList.size()) { //正好是最后一个
                    mSelectPosition--;
                }
                // The new selection's token and uid replace the stored ones, so a later tokenLogin
                // uses the account now shown in the fields.
                mUserData = mDataList.get(mSelectPosition);
                zr_et_login_username.setText(mUserData.username);
                sp.putString("user_token", mUserData.token);
                sp.putString("user_id", mUserData.uid);
                zr_et_login_password.setText(mUserData.password);
            } else if (position < mSelectPosition) {
                // Deleting a row above the selection moves the selected account up one place.
                // Example: selection 3, delete row 1, and the index becomes 2, still the same
                // account.
                mSelectPosition--;
            }
            // Redraws the rows so the list matches the shortened data and the last-login marker is
            // drawn again.
            notifyDataSetChanged();
        }

    }

}
