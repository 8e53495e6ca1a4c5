/*
 * Shows a payment-failed screen and immediately posts a request to cancel the training order whose
 * id comes from the intent extras under "dealId". onCreate builds the title bar, reads the id,
 * then sends the request. Both request callbacks close the progress dialog opened before sending,
 * and a network failure shows a toast. The left button closes the screen and the right button
 * opens the coach screen.
 */
package com.selvirix.ledong.ui.payresult;

import android.os.Bundle;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragment;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/*
 * 支付失败页
 */
public class PayFailedActivity extends BaseActivity {
    // 训练订单id
    private String dealId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.pay_failed_activity);
        addLeftBtn(12);
        addRightBtn(25, "回首页");
        addCenter(31, "支付失败");
        // handleIntent has to run before requestCancelDeal, because the request reads dealId; if
        // there are no extras, dealId stays null.
        handleIntent();
        requestCancelDeal();
    }

    /**
     * Reads the order id from the extras and leaves dealId null when the intent carries no bundle.
     */
    private void handleIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dealId = bundle.getString("dealId");
        }
    }

    @Override
    public void onLeftBtnClick(int buttonId) {
        super.onLeftBtnClick(buttonId);
        // Only closes this screen, while the right-hand button opens the coach screen instead.
        finish();
    }

    @Override
    public void onRightBtnClick(int buttonId) {
        super.onRightBtnClick(buttonId);
        CoachActivityUseFragment.startIntent(this, null);
    }

    /**
     * 取消订单
     */
    private void requestCancelDeal() {
        // The dialog opened here is dismissed in both callbacks, so the request always closes it
        // whichever way it ends.
        showProgDialog(5);
        HttpTools http = HttpTools.getInstance();
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("deal_id", dealId);
        http.send(HttpRequest.HttpMethod.POST, "https://api.payapp.example/traindeal/user/CancelDeal", param, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dismissProgDialog();
                showToast("培训订单取消失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dismissProgDialog();
                String result = response.result;
                LogUtils.i("result=" + result);
                // A null body skips parsing, so no toast or other feedback follows.
                if (result != null) {
                    EntityBase entity = GsonQuick.fromJsontoBean(result, EntityBase.class);
                    if (entity.head.retCode == 0) {
                    }
                }
            }
        });
    }
}
