/*
 * Shows a two-page partner screen. A pager that cannot be swiped holds a group list page and a
 * shake page, and a radio-button tab strip switches between them. Checking a tab moves the pager,
 * and selecting a page re-checks its tab, starts or stops the shake detector and sets the app-wide
 * isShakeFrg flag. City changes from the inherited city base go to both child pages. A one-time
 * guide overlay, started by testShowCase, points at the two tabs once layout gives them screen
 * positions.
 */
package com.selvirix.ledong.frgt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.frgt.partner.PartnerGroupFragment;
import com.selvirix.ledong.frgt.partner.ShakeFindPartnerFragment;
import com.selvirix.ledong.lib.ui.ShowCaseView;
import com.selvirix.ledong.system.LocalDataBase;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.views.SwipeCtrlViewPager;
import com.github.tbouron.shakedetector.library.ShakeDetector;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for tabs, pager, clicks and global layout, so every callback reads the
 * view fields that initView assigns.
 */
public class FindPartnerFragment extends CityFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    private LinearLayout mLLAll;
    private PartnerGroupFragment mGroupFrg;
    private ShakeFindPartnerFragment shakeFrg;
    /**
     * Page indexes into fragments. The order of the adds in initView must match them: the group
     * page at 0, the shake page at 1.
     */
    private static final int SELECT_GROUP = 0;
    private static final int SELECT_SHAKE = 1;

    private PopupWindow mPopWin;
    /**
     * arrLevel and levels are parallel by index. A levels entry of 0 is the value that
     * showPopupWindow treats as removing a filter key.
     */
    private String[] arrLevel = {"全部", "初级", "中级", "高级"};
    private Integer[] levels = {0, 2, 3, 4};
    private TextView tvCenter;
    private SwipeCtrlViewPager viewPager;
    private RadioGroup mTopTab;
    private RadioButton mShakeRBtn;
    private RadioButton mGroupRBtn;
    private LocalDataBase infoLocalDatabase;
    /**
     * Holds the two child fragments, created once in initView; the pager adapter returns these
     * same instances by position.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated before initView, which finds every child view from it, so
        // tvLeftCity can only be set after that call.
        rootView = inflater.inflate(R.layout.layout_findpartner, container, false);

        initView();
        tvLeftCity.setText(GlobalController.getCityName());
        return rootView;

    }

    /**
     * Registers onGlobalLayout, which removes itself on its first run, so the guide overlay is
     * built once, after the tabs are laid out.
     */
    public void testShowCase() {
        if (mLLAll != null && mLLAll.getViewTreeObserver() != null) {
            mLLAll.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void initView() {
        mLLAll = getView(rootView, R.id.ll_all);

        //顶部tab
        llLeftCity = (LinearLayout) rootView.findViewById(R.id.base_layout_city);
        tvLeftCity = (TextView) rootView.findViewById(R.id.base_tv_left_city);

        viewPager = (SwipeCtrlViewPager) rootView.findViewById(R.id.viewpager);
        mTopTab = (RadioGroup) rootView.findViewById(R.id.rg_top);
        mShakeRBtn = (RadioButton) rootView.findViewById(R.id.rb_previous);
        mGroupRBtn = (RadioButton) rootView.findViewById(R.id.rb_hot);
        infoLocalDatabase = new LocalDataBase(getActivity().getApplicationContext(), "someinfo");

        initListener();

        shakeFrg = new ShakeFindPartnerFragment();
        mGroupFrg = new PartnerGroupFragment();

        fragments.add(mGroupFrg);
        fragments.add(shakeFrg);
        // Swiping is turned off, so only tab checks in onCheckedChanged change the page.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new MyStatePagerAdapter(getChildFragmentManager()));
        // With two pages, a limit of 2 keeps both pages alive, so switching tabs does not rebuild
        // either one.
        viewPager.setOffscreenPageLimit(2); //保持Fragment状态
        // The page is selected before the page listener is attached, so onPageSelected does not
        // run for it and the shake detector stays stopped at start.
        viewPager.setCurrentItem(SELECT_GROUP);
        mTopTab.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.rb_hot:
                // The guard stops a loop and a double analytics event: onPageSelected checks this
                // same tab, which calls back here while the pager is already on that page, so
                // nothing happens.
                if (viewPager.getCurrentItem() != 0) {
                    MobclickAgent.onEvent(getActivity(), "21003002");
                    viewPager.setCurrentItem(SELECT_GROUP);
                }
                break;
            case R.id.rb_previous:
                if (SELECT_SHAKE != viewPager.getCurrentItem()) {
                    MobclickAgent.onEvent(getActivity(), "21003001");
                    viewPager.setCurrentItem(SELECT_SHAKE);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case SELECT_GROUP:
                mGroupRBtn.setChecked(true);
                // Shake detection runs only while the shake page is showing, and the global flag
                // mirrors that state for code outside this fragment.
                ShakeDetector.stop();
                AppContext.getInstance().isShakeFrg = false;
                break;
            case SELECT_SHAKE:
                mShakeRBtn.setChecked(true);
                ShakeDetector.start();
                AppContext.getInstance().isShakeFrg = true;
                break;
            default:
                break;
        }
    }

    /**
     * Serves pages from the shared fragments list, so getCount is 2 and the positions match
     * SELECT_GROUP and SELECT_SHAKE.
     */
    private class MyStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * With an empty body, no page is ever torn down, which matches the offscreen limit that
         * keeps both pages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }


    @Override
    public void onGlobalLayout() {
        //removeGlobalOnLayoutListener
        mLLAll.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int[] locations1 = new int[2];
        int[] locations2 = new int[2];

        // Screen coordinates are valid only after layout, which is why they are read here and not
        // in initView.
        mGroupRBtn.getLocationOnScreen(locations1);
        mShakeRBtn.getLocationOnScreen(locations2);

        showShowCase(locations1, locations2);
    }

    /**
     * Expects two location arrays: locations[0] places the tip on the group tab and locations[1]
     * the tip on the shake tab.
     */
    private void showShowCase(int[]... locations) {
        ShowCaseView.Builder builder = new ShowCaseView.Builder(getActivity())
                .setMaskColour(Color.parseColor("#AA000000"))
                .setTarget(getView(rootView, R.id.rb_hot))
                .addView(ShowCaseView.getTipView(getActivity(), locations[0], mGroupRBtn, R.drawable.guide_partner, 0, 0.8f))
                .addView(ShowCaseView.getTipView(getActivity(), locations[1], mShakeRBtn, R.drawable.guide_partner2, 1, 0.1f));

        builder.setDismissDrawable(R.drawable.order_now_btn).setDismissText("").setBottomTipRes(R.drawable.guide_partner_text);
        builder.setListener(new ShowCaseView.IShowcaseListener() {

            @Override
            public void onShowcaseDisplayed(ShowCaseView showcaseView) {

            }

            @Override
            public void onShowcaseDismissed(ShowCaseView showcaseView) {
                // The null check skips saving when the fragment is already detached. Otherwise
                // prefFirstClickPartner is stored as false in the CONSTANT preferences.
                if (getActivity() != null) {
                    SharedPreferences sp = getActivity().getSharedPreferences("CONSTANT", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("prefFirstClickPartner", false).commit();
                }
            }
        });
        builder.show();
    }

    private void initListener() {
        llLeftCity.setOnClickListener(this);
    }

    private void initData(Map<String, String> param) {

    }

    @Override
    public void onClick(View v) {
        // Any open popup is closed before a click is handled, so at most one popup is ever
        // showing.
        if (mPopWin != null) {
            mPopWin.dismiss();
        }
        switch (v.getId()) {
            case R.id.base_layout_city:
                showCityPopupWindow(v, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出菜单
     *
     * @param v
     * @param data
     */
    public void showPopupWindow(final View v, final int type, final String[] data, final Integer[] ids) {
        // v must be a LinearLayout whose first child is a TextView; that label is replaced with
        // the chosen entry. data and ids are indexed by the same list position.
        final LinearLayout linear = (LinearLayout) v;
        ListView lv = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup, null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_lv_type, data);

        lv.setAdapter(adapter);

        mPopWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(v);
        mPopWin.update();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tv = (TextView) linear.getChildAt(0);
                tv.setText(data[position]);
                mPopWin.dismiss();

                switch (type) {

                    case 1:
                        // An id of 0 removes the key instead of storing "0". With ids {0,2,3,4},
                        // tapping position 2 stores "3" under triantype, and tapping position 0
                        // removes triantype.
                        if (ids[position] == 0) {
                            params.remove("triantype");
                        } else {
                            params.put("triantype", "" + String.valueOf(ids[position]));
                        }
                        break;
                    case 2:
                        if (ids[position] == 0) {
                            params.remove("gender");
                        } else {
                            params.put("gender", "" + String.valueOf(ids[position]));
                        }
                        break;

                    default:

                }

                // Any new choice restarts paging at page 1 before initData is called with the
                // updated params.
                params.put("page", "" + 1);
                initData(params);

            }
        });
    }


    @Override
    public void handleCityUpdate() throws Exception {
        // Hands the new city id to the shake page and reloads the group list from page 1.
        shakeFrg.whenChangeCity("" + GlobalController.mCitiID);
        if (mGroupFrg != null) {
            mGroupFrg.onXListRefresh();
        }
        params.put("page", "" + 1);
        initData(params);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the shake detector that onPageSelected starts and stops.
        ShakeDetector.destroy();
    }

}
