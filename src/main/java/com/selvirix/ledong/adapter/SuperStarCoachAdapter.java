/*
 * Binds coach entries to rows showing a banner image, name, training sport type and character
 * text, reusing the recycled row when one is given. The list data and context come from
 * CommonAdapter.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.ViewHolder;
import com.lidroid.xutils.BitmapUtils;

public class SuperStarCoachAdapter extends CommonAdapter<EntityCoach> {

	private BitmapUtils mBitmapUtils;


	public SuperStarCoachAdapter(Context mContext) {
		super(mContext);
		// Loader from BitmapHelp, used to load each coach's banner into the row.
		mBitmapUtils = BitmapHelp.getBitmapUtils(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_superstar_coach, null);
		}
		EntityCoach entity = mData.get(position);
		ImageView iv = ViewHolder.get(convertView, R.id.iv_coach);
		TextView tvCoachName = ViewHolder.get(convertView, R.id.tv_coach_name);
		TextView tvTrainType = ViewHolder.get(convertView, R.id.tv_train_type);
		TextView tvCharacter = ViewHolder.get(convertView, R.id.tv_coach_character);

		mBitmapUtils.display(iv, entity.coach_banner_img);
		tvCoachName.setText(entity.name);
		// train_flag must be a decimal integer string; it is parsed and mapped to a sport type
		// name, and a non-numeric value throws NumberFormatException out of getView.
		tvTrainType.setText(GlobalController.SportTypes.getSportTypeFromId(Integer.parseInt(entity.train_flag)));
		tvCharacter.setText(entity.coach_character);
		return convertView;
	}

}
