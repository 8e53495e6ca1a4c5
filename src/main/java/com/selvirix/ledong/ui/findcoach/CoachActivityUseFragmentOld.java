/*
 * Hosts the app's four bottom tabs in one activity and swaps a fresh fragment into a single frame
 * whenever a tab is tapped. Start-up waits on a server version check. onCreate binds views, then
 * checkUpdate asks the server for version info. When the check fails, finds no new version, or the
 * user picks "later" or cancels, initData reads the city name, shows the coach tab and, for
 * logged-in users, posts device location. Accepting an update replaces the whole screen with a
 * WebView that loads the download link and hands any download to another app. The fragment tag set
 * by each tab method is what onLeftBtnClick later reads to route the city picker.
 */
package com.selvirix.ledong.ui.findcoach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityUpdate;
import com.selvirix.ledong.frgt.FindCoachFragment;
import com.selvirix.ledong.frgt.FindPartnerFragment;
import com.selvirix.ledong.frgt.MyLedongFragment;
import com.selvirix.ledong.frgt.TraingFragment;
import com.selvirix.ledong.interfaces.FindCoachFrgInterface;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.system.LocalDataBase;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.AppManager;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Also serves as the FindCoachFrgInterface host, so hosted fragments can show or hide the progress
 * dialog and open the coach list through this activity.
 */
public class CoachActivityUseFragmentOld extends BaseActivity implements View.OnClickListener,
        FindCoachFrgInterface
{
    @ViewInject(R.id.coach_frg_left)
    private LinearLayout llBottomLeftTab;
    @ViewInject(R.id.coach_frg_right)
    private LinearLayout llBottomPartnerTab;
    @ViewInject(R.id.coach_frg_partner)
    private LinearLayout llBottomRightTab;
    @ViewInject(R.id.coach_frg_training)
    private LinearLayout llBottomTrainingTab;
    @ViewInject(R.id.coach_frg_left_iv)
    private ImageView ivFindCoach;
    @ViewInject(R.id.coach_frg_left_tv)
    private TextView tvFindCoach;

    @ViewInject(R.id.coach_frg_partner_iv)
    private TextView tvPartner;

    @ViewInject(R.id.coach_frg_right_iv)
    private ImageView ivMineLedong;
    @ViewInject(R.id.coach_frg_right_tv)
    private TextView tvMineLedong;

    @ViewInject(R.id.coach_frg_partner_tv)
    private ImageView ivPartner;

    @ViewInject(R.id.coach_frg_training_iv)
    private ImageView ivTraining;
    @ViewInject(R.id.coach_frg_training_tv)
    private TextView tvTraining;
    /**
     * Overwritten on every tab switch; each tab method begins and commits its own transaction, so
     * no transaction is reused across calls.
     */
    private FragmentManager fgManager;
    private FragmentTransaction fgTransaction;
    private ViewPager mViewPager;
    /**
     * arrCity and cities are parallel arrays handed together to the city popup, so the entry at
     * index i in one belongs with index i in the other; keep their lengths and order matched.
     */
    private String[] arrCity = {"深圳市", "广州市", "北京市", "天津市",};
    private Integer[] cities = {440300, 440100, 110100, 120100};
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long m_lExitTime;
    /**
     * Null until initData runs, so a tab opened before then sets the city label from null.
     */
    private String cityName;

    // 加入更新模块所需的变量
    private LinearLayout ll_coachactivity;
    /**
     * Filled from the version response in checkUpdate before the notice dialog can appear, and
     * loaded when the user accepts the update.
     */
    private String downloadUrl;
    /**
     * Created in initViews even when no update exists, because onKeyDown asks it canGoBack on
     * every key press.
     */
    private WebView webview;
    private Dialog mDownloadDialog;
    private ProgressBar mProgress;
    private LocalDataBase infoLocalDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_coach_withfragment_old);
        // Must run before initViews, which registers listeners on the injected tab layouts.
        ViewUtils.inject(this);
        initViews();
        // Analytics setup is fired here and does not wait for the version check that follows.
        MobclickAgent.updateOnlineConfig(this);
        // initData is deliberately not called here; it runs from the update-check callbacks or the
        // update dialog, so the first tab appears only after the server answers or the request
        // fails.
        checkUpdate();
    }

    /**
     * Reached only through checkUpdate or the optional update dialog, never directly from
     * onCreate.
     */
    private void initData() {
        // 获取当前城市名称
        cityName = LPUtils.getCityName(this, AppContext.getInstance().m_strCityId);
        // 添加初炼的Fragment
        initFindCoachFrg();
        if (true == Constant.ISLOGIN) {
            // Relies on infoLocalDatabase, which initViews creates before checkUpdate is ever
            // started.
            sendInfoToServer();
        }
    }

    private void sendInfoToServer() {
        // Repeats the login check, so the request is skipped for guests whichever path reaches
        // this method.
        if (true == Constant.ISLOGIN) {
            HttpTools http = HttpTools.getInstance();
            RequestParams param = new RequestParams();
            // lon, lat and imei are read from the local "someinfo" store. They are sent with the
            // OS release, brand and model joined by a dash, and the app version; a phone with
            // brand X and model Y sends phone=X-Y.
            param.addQueryStringParameter("lon",infoLocalDatabase.get("lon"));
            param.addQueryStringParameter("lat",infoLocalDatabase.get("lat"));
            param.addQueryStringParameter("imei",infoLocalDatabase.get("imei"));
            param.addQueryStringParameter("sys", android.os.Build.VERSION.RELEASE);
            param.addQueryStringParameter("phone",android.os.Build.BRAND+"-"+android.os.Build.MODEL);
            param.addQueryStringParameter("platform", "ad_user");
            param.addQueryStringParameter("version", LPUtils.getVersion(this));
            // No callback is supplied, so nothing here observes the response or a failure.
            http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/userinfo/UpdateLocation", param, null);

        }


    }

    /**
     * 初始化控件
     */
    private void initViews() {
        fgManager = this.getSupportFragmentManager();
        ll_coachactivity = (LinearLayout) getView(R.id.ll_coachactivity);
        // Built in code rather than taken from the layout, and only attached to the screen once an
        // update is accepted.
        webview = new WebView(this);
        infoLocalDatabase = new LocalDataBase(this, "someinfo");
        mViewPager = (ViewPager) getView(R.id.viewpager);
        llBottomLeftTab.setOnClickListener(this);
        llBottomRightTab.setOnClickListener(this);
        llBottomPartnerTab.setOnClickListener(this);
        llBottomTrainingTab.setOnClickListener(this);
    }

    /**
     * 连接服务器查看是否已经有新版本
     */
    private void checkUpdate() {
        HttpTools http = HttpTools.getInstance();
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("platform", "ad_user");
        param.addQueryStringParameter("version", LPUtils.getVersion(this));
        // A failed request and a response without a needed update both lead to initData, which is
        // what loads the first tab.
        http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/ledongconfig/GetVersionInfo", param,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        initData();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (result != null) {
                            EntityUpdate entity = GsonQuick.fromJsontoBean(result, EntityUpdate.class);
                            // A nonzero retCode or a missing body is treated like a failed check
                            // and goes straight to initData.
                            if (entity != null && entity.head.retCode == 0 && entity.body != null) {
                                String mustUpdate = entity.body.must_update;
                                String versionNew = entity.body.version_new;
                                downloadUrl = entity.body.download_url;
                                boolean existNewVersion = existNewVersion(versionNew);
                                boolean mustUpdateFlag = Constant.MUST_UPDATE.equals(mustUpdate);
                                // The must-update flag wins over the version comparison. With it
                                // set, the blocking dialog appears even when version_new equals
                                // the installed version. Without it, the optional dialog appears
                                // only when the strings differ.
                                if (mustUpdateFlag) {
                                    showNoticeDialog(mustUpdateFlag);
                                } else if (existNewVersion) {
                                    showNoticeDialog(mustUpdateFlag);
                                } else {
                                    initData();
                                }
                            } else {
                                initData();
                            }
                        }
                    }

                });
    }

    /**
     * 判断得到的版本号是否与当前版本号相同
     * 
     * @param versionNew 服务器返回的最新的版本号
     * @return 相同–>false 不相同–>true
     */
    private boolean existNewVersion(String versionNew) {
        // Plain string inequality, not version ordering: installed "2.0.9" against server "2.1.0"
        // gives true, and so would a server value older than the installed one; only identical
        // strings give false.
        boolean flag = false;
        if (!versionNew.equals(LPUtils.getVersion(this))) {
            flag = true;
        }
        return flag;
    }

    /**
     * 查看是否已有新版本,手动进行跳转使用Downlistener
     */
    private void showNoticeDialog(Boolean mustUpdateFlag) {
        // The positive button is the same in both modes; mustUpdateFlag only decides the negative
        // button and whether the dialog can be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件更新");
        builder.setMessage("检测到新版本，立即更新吗");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // JavaScript is enabled and the WebView is wired up only at this point, so nothing
                // loads into it unless the user accepts.
                webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                            String mimetype, long contentLength) {
                        // Any download the page starts is handed to whatever app handles
                        // ACTION_VIEW for that URL rather than being saved by the WebView.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL in the same view and returning true keeps redirects
                        // inside this WebView instead of leaving for a browser.
                        view.loadUrl(url);
                        return true;
                    }
                });
                webview.loadUrl(downloadUrl);
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
                layout_title.setVisibility(View.GONE);
                // Clears the activity's content container and puts the WebView in its place at
                // index 0, filling the parent. Together with the hidden title, this leaves the
                // tabs unreachable from then on.
                ll_coachactivity.removeAllViews();
                ll_coachactivity.addView(webview, 0, layoutParams);
            }
        });
        // Forced update: the only alternative button finishes the activity, and
        // setCancelable(false) stops back or an outside touch from closing the dialog without a
        // choice.
        if (mustUpdateFlag) {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            Dialog noticeDialog = builder.create();
            noticeDialog.setCancelable(false);
            noticeDialog.show();
        } else {
            // Optional update: pressing "later" and cancelling the dialog both continue start-up
            // through initData.
            builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    initData();
                }
            });
            Dialog noticeDialog = builder.create();
            noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    initData();
                }
            });
            noticeDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back first walks the update WebView's history; the key goes to normal handling only when
        // there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Each case rebuilds the title bar, replaces the frame content and then resets all four
        // tab highlights.
        switch (v.getId()) {
            case R.id.coach_frg_left:// 找教练
                initFindCoachFrg();
                break;
            case R.id.coach_frg_partner:// 找陪练
                initFindPartnerFrg();
                break;
            case R.id.coach_frg_right:// 我的乐动
                initMyLedongFrg();
                break;
            case R.id.coach_frg_training:// 培训
                initTrainingFrg();
                break;
            default:
                break;
        }

    }

    /**
     * 初始化培训的Fragment
     */
    private void initTrainingFrg() {
        // replace swaps whatever is in findcoach_frame for a new fragment instance, so a tab's
        // earlier fragment state is not kept when the user comes back to it. The tag given here is
        // what onLeftBtnClick matches.
        addCenter(31, "培训");
        addLeftBtn(TYPE_LEFT_CITY);
        tvLeftCity.setText(cityName);
        fgTransaction = fgManager.beginTransaction();
        TraingFragment traingFragment = new TraingFragment();
        fgTransaction.replace(R.id.findcoach_frame, traingFragment, "TRAINING");
        fgTransaction.commit();
        // Exactly one tab is set on and the other three off, so the highlight always matches the
        // fragment just committed.
        setFindCoachNo();
        setFindPartnerNo();
        setTrainingOn();
        setMyLedongNo();
    }

    /**
     * 初始化找陪练的Fragment
     */
    private void initFindPartnerFrg() {
        removeRightBtn();
        addCenter(31, "初炼");
        addLeftBtn(TYPE_LEFT_CITY);
        tvLeftCity.setText(cityName);
        fgTransaction = fgManager.beginTransaction();
        FindPartnerFragment findPartnerFragment = new FindPartnerFragment();
        fgTransaction.replace(R.id.findcoach_frame, findPartnerFragment, "FIND_PARTNER");
        fgTransaction.commit();
        setFindCoachNo();
        setFindPartnerOn();
        setTrainingNo();
        setMyLedongNo();
    }

    /**
     * 初始化“我的乐动”的Fragment
     */
    private void initMyLedongFrg() {
        // This tab removes both title buttons and the title itself, so no city button can reach
        // onLeftBtnClick while it is shown.
        removeRightBtn();
        removeLeftBtn();
        hideTitle();
        fgTransaction = fgManager.beginTransaction();
        MyLedongFragment myLedongFragment = new MyLedongFragment();
        // "MY_CHULIAN" has no branch in onLeftBtnClick.
        fgTransaction.replace(R.id.findcoach_frame, myLedongFragment, "MY_CHULIAN");
        fgTransaction.commit();
        setFindCoachNo();
        setFindPartnerNo();
        setTrainingNo();
        setMyLedongOn();
    }

    /**
     * 初始化找教练的Fragment
     */
    private void initFindCoachFrg() {
        // Called both by initData at start-up and by the coach tab, so this is the tab shown
        // first.
        addCenter(31, "初炼");
        addLeftBtn(TYPE_LEFT_CITY);
        tvLeftCity.setText(cityName);
        fgTransaction = fgManager.beginTransaction();
        FindCoachFragment findCoachFragment = new FindCoachFragment();
        fgTransaction.replace(R.id.findcoach_frame, findCoachFragment, "FIND_COACH");
        fgTransaction.commit();
        setFindCoachOn();
        setFindPartnerNo();
        setTrainingNo();
        setMyLedongNo();
    }

    /**
     * Each On/No pair switches one tab between its highlighted icon with important_text colour and
     * its plain icon with support_text colour.
     */
    private void setFindCoachOn() {
        ivFindCoach.setImageResource(R.drawable.findcoach_onn);
        tvFindCoach.setTextColor(getResources().getColor(R.color.important_text));
    }

    private void setFindCoachNo() {
        ivFindCoach.setImageResource(R.drawable.findcoach_no);
        tvFindCoach.setTextColor(getResources().getColor(R.color.support_text));
    }

    private void setFindPartnerOn() {
        ivPartner.setImageResource(R.drawable.findpartner_on);
        tvPartner.setTextColor(getResources().getColor(R.color.important_text));
    }

    private void setFindPartnerNo() {
        ivPartner.setImageResource(R.drawable.findpartner_no);
        tvPartner.setTextColor(getResources().getColor(R.color.support_text));
    }

    private void setTrainingOn() {
        ivTraining.setImageResource(R.drawable.training_on);
        tvTraining.setTextColor(getResources().getColor(R.color.important_text));
    }

    private void setTrainingNo() {
        ivTraining.setImageResource(R.drawable.training_no);
        tvTraining.setTextColor(getResources().getColor(R.color.support_text));
    }

    private void setMyLedongOn() {
        ivMineLedong.setImageResource(R.drawable.mineledong_on);
        tvMineLedong.setTextColor(getResources().getColor(R.color.important_text));
    }

    private void setMyLedongNo() {
        ivMineLedong.setImageResource(R.drawable.mineledong_no);
        tvMineLedong.setTextColor(getResources().getColor(R.color.support_text));
    }

    /**
     * 重写城市列表按钮点击事件 根据Fragment的tag展示相关的PopupWindow
     */
    @Override
    public void onLeftBtnClick(int type, View v) {
        super.onLeftBtnClick(type);
        // Each tab switch replaces the single frame's content, so the first fragment reported by
        // the manager is taken as the current tab. Its tag then picks which popup to open with the
        // same city arrays.
        List<Fragment> data = fgManager.getFragments();
        Fragment fragment = data.get(0);
        String tag = fragment.getTag();
        if ("FIND_COACH".equals(tag)) {
            ((FindCoachFragment) fragment).showPopupWindow(v, 5, arrCity, cities);
        } else if ("FIND_PARTNER".equals(tag)) {
            ((FindPartnerFragment) fragment).showPopupWindow(v, 5, arrCity, cities);
        } else if ("TRAINING".equals(tag)) {
            ((TraingFragment) fragment).showPopupWindow(v, 5, arrCity, cities);
        }
    }

    @Override
    public void showDialog() {
        // Called by hosted fragments around their own loading work.
        showProgDialog(4);
    }

    @Override
    public void dismissDialog() {
        dismissProgDialog();
    }

    @Override
    public void startCoachListActivity(Bundle bundle) {
        // Opens the coach list with whatever bundle the calling fragment built.
        CoachListActivity.startIntent(this, bundle);
    }

    /**
     * @param context 上下文对象
     * @param bundle 传送的信息
     */
    public static void startIntent(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // If this activity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top. A null bundle simply sends no extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, CoachActivityUseFragmentOld.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. After a hint at t=10000, a press at t=11500
        // (1500 ms later) calls appExit, while one at t=12500 shows the hint again and restarts
        // the window.
        if (System.currentTimeMillis() - m_lExitTime > 2000) {
            Toast.makeText(this, R.string.click_again_exit, Toast.LENGTH_SHORT).show();
            m_lExitTime = System.currentTimeMillis();
        } else {
            AppManager.getInstance().appExit(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so each visible period of the activity is
        // reported to analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
