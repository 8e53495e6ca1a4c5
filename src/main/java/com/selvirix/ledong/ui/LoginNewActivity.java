/*
 * Runs the login screen: phone and password login, silent session restore from saved uid and sid
 * values, and third-party sign-in through ShareSDK. Login validates the input, hashes the password
 * and posts it; on success it stores uid and sid from the shared HttpTools instance, sets
 * Constant.ISLOGIN and AppContext.userInfo, then sendInfoToServer reports device details and
 * finishes the activity whichever way that request ends. At creation initData builds the message
 * Handler and, when no login is active, attaches the saved uid and sid as cookies and fetches the
 * user's info. Platform authorization callbacks post message codes that handleMessage turns into
 * toasts.
 */
package com.selvirix.ledong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback{
    /**
     * Message codes shared by the platform callbacks and handleMessage; MSG_USERID_FOUND is sent
     * through UIHandler, the others through the handler field.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    private EditText etAccount,etPassword;
    private Button btnLogin,btnRegister;
    /**
     * Backed by the "someinfo" store; sendInfoToServer reads lon, lat and imei from it.
     */
    private LocalDataBase infoLocalDatabase;
    /**
     * Backed by the "coachinfo" store and created in initData, so savaInfoToLocal only works after
     * onCreate has run.
     */
    private LocalDataBase localDataBase;
    private String userName = "",userPass ="";
    /**
     * Shared by every Login call; the keys tel and passwd are overwritten each time.
     */
    private Map<String,Object> params = new HashMap<>();
    private long m_lExitTime;
    protected SharePreferenceUtil spUtil;
    private int applyState;
    private String state_msg, apply_time;
    private BitmapUtils bitmapUtils;
    /**
     * Built in initData with this activity as its Callback, so platform callbacks that use it
     * depend on onCreate having finished.
     */
    private Handler handler;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised before the layout is set, so later Platform calls from this
        // screen find it ready.
        ShareSDK.initSDK(this);
        setContentLayout(R.layout.activity_login);
        addLeftBtn(12);
        addCenter(31, "登录");
        addRightBtn(25, "找回密码");
        initViews();
        initData();
    }
    @SuppressWarnings("deprecation")
    private void initViews() {
        etAccount = (EditText) getView(R.id.et_login_account);
        etPassword = (EditText) getView(R.id.et_login_pass);
        btnLogin = (Button) getView(R.id.btn_login);
        btnRegister = (Button) getView(R.id.btn_register);

        infoLocalDatabase = new LocalDataBase(this, "someinfo");
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

    }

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
        FindPassActivity.startIntent(this, null);
    }

    /**
     * If the platform already holds a valid authorization with a user id, this skips the
     * authorization UI and logs in with that id and no user info. Otherwise it registers this
     * activity as listener and calls showUser, whose result comes back through onComplete, onError
     * or onCancel.
     */
    private void authorize(Platform plat) {
        if (plat != null) {
            //判断指定平台是否已经完成授权
            if(plat.isValid()) {
                String userId = plat.getDb().getUserId();
                if(!TextUtils.isEmpty(userId)) {
                    UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                    threadLogin(plat.getName(), userId, null);
                    return;
                }
            }
            plat.setPlatformActionListener(this);
            plat.SSOSetting(true);
            plat.showUser(null);
        }
    }
    /**
     * Only user-info results count: the platform name and result map go to the handler for a
     * toast, and the platform's user id is sent to threadLogin.
     */
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] {platform.getName(), res};
            handler.sendMessage(msg);
            String name = platform.getName();
            String USERiD = platform.getDb().getUserId();
            threadLogin(name,USERiD,res);
        }
    }

    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every action, not only user-info requests.
        t.printStackTrace();
    }

    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(getApplication(), R.string.auth_complete, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(getApplication(), R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(getApplication(), R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;

        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginNewActivity in the task and clears the
     * activities above it instead of stacking a new one; the bundle is optional.
     */
    public static void startIntent(Context context,Bundle bundle){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, LoginNewActivity.class);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    private void Login() {
        //获取输入框用户名和密码的文本
        userName = etAccount.getText().toString().trim(); //用户名
        userPass = etPassword.getText().toString().trim(); //用户密码

        // CheckUtil.validPhone returns the literal "success" for a valid number; any other string
        // is shown to the user as the error message.
        String message = CheckUtil.validPhone(userName);
        if (!TextUtils.equals("success", message)) {
            showToast(message);
        }else if (TextUtils.isEmpty(userPass))
        {
            showToast("请输入密码");
        }
            else {
            params.put("tel", userName);
            // Only the lower-case hex MD5 of the trimmed password is sent, so the server compares
            // hashes.
            params.put("passwd", Md5Utils.MD5(userPass).toLowerCase());
            loadData(params);
        }
    }

    private void loadData(Map<String,Object> params) {
        showProgDialog(5);
        RequestParams param = new RequestParams();
        for(String key:params.keySet()){
            // Unlike the other requests here, login values go in the request body, not the query
            // string.
            param.addBodyParameter(key, params.get(key).toString());
        }
        HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/userinfo/login", param, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                showToast("登录失败");
                dismissProgDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgDialog();
                http.printCookieStore();
                String result = responseInfo.result;
                if (result != null) {
                    dismissProgDialog();
                    EntityLoginBody entity=GsonQuick.fromJsontoBean(result, EntityLoginBody.class);
                    // 130004 and 130005 get fixed messages for an unknown user and a wrong
                    // password; any other non-zero code shows the server's retMsg.
                    if (entity.head.retCode == 0) {
                        showToast("登录成功");
                        // uid and sid are read from the shared HttpTools instance after the
                        // response and saved, so initData can restore the session as cookies on a
                        // later launch.
                        SharePreferenceUtils.saveString(getApplicationContext(), "uid", http.getUID());
                        SharePreferenceUtils.saveString(getApplicationContext(), "sid", http.getSID());
                        Constant.ISLOGIN = true;
                        AppContext.getInstance().userInfo = entity.body;
                        AppContext.getInstance().isCoach();
                        // The activity is not finished here; sendInfoToServer finishes it once its
                        // own request completes.
                        sendInfoToServer();
                    }else{
                        if (130004 == entity.head.retCode) {
                            showToast("该用户不存在");
                        }else{
                            if (130005 == entity.head.retCode) {
                                showToast("密码错误");
                            }else{
                                showToast(entity.head.retMsg);
                            }
                        }
                    }
                }
            }
        });
    }

    private void sendInfoToServer() {
        // ISLOGIN was set just before in loadData, so after a login this check always passes.
        if (Constant.ISLOGIN) {
            HttpTools http = HttpTools.getInstance();
            RequestParams param = new RequestParams();
            // Location and IMEI come from whatever is stored in the "someinfo" store; OS release,
            // brand-model, a fixed platform tag and the app version come from the device.
            param.addQueryStringParameter("lon", infoLocalDatabase.get("lon"));
            param.addQueryStringParameter("lat", infoLocalDatabase.get("lat"));
            param.addQueryStringParameter("imei", infoLocalDatabase.get("imei"));
            param.addQueryStringParameter("sys", Build.VERSION.RELEASE);
            param.addQueryStringParameter("phone", Build.BRAND + "-" + Build.MODEL);
            param.addQueryStringParameter("platform", "ad_user");
            param.addQueryStringParameter("version", LPUtils.getVersion(this));
            http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/userinfo/UpdateLocation", param, new RequestCallBack<String>() {
                // Both outcomes finish the screen, so a failed location update does not keep the
                // user on the login page.
                public void onFailure(HttpException exception, String msg) {
                    finish();
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    finish();
                }
            });
        }
    }

    /**
     * Numeric fields are stored as strings through ""+value, and the four *_Flag keys are always
     * set to "Y".
     */
    private void savaInfoToLocal(EntityCoach body){
        localDataBase.save("head_pic_url", body.head_pic_url);
        localDataBase.save("name",body.name);
        localDataBase.save("gender",""+body.gender);
        localDataBase.save("age",""+body.age);
        localDataBase.save("height",""+body.height);
        localDataBase.save("weight",""+body.weight);
        localDataBase.save("city_id",""+body.city_id);
        localDataBase.save("CoachInfo_Flag", "Y");

        localDataBase.save("train_flag",""+body.train_flag);
        localDataBase.save("train_age",""+body.train_age);
        localDataBase.save("experience",body.experience);
        localDataBase.save("CoachExp_Flag", "Y");
        localDataBase.save("IdentityConfirm_Flag", "Y");
        localDataBase.save("MarjorProf_Flag", "Y");
        localDataBase.save("fixed_location",body.fixed_location);
        localDataBase.save("is_d2d",""+body.is_d2d);
        localDataBase.save("d2d_location",body.d2d_location);
    }

    private void initData() {
        handler = new Handler(this);
        localDataBase = new LocalDataBase(this, "coachinfo");
        // 未登录时，用本地保存的uid和sid作为cookie获取用户信息
        if (!Constant.ISLOGIN) {
            String uid = SharePreferenceUtils.getString(getApplicationContext(),"uid");
            String sid = SharePreferenceUtils.getString(getApplicationContext(),"sid");
            // Restore is tried only when both saved values are non-empty; otherwise the screen
            // just waits for manual login.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sid)) {
                showProgDialog(5);
                HttpTools http = HttpTools.getInstance();
                BasicClientCookie uidCookie = new BasicClientCookie("uid", uid);
                BasicClientCookie sidCookie = new BasicClientCookie("sid", sid);
                // The cookies are attached to the shared HttpTools instance, so they go with this
                // request and any later one sent through it.
                http.addCookies(uidCookie,sidCookie);
                http.send(HttpRequest.HttpMethod.POST, "http://api.coachapp.example/userinfo/GetUserinfo", new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        dismissProgDialog();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissProgDialog();
                        EntityLoginBody entity = GsonQuick.fromJsontoBean(responseInfo.result, EntityLoginBody.class);
                        if (entity != null && entity.head.retCode == 0) {
                            // A successful restore marks the app logged in and stores the user
                            // info but leaves this screen open; a failure only hides the progress
                            // dialog.
                            Constant.ISLOGIN = true;
                            AppContext.getInstance().userInfo = entity.body;
                            showToast("用本地cookie登录成功");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the external storage root when it is mounted; otherwise it lists volumes through the
     * hidden StorageManager.getVolumePaths by reflection and picks the one with the most available
     * bytes. For example, a volume with 4096-byte blocks and 1000 available blocks scores
     * 4,096,000. If no volume has space, or reflection or StatFs throws, it falls back to the
     * app's internal files directory.
     */
    public String checkStoragePath(){
        String storagePath = null;
        List<Long> memorySize = null;
        Map<Long, String> storageMap = new HashMap<Long, String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storagePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            try {
                // 反射调用方法获取所有的内存路径
                Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
                String[] paths = (String[]) getVolumePaths.invoke(sm);
                for (String str : paths) {
                    StatFs sf = new StatFs(str);
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getAvailableBlocks();
                    // blockSize is held in a long, so the product is computed in 64 bits and large
                    // volumes do not overflow int.
                    long toatalSize = blockSize * blockCount;
                    if(toatalSize>0){
                        if (memorySize == null) {
                            memorySize = new ArrayList<>();
                        }
                        memorySize.add(toatalSize);
                        // Volumes with equal free space share a key, so the later path replaces
                        // the earlier one; Collections.max still maps to one of them.
                        storageMap.put(toatalSize, str);
                    }
                }
                if (memorySize != null) {
                    storagePath = storageMap.get(Collections.max(memorySize));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (storagePath == null) {
            storagePath = getFilesDir().getAbsolutePath();
        }
        return storagePath;
    }
    /**
     * Only the user id is sent, as openid in the query string; the response is written to the log
     * and changes no login state.
     */
    private void threadLogin(String plat,String userId,HashMap<String, Object> userInfo){
        RequestParams params = new RequestParams();
        LogUtils.i("USERiD" + userId);
        params.addQueryStringParameter("openid", userId);
        HttpTools http = HttpTools.getInstance();
        http.send(HttpRequest.HttpMethod.POST, "http://api.coachapp.example/userinfo/qqlogin", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.i("result=" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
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
        // The login state is checked again every time the screen returns to the foreground.
        checkIsLogin();

    }
    public void checkIsLogin() {
        // BitmapUtils is fetched again on every check, not cached from an earlier resume.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
        if (Constant.ISLOGIN
                && AppContext.getInstance().userInfo != null) {
            if (AppContext.getInstance().isCoach) {
            } else {

            }
        }
        if (AppContext.getInstance().isCoach) {

        } else {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still showing so it does not outlive the screen.
        cancelToast();
    }
}
