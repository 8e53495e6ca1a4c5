/*
 * Lists stadiums from one of two sources, app entities or Baidu map POI results, with a flag
 * choosing which list drives count, item lookup and row rendering. The two lists fill
 * independently, and clear empties only the active one, so the other keeps its entries until the
 * flag switches back.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityStadiumInfo;
import com.selvirix.ledong.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StadiumAdapter extends BaseAdapter {
    private Context context;
    private List<EntityStadiumInfo> mData;
    private List<PoiInfo> poiList;
    private boolean isUsingBaiduAPI;

    public StadiumAdapter(Context context) {
        this.context = context;
        mData=new ArrayList<>();
        poiList=new ArrayList<>();
    }

    /**
     * Does not notify the list, so the switch shows on the next notifyDataSetChanged, such as the
     * one from addAll, addAllUseBaidu or clear.
     */
    public void setFromBaidu(boolean isUsingBaiduAPI) {
        this.isUsingBaiduAPI = isUsingBaiduAPI;
    }

    /**
     * Appends to the app list even while the Baidu list is active.
     */
    public void addAll(List<EntityStadiumInfo> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends to the POI list whatever the flag.
     */
    public void addAllUseBaidu(List<PoiInfo> poiList){
        this.poiList.addAll(poiList);
        notifyDataSetChanged();
    }

    public void clear() {
        if (!isUsingBaiduAPI) mData.clear();
        else poiList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size;
        if (!isUsingBaiduAPI) size = mData.size();
        else size = poiList.size();
        return size;
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the active list is empty, otherwise an EntityStadiumInfo or a PoiInfo
        // depending on the flag.
        return getCount() == 0 ? null : (!isUsingBaiduAPI ? mData.get(i): poiList.get(i));
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_stadium, null);
        }
        TextView tvStadiumName = ViewHolder.get(convertView, R.id.tv_stadium_name);
        TextView tvStadiumAddress = ViewHolder.get(convertView, R.id.tv_stadium_address);
        // Both sources fill the same name and address views.
        if (!isUsingBaiduAPI) {
            EntityStadiumInfo info = mData.get(position);
            tvStadiumName.setText(info.stadium_name);
            tvStadiumAddress.setText(info.address);
        } else{
            PoiInfo info = poiList.get(position);
            tvStadiumName.setText(info.name);
            tvStadiumAddress.setText(info.address);
        }
        return convertView;
    }
}
