/*
 * Extends the drop-down selector into a two-level picker with one popup. The first-level list (lv)
 * is fed by the base setData in city style, and the zone list (lvCity) is fed by setCityData.
 * Tapping a first-level row stores its id in preType and calls the city callback. setCityData then
 * fills the zone list, or, when given no zones, commits type -1 at once. Tapping a zone commits
 * its id to type, sets the label and reports it through mCallback. With zones turned off, the view
 * falls back to the single-list common style.
 */
package com.selvirix.ledong.lib.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirix.ledong.entity.EntityBasicItem;
import com.selvirix.ledong.lib.R;

import java.util.ArrayList;
import java.util.List;

public class CityPopupTextView extends BasicPopupTextView {
	private MaxHeightListView lvCity;
	private BaseAdapter mCityAdapter;
	private AdapterView.OnItemClickListener mCityListner;
	/**
	 * Used in place of the base mPopWin and rebuilt on each open.
	 */
	protected PopupWindow mCityPopWin;	
	protected LinearLayout cityLayout;
	protected boolean isShowZone = true;
	
	public CityPopupTextView(Context context) {
		super(context);	
		init();
	}

	public CityPopupTextView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init();
	}

	public CityPopupTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
    public void setCityCallback(CityItemClickCallback callback) {
    	mCityCallback = callback;
    }
    
    /**
     * Takes no Context, so it does not replace the base class's own init; it switches the
     * inherited listener and rendering to city behaviour.
     */
    protected void init(){
    	setStyle(BasicPopupTextView.STYLE_CITY);
    }
    
    /**
     * Builds the two-list layout once; lv is replaced by the layout's list so that the base
     * adapter renders inside this popup.
     */
    private void initPopupViews(){
		cityLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_city_popup, null);
		lv = (MaxHeightListView)cityLayout.findViewById(R.id.lv_popup);
		lvCity = (MaxHeightListView)cityLayout.findViewById(R.id.lv_popup_zone);
		configStyle(lvCity);
		mCityListner = new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				EntityBasicItem item = (EntityBasicItem) mCityAdapter.getItem(position);
				String showTxt = item.name;
				// Rows with non-positive ids are labelled with the name of the first-level item
				// whose id matches preType; if several match, the last one wins.
				if(item.id <= 0){
					for ( EntityBasicItem x : mData){
						if( x.id == (int)preType){
							showTxt = x.name;
						}
					}
				}
				// A label ending in 区 has its first 全部 removed, so 全部X区 shows as X区.
				if(showTxt.endsWith("区")){
					setText(showTxt.replaceFirst("全部", ""));
				}else{
					setText(showTxt);
				}
				// The zone id becomes the committed type; mCallback must be set.
				type = item.id;
				mCityAdapter.notifyDataSetChanged();
				mCallback.handleClick(CityPopupTextView.this, type);
				mCityPopWin.dismiss();
			}
		};  
	}

	/**
	 * Views are built only once, but listeners and adapters are rebound on each open because
	 * setData and setCityData may have replaced them.
	 */
	public void initPopup() {
		if(cityLayout == null){
			initPopupViews();
		}
		lvCity.setOnItemClickListener(mCityListner);
		lvCity.setAdapter(mCityAdapter);
		lv.setOnItemClickListener(mListner);
   		lv.setAdapter(mAdapter);
    	createPopup();
    }
	
	@Override
	protected void createPopup() {
		// Width wraps the content; the popup is anchored under the parent and offset down by dp2px
		// pixels.
		mCityPopWin = new PopupWindow(cityLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    	mCityPopWin.setBackgroundDrawable(new BitmapDrawable());
    	mCityPopWin.showAsDropDown((View)getParent(), 0, dp2px);
	}

	@Override
	public void setData(List<? extends EntityBasicItem> mData) {
		super.setData(mData);
		if(cityLayout == null){
			initPopupViews();
		}
		// Rebinds the first list at once, so new data appears even in an already open popup.
		lv.setAdapter(mAdapter);
	}
	
	/**
	 * 接受空数据
	 */
	public void setCityEmptyData(){
		if(isShowZone){
			try{
				final List<EntityBasicItem> mData = new ArrayList<EntityBasicItem>();
				// An empty adapter clears the zone column; getView is never reached because
				// getCount is 0.
				mCityAdapter = new BaseAdapter() {
					@Override
					public int getCount() {
						return mData.size();
					}

					@Override
					public EntityBasicItem getItem(int position) {
						return mData.get(position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						
						return null;
					}
				};
				lvCity.setAdapter(mCityAdapter);
			}catch(Exception e){
				
			}
			
		}
	}

	/**
	 * @param mData
	 */
	public void setCityData(List<? extends EntityBasicItem> mData) {
		if(cityLayout == null){
			initPopupViews();
		}
		if(isShowZone){
			// With no zones, the label becomes the name found by EntityBasicItem.getNameFromId for
			// preType, type becomes -1 and is reported, and any open popup closes.
			if(mData == null || mData.size() == 0){
				String tmp = EntityBasicItem.getNameFromId(this.mData, preType);
				if(tmp.endsWith("区")){
					setText(tmp.replaceFirst("全部", ""));
				}else{
					setText(tmp);
				}
				type = -1;
				mCallback.handleClick(this, type);
				if(mCityPopWin != null)mCityPopWin.dismiss();
				return;
			}
			
			mCityAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return mData.size();
				}

				@Override
				public EntityBasicItem getItem(int position) {
					return mData.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_popup_type, null);
					}
					TextView tv = (TextView) convertView.findViewById(R.id.text1);
					tv.setText(mData.get(position).name);
					int txtColorHight = getResources().getColor(R.color.main_color);
					int color1 = getResources().getColor(R.color.body_text);
					// Zone rows are marked by comparing their ids with the committed type, not
					// preType.
					boolean isSelectedItem = getItem(position).id.equals(type);
					
					tv.setTextColor( isSelectedItem ? txtColorHight : color1);
					ImageView img = (ImageView) convertView.findViewById(R.id.image1);
					img.setVisibility(View.GONE);
					
					TextView tv2 = (TextView)convertView.findViewById(R.id.text2);
					int id = getItem(position).id;
					// Zone counts are keyed by first-level id and zone id, e.g. preType 3 and zone
					// 12 look up "3-12".
					Integer count = mCountMap.get(preType + "-" + id);
					if (isShowCount) tv2.setText(count == null ? "0" : count + "");

					final int txtColorA5 = getResources().getColor(R.color.color_a5);
					tv2.setTextColor(isSelectedItem ? txtColorHight : txtColorA5);
					return convertView;
				}

			}; 
			// Refreshes the first-level list so its counts stay in step.
			if(isShowCount)mAdapter.notifyDataSetChanged();
			lvCity.setAdapter(mCityAdapter);
		}
	}
	

    @Override
    public void onClick(View v) {
    	// Without zones, the view switches to common style for good and takes the base click path.
    	if(!isShowZone){
    		setStyle(BasicPopupTextView.STYLE_COMMON);
    		super.onClick(v);
    	}else{
    		// Same sequence as the base click, but on the two-list popup and without resetting
    		// preType.
    		if (mCallback != null) mCallback.staticticClick(this);
    		initPopup();
            mCityPopWin.update();
            onShowPopup(mCityPopWin);
    	}
    }
    
    
    public void setFirstType(Integer type){
		// preType holds the first-level selection here, separate from the zone id in type.
		preType = type;
    }
    
    public Integer getFirstType() {
		return preType;
	}
    
    public String getFirstTypeString(){
		return "" + getFirstType();
	}

	/**
	 * @param isShowZone
	 */
	public void setShowZone(boolean isShowZone) {
		this.isShowZone = isShowZone;
	}
}
