/*
 * Backs a scrolling list of coaches. Callers feed entities through addAll and clear, and each call
 * refreshes the attached view. getView then fills one row from the entity at that position. Avatar
 * addresses come from the full path when it is present; otherwise they are built from the prefix
 * set by setFixPic plus the relative path. Images load through one BitmapUtils per adapter.
 * Numeric string fields go through a lenient parser, so bad text shows as 0.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.ViewHolder;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练列表：头像、名字、项目与级别、一对一价格（元）、签名
 */
public class CoachAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The adapter owns this list. addAll copies the element references in, so later changes to the
	 * caller's list are not seen here.
	 */
	private final List<EntityCoach> list = new ArrayList<EntityCoach>();
	/**
	 * Built once per adapter from the context and default_pic, and shared by every row.
	 */
	private final BitmapUtils bitmapUtils;
	/** 头像地址的前缀 */
	private String mFixPic = "";

	public CoachAdapter(Context context) {
		this.context = context;
		bitmapUtils = BitmapHelp.getNewBitmapUtils(context, R.drawable.default_pic);
	}

	public void setFixPic(String fixPic) {
		// Null becomes empty, so the concatenation in getView never puts the text "null" in front
		// of a relative path.
		mFixPic = fixPic == null ? "" : fixPic;
	}

	public void addAll(List<? extends EntityCoach> coaches) {
		// Appends rather than replaces, so call clear first to show a fresh result set. Duplicates
		// are kept as separate rows.
		list.addAll(coaches);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across clear and addAll.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. A row is only inflated when none is offered, using parent for
		// layout params without attaching to it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coach, parent, false);
		}
		EntityCoach coach = list.get(position);
		ImageView ivHead = ViewHolder.get(convertView, R.id.iv_item_coach_headpic);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_coach_name);
		TextView tvLevel = ViewHolder.get(convertView, R.id.tv_item_coach_level);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_item_coach_price);
		TextView tvSignature = ViewHolder.get(convertView, R.id.tv_item_coach_signature);
		// Example: with an empty full path, prefix "p/" and relative path "a.jpg", the result is
		// "p/a.jpg". Any non-empty full path wins over the prefix.
		String head = TextUtils.isEmpty(coach.head_pic_url_full_path) ? mFixPic + coach.head_pic_url
				: coach.head_pic_url_full_path;
		bitmapUtils.display(ivHead, head);
		tvName.setText(coach.name);
		// An unknown or unparsable train_flag is passed to getSportNameFromID as 0.
		tvLevel.setText(LPUtils.getSportNameFromID(parse(coach.train_flag)) + " "
				+ LPUtils.getCoachLevel(coach.coach_level));
		// Integer division by 100 drops the remainder, so "15050" shows "150元/小时". Unparsable or
		// missing text shows "0元/小时".
		tvPrice.setText(parse(coach.price_1v1) / 100 + "元/小时");
		tvSignature.setText(coach.signature);
		return convertView;
	}

	/**
	 * Returns 0 for null, empty or non-numeric text, because Integer.parseInt throws
	 * NumberFormatException in all of these cases. Values outside the int range also give 0.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
