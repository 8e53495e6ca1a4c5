/*
 * Shows a payment-success screen with a title, a right-hand button that opens the coach screen,
 * and a "my training" link that opens the appointment list. initViews makes the success panel
 * visible and hides the "view this order" entry.
 */
package com.selvirix.ledong.ui.payresult;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragment;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;

/*
 * 支付成功页
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMyTraining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pay_success);
        addCenter(31, "支付成功");
        addRightBtn(25, "回首页");
        initViews();
    }

    private void initViews() {
        getView(R.id.ll_pay_success).setVisibility(View.VISIBLE);
        // 报名课程没有经过下单对话框，没有"查看本订单"
        getView(R.id.tv_this_deal).setVisibility(View.GONE);
        tvMyTraining = (TextView) getView(R.id.tv_my_training);
        // The activity itself is the listener, so clicks arrive in onClick, which matches on the
        // view id.
        tvMyTraining.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_my_training has a case, and any other id does nothing.
        switch (v.getId()) {
        case R.id.tv_my_training:
            AppointListActivity.startIntent(this, null);
            break;
        }

    }

    @Override
    public void onRightBtnClick(int buttonId) {
        super.onRightBtnClick(buttonId);
        CoachActivityUseFragment.startIntent(this, null);
    }
}
