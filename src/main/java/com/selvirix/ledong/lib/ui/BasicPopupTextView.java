/*
 * A TextView that works as a drop-down selector: tapping it or its parent opens a PopupWindow
 * holding a MaxHeightListView filled from EntityBasicItem entries. setData builds the item
 * listener and adapter that every later popup reuses. The committed choice lives in type and the
 * pending one in preType. Single-select commits on tap. Multi-select XORs item ids into preType as
 * bit flags until the footer button copies preType to type. City style only records preType and
 * notifies the city callback. Results go out through ItemClickCallback.
 */
package com.selvirix.ledong.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirix.ledong.entity.EntityBasicItem;
import com.selvirix.ledong.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicPopupTextView extends TextView implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	/**
	 * Recreated on every open, so it only refers to the most recent popup.
	 */
	protected PopupWindow mPopWin;
	protected BaseAdapter mAdapter;
	protected Context mContext;
	protected MaxHeightListView lv;
	/**
	 * Replaced as a whole by setData.
	 */
	protected List<? extends EntityBasicItem> mData = new ArrayList<>();
	/**
	 * Committed selection: the tapped id in single-select, or the bit set of chosen ids in
	 * multi-select.
	 */
	protected Integer type = 0;
	/**
	 * Pending selection that the list renders as checked; it is reset from type each time a
	 * non-city popup opens, so an abandoned multi-select edit is dropped.
	 */
	protected Integer preType = type;
	private int style = STYLE_COMMON;
	/** 三种显示样式  */
	public static final int STYLE_COMMON = 0, STYLE_MULTI_SELECT = 1, STYLE_CITY = 2;
	private Drawable nav_up;
    private Drawable nav_down;
    
    protected int normalcolor, hightlight;
    protected AdapterView.OnItemClickListener mListner;
    private Button btn;
    /**
     * Vertical offset in pixels passed to showAsDropDown.
     */
    protected int dp2px = 2;
    /**
     * When true, each row's second text shows its count from mCountMap, keyed by the item id as a
     * string; a missing key shows as 0.
     */
    protected boolean isShowCount = false;
    protected Map<String, Integer> mCountMap = new HashMap<String, Integer>();

	public BasicPopupTextView(Context context) {
		super(context);
		init(context);
	}

	public BasicPopupTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BasicPopupTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public Integer getType() {
		return type;
	}
    public void setType(int type){ this.type = type; }
	public String getTypeString(){
		return "" + getType();
	}
	public void setStyle(int style){ this.style = style; }
	protected ItemClickCallback mCallback;
	/** for city style  */
	protected CityItemClickCallback mCityCallback;

	public void setCallback(ItemClickCallback callback) { this.mCallback = callback; }

	/**
	 * Both arrows get bounds from their minimum size because setCompoundDrawables needs drawables
	 * whose bounds are already set; the closing setPopupSelected(false) gives the view its closed
	 * look.
	 */
	private void init(Context context) {
		this.mContext = context;
		hightlight = getResources().getColor(R.color.main_color);
		normalcolor = getResources().getColor(R.color.body_text);
		nav_up = getResources().getDrawable(R.drawable.pic_screening_up);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        nav_down = getResources().getDrawable(R.drawable.pic_screening_down);
        nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
        setPopupSelected(false);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(this);
	}


	/**
	 * Inflates a fresh list on each open and wires it to the listener and adapter from setData; if
	 * those are still null, the list shows nothing.
	 */
	private void initPopup() {
		lv = (MaxHeightListView) LayoutInflater.from(mContext).inflate(R.layout.layout_popup_lib, null);
        configStyle(lv);
		lv.setOnItemClickListener(mListner);
		lv.setAdapter(mAdapter);
		createPopup();
	}

	protected void createPopup() {
		// Focusable, full width, and anchored under the parent view rather than this TextView.
		mPopWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that touching outside the popup can dismiss it on platform
		// versions that require one.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown((ViewGroup) getParent(), 0, dp2px);
	}

	protected void configStyle(ListView lv) {
		// Only multi-select gets a footer: an OK button that commits preType to type, closes the
		// popup and reports type through mCallback, which must be set by then.
		if(style == STYLE_MULTI_SELECT){
			btn = new Button(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			llp.setMargins(40, 20, 40, 20);
			btn.setLayoutParams(llp);
			btn.setText(R.string.ok);
			btn.setTextColor(mContext.getResources().getColor(android.R.color.white));
			btn.setBackgroundResource(R.drawable.btn_radius_bg);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			    	type = preType;
					mPopWin.dismiss();
					mCallback.handleClick(BasicPopupTextView.this, type);
				}
			});
			LinearLayout ll = new LinearLayout(mContext);
			ll.setBackgroundResource(R.color.content_bg);
			ll.addView(btn);
			ll.setLayoutParams(lp);
			lv.addFooterView(ll);
		}
	}

	public void setData(List<? extends EntityBasicItem> mData) {
		((ViewGroup) getParent()).setOnClickListener(this);
		if (style < 0) setStyle(STYLE_COMMON);
		this.mData = mData;
        final int size = mData.size();
		final String[] abbr = new String[size];
        final String[] data = new String[size];
		final Integer[] ids = new Integer[size];
        // Arrays keep list order, so the click position indexes them directly; abbr falls back to
        // the name when it is empty.
        for(int i = 0; i < size; i++){
            data[i] = mData.get(i).name;
			ids[i] = mData.get(i).id;
			abbr[i] = TextUtils.isEmpty(mData.get(i).abbr) ? data[i] : mData.get(i).abbr;
        }
		mListner = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try{
                    if(style == STYLE_COMMON){
						// Shows the short label, records the id as committed and reports it; any
						// exception, including from a null mCallback, is caught below after the
						// popup has already closed.
						try{
							setText(abbr[position]);
						}catch (Exception e) {
							setText(data[position]);
						}
                        type = ids[position];
                        mPopWin.dismiss();
                        mCallback.handleClick(BasicPopupTextView.this, ids[position]);
                    } else if (style == STYLE_MULTI_SELECT) {
                        // Toggles this id's bits: with preType 5 (binary 101), tapping id 4 gives
                        // 1, then tapping id 2 gives 3; nothing is committed until the footer
                        // button is pressed.
                        preType ^= ids[position];
                        mAdapter.notifyDataSetChanged();
                    } else if (style == STYLE_CITY) {
                        // City style only records the first-level pick and passes its id to
                        // mCityCallback; type is left unchanged here.
                        preType = ids[position];
                        mAdapter.notifyDataSetChanged();
                        if (mCityCallback != null) mCityCallback.setZoneData(preType);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Integer getItem(int position) {
				// Returns the item id, not the entity; the checks below test this id against
				// preType.
				return mData.get(position).id;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_popup_type, null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.text1);
				tv.setText(mData.get(position).name);

				int txtColorHight = getResources().getColor(R.color.main_color);
				int color1 = getResources().getColor(R.color.body_text);
				final int txtColorA5 = getResources().getColor(R.color.color_a5);
					
				TextView tv2 = (TextView)convertView.findViewById(R.id.text2);
				int id  = getItem(position);
				Integer count = mCountMap.get(id + "");
				if (isShowCount) tv2.setText(count == null ? "0" : count + "");

				// image view
				ImageView img = (ImageView) convertView.findViewById(R.id.image1);
				img.setVisibility(STYLE_MULTI_SELECT == style ? View.VISIBLE : View.GONE);
				if(STYLE_MULTI_SELECT == style ){
					// A row is checked when its id shares any bit with preType, e.g. id 4 with
					// preType 6; ids are therefore meant to be distinct powers of two.
					img.setImageResource( (getItem(position) & preType) != 0 ? R.drawable.icon_choice_on : R.drawable.icon_choice_not);
					tv.setTextColor(  (getItem(position) & preType) != 0 ? txtColorHight : color1);
					tv2.setTextColor( (getItem(position) & preType) != 0 ? txtColorHight : txtColorA5);
				} else {
					// Other styles check only the row whose id equals preType.
					boolean isSelected = getItem(position).equals(preType);
					img.setImageResource( isSelected  ? R.drawable.icon_choice_on : R.drawable.icon_choice_not);
					tv.setTextColor(  isSelected ? txtColorHight : color1);
					tv2.setTextColor( isSelected ? txtColorHight : txtColorA5);
				}
				if (STYLE_CITY == style) {
					int color2 = getResources().getColor(android.R.color.white);
					int bgColorNormal  = getResources().getColor(R.color.content_bg);
					// City style also paints the selected first-level row white and the rest
					// content_bg.
					convertView.setBackgroundColor( !getItem(position).equals(preType) ? bgColorNormal : color2);
				}
				return convertView;
			}
		};
	}
	
    public void onClick(View v) {
    	// Non-city popups restart from the committed value; city style keeps preType because it
    	// holds the first-level pick that the zone list depends on.
    	if(STYLE_CITY != style){
    		preType = type;
    	}
		// Fires on every open, before the popup is built.
		if (mCallback != null) mCallback.staticticClick(this);
    	initPopup();
        mPopWin.update();
		onShowPopup(mPopWin);
    }
    public interface CityItemClickCallback{
    	public void setZoneData(Integer position);
    }

    public interface ItemClickCallback {
    	void handleClick(BasicPopupTextView v, Integer pos);
    	void staticticClick(BasicPopupTextView v);
    }
    
    @Override
    public void onDismiss() {
		// Restores the closed look and full window opacity however the popup was closed.
		setPopupSelected(false);
		backgroundAlpha(1f);
    }
    
    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha){
        // mContext must be an Activity, or this cast fails.
        WindowManager.LayoutParams lp =((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; 
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
    
	public void setPopupSelected(boolean isSelected ){
    	setTextColor(isSelected ? hightlight : normalcolor);
		// Up arrow while open, down arrow while closed, with 3 pixels between the text and the
		// arrow.
		setCompoundDrawables(null, null, isSelected ? nav_up : nav_down, null);
		setCompoundDrawablePadding(3);
    }

	public void setShowCount(boolean showCount){
		isShowCount = showCount;
	}

	public void updateCount(Map<String, Integer> countMap) {
		// Replaces the map by reference; rows show the new counts only when the adapter next
		// redraws.
		mCountMap = countMap;
	}

	protected void onShowPopup(PopupWindow win) {
		// Registering here lets onDismiss undo the highlight that is set just after.
		win.setOnDismissListener(this);
		setPopupSelected(true);
	}
}
