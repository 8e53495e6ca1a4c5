/*
 * Shows coupons in a list. The constructor seeds the rows with the first page, and updateData
 * appends each later page and notifies the view. getView reuses recycled rows and fills name,
 * value and end time from the coupon at that position.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.coupon.EntityCouponList;
import com.selvirix.ledong.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表：名称、面值（元）、有效期
 */
public class CouponAdapter extends BaseAdapter {
	private final Context context;
	private final List<EntityCouponList.EntityCoupon> list = new ArrayList<EntityCouponList.EntityCoupon>();

	public CouponAdapter(Context context, List<EntityCouponList.EntityCoupon> coupons) {
		this.context = context;
		// Copies the first page's elements. No notify is needed because nothing can observe the
		// adapter while it is being constructed.
		list.addAll(coupons);
	}

	/**
	 * 追加下一页
	 */
	public void updateData(List<EntityCouponList.EntityCoupon> coupons) {
		// Appends without checking for duplicates, so loading the same page twice shows its
		// coupons twice.
		list.addAll(coupons);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EntityCouponList.EntityCoupon getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
		}
		EntityCouponList.EntityCoupon coupon = list.get(position);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_coupon_name);
		TextView tvValue = ViewHolder.get(convertView, R.id.tv_coupon_value);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_coupon_time);
		tvName.setText(coupon.card_name);
		// card_value is divided by 100 with integer division, so "1999" shows as "19元".
		tvValue.setText(Integer.parseInt(coupon.card_value) / 100 + "元");
		tvTime.setText(coupon.end_time);
		return convertView;
	}
}
