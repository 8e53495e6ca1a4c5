/*
 * Binds a list of training entries to rows of the item_find_train layout. Callers fill or empty
 * the backing list through addAll and clear, and each call triggers a redraw. getView fills a row
 * from one entry: its image, name, type label, dates, sport, audience, price and sold-out marker.
 * It also wires a row click that opens a course or training detail screen with the entry's id.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.training.EntityTrainingBodyList;
import com.selvirix.ledong.ui.training.CourseDetailActivity;
import com.selvirix.ledong.ui.training.TrainDetailActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.DateUtil;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TrainingAdapter extends BaseAdapter {

    private ArrayList<EntityTrainingBodyList> list;
    private BitmapUtils bitmapUtils;
    private Context context;
    private String mFixPic;

    public TrainingAdapter(Context context) {
        this.context = context;
        list = new ArrayList<EntityTrainingBodyList>();
        // Images load through a cache rooted at BitmapHelp's cache directory. The same placeholder
        // shows while loading and after a failure. RGB_565 decoding drops alpha and uses two bytes
        // per pixel.
        bitmapUtils = new BitmapUtils(context, BitmapHelp.getCacheRoot(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.pic_train_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.pic_train_default);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Appends after the current entries and redraws; a null argument throws from ArrayList.addAll.
     */
    public void addAll(List<EntityTrainingBodyList> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }

    public void setFixPic(String fixUrl) {
        mFixPic = fixUrl;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids follow the row position, not the entry, so they change when the list is cleared and
        // refilled.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_train, viewGroup, false);
        }
        final EntityTrainingBodyList data = list.get(position);
        ImageView ivTrainMain = ViewHolder.get(convertView, R.id.iv_train_main);
        TextView tvTrainName = ViewHolder.get(convertView, R.id.tv_train_name);
        TextView traiOrCourse = ViewHolder.get(convertView, R.id.train_or_course);
        TextView tvPeople = ViewHolder.get(convertView, R.id.tv_people);
        TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
        TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
        TextView tvSportName = ViewHolder.get(convertView, R.id.tv_sport_name);
        ImageView ivStateTip = ViewHolder.get(convertView, R.id.state_tip);
        bitmapUtils.display(ivTrainMain, data.home_page_pic);
        tvTrainName.setText(data.name);
        // Timestamps arrive as numeric strings and are multiplied by 1000 before formatting, e.g.
        // "86400" becomes "86400000". A null or non-numeric value throws NumberFormatException,
        // and end_time is parsed even when only the start date is shown.
        String startTime = DateUtil.getyyyyMMdd(Long.parseLong(data.start_time) * 1000 + "");
        String endTime = DateUtil.getyyyyMMdd(Long.parseLong(data.end_time) * 1000 + "");

        // class_type "1" shows only the start date; every other value is labelled as a series and
        // shows start-end.
        if ("1".equals(data.class_type)) {
            traiOrCourse.setText("单课程");
            tvTime.setText(startTime);
        } else {
            traiOrCourse.setText("系列课");
            tvTime.setText(startTime+"-"+endTime);
        }

        tvSportName.setText(LPUtils.getSportNameFromID(Integer.parseInt(data.train_type)));
        tvPeople.setText(LPUtils.getStudentTypeNameNoAge(context, data.student_type));
        // Price is an integer string cut down by integer division by 100, so "1999" displays as
        // 19; non-integer text throws.
        tvPrice.setText(Integer.parseInt(data.price) / 100 + "");
        // Only the exact string "0" shows the state tip. Every other value hides it, and
        // visibility is set in both branches because a recycled row keeps its last setting.
        if ("0".equals(data.student_left)) {
            ivStateTip.setVisibility(View.VISIBLE);
        } else {
            ivStateTip.setVisibility(View.GONE);
        }
        final Bundle bundle = new Bundle();
        bundle.putString("train_id", data.id);
        // A new listener replaces the one from the row's previous binding and captures this entry
        // and its bundle.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "21005004");
                if ("1".equals(data.class_type)) {
                    // A class_type other than "1" or "2" only logs the event.
                    CourseDetailActivity.startIntent(context, bundle);
                } else if ("2".equals(data.class_type)) {
                    TrainDetailActivity.startIntent(context, bundle);
                }
            }
        });
        return convertView;
    }
}
