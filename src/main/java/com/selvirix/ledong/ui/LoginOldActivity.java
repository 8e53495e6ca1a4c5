/*
 * Signs a user in with phone number and password. Login checks the fields, hashes the password and
 * passes a parameter map to loadData, which posts it. When the server returns code zero, loadData
 * saves the credentials, sets the global login flag, keeps the returned user on AppContext and
 * calls sendInfoToServer, which posts location and device details and then closes the screen.
 * initData runs the same sign-in silently at creation if credentials were stored and no one is
 * logged in yet. Third-party sign-in runs through authorize and the ShareSDK callbacks, which post
 * toast messages to handleMessage and pass the platform user id to threadLogin.
 */
package com.selvirix.ledong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.resp.EntityLoginBody;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.system.LocalDataBase;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.CheckUtil;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.utils.Md5Utils;
import com.selvirix.ledong.utils.SharePreferenceUtils;
import com.selvirix.ledong.utils.camera.SharePreferenceUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录
 *
 */
public class LoginOldActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    /**
     * Message codes that handleMessage switches on to choose a toast. MSG_USERID_FOUND is sent
     * through UIHandler, and the other three through handler.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    protected SharePreferenceUtil spUtil;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnRegister;

    /**
     * Built in initData with this activity as its callback, so messages posted from the ShareSDK
     * callbacks reach handleMessage. It stays null until initData has run.
     */
    private Handler handler;

    private long m_lExitTime;
    /**
     * The "coachinfo" store is written by savaInfoToLocal. The "someinfo" store supplies lon, lat
     * and imei to sendInfoToServer.
     */
    private LocalDataBase localDataBase, infoLocalDatabase;

    private BitmapUtils bitmapUtils;
    private int applyState;
    private String state_msg, apply_time;
    /**
     * Hold the trimmed field text from the latest Login call, so loadData's callback can save it
     * after the response arrives. initData declares locals with the same names that hide these.
     */
    private String userName = "", userPass = "";

    /**
     * Reused on every Login call; the tel and passwd keys are overwritten each time.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before authorize can look up or use any platform.
        ShareSDK.initSDK(this);
        setContentLayout(R.layout.activity_login);

        addLeftBtn(12);
        addCenter(31, "登录");
        addRightBtn(25, "找回密码");
        // initViews must come first: it creates infoLocalDatabase, which sendInfoToServer reads
        // when initData's automatic sign-in succeeds.
        initViews();
        initData();

    }

    private void initViews() {
        this.etAccount = (EditText) getView(R.id.et_login_account);
        this.etPassword = (EditText) getView(R.id.et_login_pass);
        this.btnLogin = (Button) getView(R.id.btn_login);
        this.btnRegister = (Button) getView(R.id.btn_register);

        // 本地保存的定位、设备等信息
        infoLocalDatabase = new LocalDataBase(this, "someinfo");

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                toActivity(RegisterActivity.class);
                break;
            case R.id.btn_login:
                Login();
                break;

            default:
                break;
        }
    }

    @Override
    public void onLeftBtnClick(int type) {
        finish();
    }

    @Override
    public void onRightBtnClick(int type) {
        super.onRightBtnClick(type);
        // Opens password recovery with no extras.
        FindPassActivity.startIntent(this, null);
    }


    /**
     * 授权
     *
     * @param plat
     */
    private void authorize(Platform plat) {
        // A null platform does nothing. If the platform already holds a valid session with a user
        // id, no authorization screen is shown: a toast is queued and threadLogin is called with
        // null profile data. Otherwise this activity becomes the listener and showUser(null)
        // fetches the profile, whose result arrives in onComplete, onError or onCancel.
        if (plat != null) {
            if (plat.isValid()) {
                String userId = plat.getDb().getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                    // 向后台传输信息
                    threadLogin(plat.getName(), userId, null);
                    return;
                }
            }
            plat.setPlatformActionListener(this);
            // true不使用SSO授权，false使用SSO授权
            plat.SSOSetting(true);
            // 获取用户资料
            plat.showUser(null);
        }
    }

    /**
     * 第三方平台监听回调
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only user-info results are handled. The message carries the platform name and profile
        // map, but handleMessage reads only its what field. The profile map is also passed on to
        // threadLogin.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
            // 向后台传输信息
            threadLogin(platform.getName(), platform.getDb().getUserId(), res);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every failed action, including ones the user is not told
        // about.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND:
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_CANCEL:
                Toast.makeText(getApplication(), R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(getApplication(), R.string.auth_error, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_COMPLETE:
                Toast.makeText(getApplication(), R.string.auth_complete, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after the toast.
        return false;
    }

    public static void startIntent(Context c, Bundle bundle) {
        Intent i = new Intent();
        // If this activity is already in the task, the activities above it are cleared instead of
        // a second copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(c, LoginOldActivity.class);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        c.startActivity(i);
    }

    /**
     * 登录
     */
    private void Login() {
        userName = etAccount.getText().toString().trim();
        userPass = etPassword.getText().toString().trim();
        // 用户电话验证
        String result = CheckUtil.validPhone(userName);
        // CheckUtil.validPhone returns the literal "success" for a valid number and an error
        // message otherwise, and that message is shown as is. The password is only checked once
        // the phone number passes.
        if (!TextUtils.equals("success", result)) {
            showToast(result);
        } else if (TextUtils.isEmpty(userPass)) {
            showToast("请输入密码");
        } else {
            params.put("tel", userName);
            // The password is sent as the lowercase hex MD5 of the trimmed text. loadData stores
            // the same form, so initData can resend the stored value unchanged.
            params.put("passwd", Md5Utils.MD5(userPass).toLowerCase());
            loadData(params);
        }
    }

    /**
     * 加载数据,提交服务器进行验证即登陆
     *
     * @param params
     */
    private void loadData(Map<String, Object> params) {
        showProgDialog(5);
        RequestParams param = new RequestParams();
        for (String key : params.keySet()) {
            // Every value is converted with toString, so no entry in the map may be null.
            param.addBodyParameter(key, params.get(key).toString());
        }
        final HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.POST, "https://api.sportapp.example/userinfo/login", param, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException ex, String errormsg) {
                showToast("登录失败");
                dismissProgDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                dismissProgDialog();
                http.printCookieStore();
                String result = response.result;
                if (result != null) {
                    dismissProgDialog();
                    EntityLoginBody entity = GsonQuick.fromJsontoBean(result, EntityLoginBody.class);
                    // Return code 0 means success, 130004 means the user does not exist, 130005
                    // means the password is wrong, and any other code shows the server's retMsg.
                    if (entity.head.retCode == 0) {
                        showToast("登录成功");
                        // 将用户名和密码存在手机的SharedPerferences里面
                        SharePreferenceUtils.saveString(getApplicationContext(), "LOGINUSERNAME", userName);
                        // Stored hashed, matching what was sent, so initData's automatic sign-in
                        // can post it directly as passwd.
                        SharePreferenceUtils.saveString(getApplicationContext(), "LOGINUSERPASS", Md5Utils.MD5(userPass).toLowerCase());

                        // A global flag that initData and checkIsLogin read. Once it is set,
                        // initData skips the automatic sign-in.
                        Constant.ISLOGIN = true;
                        AppContext.getInstance().userInfo = entity.body;
                        AppContext.getInstance().isCoach();
                        if (AppContext.getInstance().isCoach) {

                        } else {

                        }
                        // The screen closes only when this follow-up request completes, whether it
                        // succeeds or fails.
                        sendInfoToServer();

                    } else if (130004 == entity.head.retCode) {
                        showToast("该用户不存在");
                    } else if (130005 == entity.head.retCode) {
                        showToast("密码错误");
                    } else {
                        showToast(entity.head.retMsg);
                    }
                }
            }
        });
    }

    /**
     * 向服务器传送GPS、设备IMEI等信息
     */
    private void sendInfoToServer() {
        // Does nothing unless a sign-in has set the flag, so the activity stays open in that case.
        if (Constant.ISLOGIN) {
            HttpTools http = HttpTools.getInstance();
            RequestParams param = new RequestParams();
            // 经度
            param.addQueryStringParameter("lon", infoLocalDatabase.get("lon"));
            // 纬度
            param.addQueryStringParameter("lat", infoLocalDatabase.get("lat"));
            // 设备IMEI
            param.addQueryStringParameter("imei", infoLocalDatabase.get("imei"));
            // 系统
            param.addQueryStringParameter("sys", android.os.Build.VERSION.RELEASE);
            // 手机
            param.addQueryStringParameter("phone", android.os.Build.BRAND + "-" + android.os.Build.MODEL);
            // 平台
            param.addQueryStringParameter("platform", "ad_user");
            // 版本信息
            param.addQueryStringParameter("version", LPUtils.getVersion(this));
            // Both callbacks finish the activity, so the location upload's result never keeps the
            // user on this screen.
            http.send(HttpRequest.HttpMethod.POST, "https://api.sportapp.example/userinfo/UpdateLocation",
                    param, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException ex, String errormsg) {
                            finish();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            finish();
                        }
                    });
        }
    }

    /**
     * 将用户信息保存本地
     *
     * @param body
     */
    private void savaInfoToLocal(EntityCoach body) {
        // Numeric fields are stored as strings by concatenation. The four *_Flag entries are
        // always "Y", whatever the body contains. localDataBase must already be built by initData.
        localDataBase.save("head_pic_url", body.head_pic_url);// 图片地址
        localDataBase.save("name", body.name);// 用户名
        localDataBase.save("gender", body.gender + "");// 性别
        localDataBase.save("age", body.age + "");// 年龄
        localDataBase.save("height", body.height + "");
        localDataBase.save("weight", body.weight + "");
        localDataBase.save("city_id", body.city_id + "");
        localDataBase.save("CoachInfo_Flag", "Y");
        localDataBase.save("train_flag", body.train_flag + "");
        localDataBase.save("train_age", body.train_age + "");
        localDataBase.save("experience", body.experience);
        localDataBase.save("CoachExp_Flag", "Y");
        localDataBase.save("IdentityConfirm_Flag", "Y");
        localDataBase.save("MarjorProf_Flag", "Y");// 擅长项目
        localDataBase.save("fixed_location", body.fixed_location);
        localDataBase.save("is_d2d", body.is_d2d + "");
        localDataBase.save("d2d_location", body.d2d_location);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Created here so it exists before any ShareSDK callback can post to it.
        handler = new Handler(this);
        localDataBase = new LocalDataBase(this, "coachinfo");
        HttpTools https = HttpTools.getInstance();
        // Sent with no parameters and no callback, so its response is never read.
        https.send(HttpRequest.HttpMethod.POST, "http://api.sportapp.example/userinfo/GetUserinfo", null);
        // Tries to sign in automatically with credentials that loadData saved earlier. The stored
        // password is already hashed, so it is posted as it is.
        if (!Constant.ISLOGIN) {
            String userName = SharePreferenceUtils.getString(getApplicationContext(), "LOGINUSERNAME");
            String userPass = SharePreferenceUtils.getString(getApplicationContext(), "LOGINUSERPASS");
            // 说明曾经登陆过
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPass)) {
                showProgDialog(5);
                RequestParams param = new RequestParams();
                param.addBodyParameter("tel", userName);
                param.addBodyParameter("passwd", userPass);
                final HttpTools http = HttpTools.getInstance();
                http.send(HttpRequest.HttpMethod.POST, "https://api.sportapp.example/userinfo/login", param, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException ex, String errormsg) {
                        dismissProgDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dismissProgDialog();
                        http.printCookieStore();
                        String result = response.result;
                        LogUtils.i("result=" + result);
                        if (result != null) {
                            dismissProgDialog();
                            EntityLoginBody entity = GsonQuick.fromJsontoBean(result, EntityLoginBody.class);
                            // On success no toast is shown and nothing is saved, since the
                            // credentials are already stored. sendInfoToServer then closes the
                            // screen. A network failure only dismisses the dialog.
                            if (entity.head.retCode == 0) {
                                Constant.ISLOGIN = true;
                                AppContext.getInstance().userInfo = entity.body;
                                AppContext.getInstance().isCoach();
                                sendInfoToServer();
                            } else {
                                dismissProgDialog();
                                showToast(entity.head.retMsg);
                            }

                        }
                    }
                });

            }
        }
    }

    /**
     * Returns the primary external storage path if it is mounted. Otherwise it reads all volume
     * paths through reflection and picks the one with the most free space. If that fails or finds
     * no free space, it falls back to the app's internal files directory, so the result is never
     * null.
     */
    public String checkStoragePath() {
        String path = null;

        // If external storage available, get path using getExternalStorage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // If not, fetch SD card dir using reflection
        else {

            // We need to fetch the list of paths to external storage, for this
            // we use android system
            StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

            // This list would include path of all external storage, including
            // SD card, USB and emulated paths
            String[] paths;

            try {
                paths = (String[]) sm.getClass().getMethod("getVolumePaths", null).invoke(sm, null);

                List<Long> sizeList = null;
                Map<Long, String> pathSizeMap = new HashMap<Long, String>();

                for (String p : paths) {
                    StatFs stat = new StatFs(p);
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    // Free bytes are available blocks times block size, for example 1000 × 4096 =
                    // 4,096,000. Volumes with no free space are skipped.
                    long availableMemory = availableBlocks * blockSize;

                    if (availableMemory > 0) {
                        if (sizeList == null)
                            sizeList = new ArrayList<Long>();

                        sizeList.add(availableMemory);
                        // Keyed by size, so if two volumes have exactly the same free space, the
                        // later path replaces the earlier one.
                        pathSizeMap.put(availableMemory, p);
                    }
                }

                // Only when some volume has free space
                if (sizeList != null) {
                    // Just choose the path with max available storage space
                    path = pathSizeMap.get(Collections.max(sizeList));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In none of may cases, if path is null, we manually use internal
        // storage path
        if (path == null) {
            // Get internal storage path
            path = this.getFilesDir().getAbsolutePath();
        }
        return path;
    }


    /**
     * Sends only the user id as openid. The plat and userInfo arguments are not included in the
     * request, and the response is only logged.
     */
    private void threadLogin(final String plat, final String userId,
                             final HashMap<String, Object> userInfo) {
        RequestParams params = new RequestParams();
        LogUtils.i("USERiD" + userId);
        params.addQueryStringParameter("openid", userId);
        final HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.POST, "http://api.sportapp.example/userinfo/qqlogin", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException ex, String errormsg) {
                        LogUtils.i("result=" + errormsg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String result = response.result;
                        LogUtils.i("result=" + result);
                        if (!TextUtils.isEmpty(result)) {
                            LogUtils.i("result=" + result);

                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the login state every time the screen becomes visible, including when
        // returning from RegisterActivity or FindPassActivity.
        checkIsLogin();
    }

    public void checkIsLogin() {
        // Fetched again on every resume.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        if (Constant.ISLOGIN) {
            if (AppContext.getInstance().userInfo != null) {

            }
        }
        if (AppContext.getInstance().isCoach) {

        } else {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending toast so it does not outlive the screen.
        cancelToast();
    }
}
