/*
 * Renders a feed of square topics where each list row is one inflated layout holding up to ten
 * topic slots, each slot followed by a divider view, so a row's position indexes the first topic
 * of its block. getAllView walks the slots by fixed child indexes and fills each slot in turn:
 * avatar, name, tag-prefixed content, time and source, image or video previews via handlePicture,
 * tag badge, like count and comment list. It then hides the slots past the end of the data. Each
 * click listener set in getAllView is this adapter's onClick, which reads the entity, comment or
 * topic id stored in the view tags to open the shared comment dialog, open the author's web page,
 * or send a like request.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.square.EntitySquare.TopicListEntity;
import com.selvirix.ledong.entity.square.EntitySquare.TopicListEntity.EvalListEntity;
import com.selvirix.ledong.entity.square.EntitySquare.TopicListEntity.TagListEntity;
import com.selvirix.ledong.entity.square.EntityThumb;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.h5.H5Activity;
import com.selvirix.ledong.ui.square.SquareEvalDialog;
import com.selvirix.ledong.ui.square.SquareUtil;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.UIUtils;
import com.selvirix.ledong.utils.VideoPicUtil;
import com.selvirix.ledong.views.NoLineClickSpan;
import com.easemob.easeui.utils.EaseUserUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquareTopicAdapter extends SBAdapter implements OnClickListener {

	private NoLineClickSpan mClickSpan;
	private ForegroundColorSpan mColorSpanA5, mColorSpan33;
	private int dip10;
	private LayoutParams lp;
	/**
	 * One comment dialog is reused for every reply; onClick fills its target container, topic and
	 * comment fields before each show.
	 */
	private SquareEvalDialog mInputDlg;
	public SquareTopicAdapter(Context context, List<Object> l,int resid) {
		super(context, l, resid);
		mClickSpan=SquareUtil.initClickSpan(context);
		mColorSpanA5 = new ForegroundColorSpan(UIUtils.getColor(R.color.color_a5));
		mColorSpan33 = new ForegroundColorSpan(UIUtils.getColor(R.color.color_33));
		dip10 = UIUtils.dip2px(10);
		lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, dip10, dip10);
		if (mInputDlg==null) {
			mInputDlg=new SquareEvalDialog(mContext);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Passes the number of topics left from position, capped at the ten slots the layout
		// holds; e.g. with 23 topics and position 20 the row fills three slots and hides the other
		// seven. A null convertView makes getAllView inflate a fresh row.
		return getAllView((LinearLayout)convertView,position,Math.min(mData.size()-position, 10));
	}
	
	/**
	 * Wraps the viewer listener from VideoPicUtil so that every image or video tap is first
	 * counted as an analytics event.
	 */
	private OnClickListener getOnClickListener(List<String> mVideoList,List<String> mPicList) {
		VideoPicUtil videoPicUtil=new VideoPicUtil(mContext);
		final OnClickListener mListener=videoPicUtil.getOnClickListener(mVideoList, mPicList);
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "3_square_image");
				mListener.onClick(v);
			}
		};
	}
	
	private void handlePicture(ViewGroup picContainer,String picList) {
		handlePicture(picContainer,picList,false);
	}
	
	/**
	 * Entries are separated by "||". For video, entry 0 is the cover image and entry 1 the video;
	 * for pictures, one entry uses the large single frame and two or more use the four-cell grid.
	 */
	private synchronized void handlePicture(ViewGroup picContainer,String picList,boolean isVideo) {
		final String[]pics=picList.trim().split("\\|\\|");//图片列表
		int size=pics.length;
		OnClickListener mListener=null;
		picContainer.setVisibility(View.VISIBLE);
		if (isVideo) {
			// If the video string has no second entry, pics[1] throws, the catch logs it and no
			// click listener is attached, but the cover image is still shown.
			try {
				List<String> imgList=new ArrayList<>();
				imgList.add(pics[0]);
				List<String> vidList=new ArrayList<>();
				vidList.add(pics[1]);
				mListener = getOnClickListener(vidList,imgList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			RelativeLayout view=(RelativeLayout) picContainer.findViewById(R.id.vid_layout);
			view.setTag(0);// 记住位置
			mBitmapUtils.display(view.findViewById(R.id.img), pics[0]);
			view.findViewById(R.id.vid_icon).setVisibility(isVideo?View.VISIBLE:View.GONE);
			if (mListener!=null) {
				view.setOnClickListener(mListener);
			}
			view.setVisibility(View.VISIBLE);
			picContainer.findViewById(R.id.img_layout).setVisibility(View.GONE);
		}else {
			// A single picture reuses the video frame with the play icon hidden, so it is shown at
			// the larger size.
			if (size==1) {
				mListener = getOnClickListener(null,Arrays.asList(pics));
				RelativeLayout view=(RelativeLayout) picContainer.findViewById(R.id.vid_layout);
				view.setTag(0);// 记住位置
				mBitmapUtils.display(view.findViewById(R.id.img), pics[0]);
				view.findViewById(R.id.vid_icon).setVisibility(isVideo?View.VISIBLE:View.GONE);
				if (mListener!=null) {
					view.setOnClickListener(mListener);
				}
				view.setVisibility(View.VISIBLE);
				picContainer.findViewById(R.id.img_layout).setVisibility(View.GONE);
			} else if (size>0) {
				mListener = getOnClickListener(null,Arrays.asList(pics));
				RelativeLayout view=(RelativeLayout) picContainer.findViewById(R.id.img_layout);
				final int pSize=4;
				ImageView img;
				// The grid has four ImageView children; e.g. "a||b||c" shows cells 0 to 2 and
				// hides cell 3, and from a fifth picture on nothing more is drawn, though the
				// listener still gets the full list.
				for (int i = 0; i < pSize; i++) {
					img = (ImageView) view.getChildAt(i);
					img.setTag(i);// 记住位置
					if (i<size) {
						mBitmapUtils.display(img, pics[i]);
						if (mListener!=null) {
							img.setOnClickListener(mListener);
						}
						img.setVisibility(View.VISIBLE);
					} else {
						img.setVisibility(View.GONE);
					}
				}
				view.setVisibility(View.VISIBLE);
				picContainer.findViewById(R.id.vid_layout).setVisibility(View.GONE);
			} else {
				picContainer.findViewById(R.id.img_layout).setVisibility(View.GONE);
				picContainer.findViewById(R.id.vid_layout).setVisibility(View.GONE);
				picContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.name:
		// Both the comment icon and each comment line reach here; their grandparent is the topic's
		// content container, whose last child is the comment list the dialog appends to.
		case R.id.img_eval://回复评论

			LinearLayout mContentContainer = (LinearLayout) v.getParent().getParent();
			mInputDlg.targetEvalContainer = (LinearLayout) mContentContainer.getChildAt(mContentContainer.getChildCount() - 1);
			mInputDlg.mEntity = (TopicListEntity) v.getTag();
			// Comment lines carry their EvalListEntity under the name key so the dialog replies to
			// that comment; the comment icon sets no such tag, so item is null and the reply
			// targets the topic itself.
			mInputDlg.item = (EvalListEntity) v.getTag(R.id.name);
			mInputDlg.show();
			break;
		case R.id.img_head:// 头像点击
			TopicListEntity mEntity = (TopicListEntity) v.getTag();
			// Only user types 1 and 2 open a profile page; taps on other avatars do nothing.
			if (mEntity.user_type == 1 || mEntity.user_type == 2) {
				H5Activity.startIntent(mContext, mEntity.user_page);
			}
			break;
		case R.id.txt_support:// 点赞

			MobclickAgent.onEvent(mContext, "3_square_like");
			// The tag is the topic's punch_id, set in getAllView.
			final String id = (String) v.getTag();
				if (Constant.ISLOGIN) {
					// The TypeToken keeps the generic type BaseEntityBody<EntityThumb> at runtime
					// so the callback can parse the response into an EntityThumb.
					Type type=new TypeToken<BaseEntityBody<EntityThumb>>(){}.getType();
					Controller.getInstant().thumbUpTopic(""+ id,new GenericCallbackForObj<EntityThumb>(mContext, type) {
								
								// On success the server's new count replaces the button text and
								// the button is marked selected.
								@Override
								public void onSuccessForObj(EntityThumb body) throws Exception {
									((TextView) v).setText(body.thumb_count);
									v.setSelected(true);
								}
							});
				} else {
					// Logged-out users are sent to the login screen and no request is made.
					LoginActivity.startIntent(mContext,null);
				}
			break;
		default:
			break;
		}
	
	}

	/**
	 * Builds a fresh row, for callers that have no recycled view to pass in.
	 */
	public LinearLayout getAllView(int position,int size) {
		return getAllView(null, position, size);
	}

	/**
	 * Slot i sits at child 2i with its divider at 2i+1; size must be at most ten and position plus
	 * size at most mData.size(), or getChildAt or get fails.
	 */
	public LinearLayout getAllView(LinearLayout v,int position,int size) {
		if (v==null) {
			v=(LinearLayout) mInflater.inflate(R.layout.square_topic_all, null);
		}
		TopicListEntity mEntity;
		LinearLayout tmpContainer, contentContainer, mEvalContainer;
		RelativeLayout mPicContainer;
		ImageView headPic,mEvalImg;
		TextView mTag, mTitle, mContent, mSupport,mFrom;
		for(int i=0;i<size;i++) {
			tmpContainer = (LinearLayout) v.getChildAt(i * 2);
			// A recycled row may have had this slot and its divider hidden.
			tmpContainer.setVisibility(View.VISIBLE);
			v.getChildAt(i * 2 + 1).setVisibility(View.VISIBLE);
			mEntity = (TopicListEntity) mData.get(i+position);
			headPic = (ImageView) tmpContainer.getChildAt(0);
			contentContainer = (LinearLayout) tmpContainer.getChildAt(1);
			mTitle = (TextView) contentContainer.getChildAt(0);
			mContent = (TextView) contentContainer.getChildAt(1);
			mPicContainer = (RelativeLayout) contentContainer.getChildAt(2);
			// Child 3 of the content container is the action bar: its first child holds the
			// time/source text and the tag badge, child 1 is the comment icon and child 2 the like
			// button.
			mFrom=(TextView) ((ViewGroup)((ViewGroup)contentContainer.getChildAt(3)).getChildAt(0)).getChildAt(0);
			mTag = (TextView) ((ViewGroup)((ViewGroup)contentContainer.getChildAt(3)).getChildAt(0)).getChildAt(1);
			mSupport=(TextView) ((ViewGroup)contentContainer.getChildAt(3)).getChildAt(2);
			mEvalContainer=(LinearLayout) contentContainer.getChildAt(4);
			mEvalImg=(ImageView) ((ViewGroup)contentContainer.getChildAt(3)).getChildAt(1);
			// The comment icon carries the topic for onClick's reply case.
			mEvalImg.setTag(mEntity);
			mEvalImg.setOnClickListener(this);
			// 头像
			if (TextUtils.isEmpty(mEntity.user_pic_url)) {
				 // Picasso rejects an empty path, so a non-empty placeholder lets the load fail
				 // into the def_image error drawable instead.
				 mEntity.user_pic_url = "default";
			 }
			Picasso.with(mContext).load(mEntity.user_pic_url).error(R.drawable.def_image).transform(new EaseUserUtils.CircleTransform()).into(headPic);
			headPic.setTag(mEntity);
			headPic.setOnClickListener(this);
					 
			 // Any exception while filling this slot is logged and the loop goes on to the next
			 // slot, keeping whatever was already set.
			 try {
			// 名字
			mTitle.setText(mEntity.user_name);
			// 内容
			 if (!TextUtils.isEmpty(mEntity.tag)) {//只有一个话题标签
				 try {
					// The single tag is put before the content and made clickable; e.g. tag
					// "#run#" and content "today" give "#run#today" with the click span over 0 to
					// 5.
					SpannableString contentStr = new SpannableString(mEntity.tag + mEntity.content);
					int spanMiddlePos =mEntity.tag.length();
					contentStr.setSpan(mClickSpan, 0, spanMiddlePos, 0);
					mContent.setText(contentStr);
					mContent.setTag(mEntity);
					mContent.setMovementMethod(SquareUtil.ExtLinkMovementMethod.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (mEntity.tag_list!=null&&mEntity.tag_list.size()>0) {//多个话题标签
				try {
					String res="";
					for (TagListEntity item : mEntity.tag_list) {
						res+=item.tag;
					}
					res+=mEntity.content;
					SpannableString contentStr = new SpannableString(res);
					int spanMiddlePos =0;//当前标签开始位置
					for (TagListEntity item : mEntity.tag_list) {//话题标签
						// A span object can cover only one range in a Spannable, so each tag gets
						// its own click span; e.g. tags "#a#" and "#bc#" with content "x" give
						// spans 0–3 and 3–7, and the dark colour from 7 to 8.
						contentStr.setSpan(SquareUtil.initClickSpan(mContext), spanMiddlePos, spanMiddlePos+item.tag.length(), 0);
						spanMiddlePos+=item.tag.length();
					}
					contentStr.setSpan(mColorSpan33, spanMiddlePos, contentStr.length(), 0);
					mContent.setText(contentStr);
					mContent.setTag(mEntity);
					mContent.setMovementMethod(SquareUtil.ExtLinkMovementMethod.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without tags the whole content gets the dark colour.
				try {
					SpannableString contentStr = new SpannableString(mEntity.content);
					contentStr.setSpan(mColorSpan33, 0, contentStr.length(), 0);
					mContent.setText(contentStr);
					mContent.setMovementMethod(SquareUtil.ExtLinkMovementMethod.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			 
			 //时间+来源
			 if (mEntity.source_info!=null&&!TextUtils.isEmpty(mEntity.source_info.name)) {
				 // The click span covers only the trailing source name; e.g. "10:00  来自Club" is 13
				 // characters, so the span runs from 9 to 13.
				 SpannableString fromStr=new SpannableString(mEntity.insert_time+"  "+"来自"+mEntity.source_info.name);
				 int spanMiddlePos = fromStr.length()-mEntity.source_info.name.length();
				 fromStr.setSpan(mClickSpan, spanMiddlePos, fromStr.length(), 0);
				 mFrom.setText(fromStr);
				 mFrom.setTag(mEntity);
				 mFrom.setMovementMethod(SquareUtil.ExtLinkMovementMethod.getInstance());
			} else if (!TextUtils.isEmpty(mEntity.insert_time)) {
				SpannableString fromStr=new SpannableString(mEntity.insert_time);
				fromStr.setSpan(mColorSpanA5, 0, fromStr.length(), 0);
				mFrom.setText(fromStr);
			} else {
				mFrom.setText("");
			}
			// 图片
			 if (!TextUtils.isEmpty(mEntity.pic_list)) {
				 	handlePicture(mPicContainer, mEntity.pic_list);
				 	mPicContainer.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(mEntity.video)) {
					handlePicture(mPicContainer,mEntity.video ,true);
					mPicContainer.setVisibility(View.VISIBLE);
				} else {
					mPicContainer.setVisibility(View.GONE);
				}
			// 标签
			 mTag.setText("");
			 mTag.setBackgroundColor(Color.TRANSPARENT);
			 try {
				 mTag.setText(mEntity.source_info.sub_name);
				 // sub_color may carry a "0x" or "#" prefix; the hex digits are parsed and OR-ed
				 // with 0xff000000 for full opacity, so "#3399ff" becomes 0xff3399ff.
				 mTag.setBackgroundColor((int) (0xff000000L|Long.parseLong(mEntity.source_info.sub_color.replaceFirst("0[xX]", "").replaceFirst("#", ""), 16)));
			} catch (Exception e) {
			}
			//支持
			 try {
				// If setting the count throws, the button shows "0" instead.
				mSupport.setText(mEntity.thumb_count);
			} catch (Exception e) {
				mSupport.setText("0");
			}
			// thumb_status 1 marks the topic as already liked.
			mSupport.setSelected(mEntity.thumb_status==1);
			// onClick reads this punch_id to like the topic; the whole row is also stored under
			// the txt_support key.
			mSupport.setTag(mEntity.punch_id);
			mSupport.setTag(R.id.txt_support,v);
			mSupport.setOnClickListener(this);
			// 评论列表
			mEvalContainer.removeAllViews();
			if (mEntity.eval_list != null && mEntity.eval_list.size() > 0) {
				mEvalContainer.setVisibility(View.VISIBLE);
				TextView tmp;
				SpannableString tmpStr;
				for (EvalListEntity item : mEntity.eval_list) {
					tmp =(TextView) mInflater.inflate(R.layout.txt_eval, null);
					if (TextUtils.isEmpty(item.to_user_name)) {
						// A plain comment reads "name: content": the name is clickable, the colon
						// lighter, the rest dark; e.g. "Tom: hi" gives spans 0–3, 3–4 and 4–7.
						tmpStr = new SpannableString(item.name + ": " + item.content);
						tmpStr.setSpan(mClickSpan, 0, item.name.length(), 0);
						tmpStr.setSpan(mColorSpanA5, item.name.length(),item.name.length() + 1, 0);
						tmpStr.setSpan(mColorSpan33, item.name.length() + 1, tmpStr.length(), 0);
					} else {
						// A reply reads "name回复target: content"; the two-character 回复 puts the
						// target span at name length plus 2, e.g. "Tom回复Ann: hi" gives spans 0–3
						// and 5–8, each with its own click span built from the comment.
						tmpStr = new SpannableString(item.name + "回复" + item.to_user_name+ ": " + item.content);
						tmpStr.setSpan(SquareUtil.initClickSpan(mContext, item, true), 0, item.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tmpStr.setSpan(SquareUtil.initClickSpan(mContext, item, false), item.name.length() + 2,item.name.length() + 2 + item.to_user_name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tmp.setLineSpacing(0, 1.3f);
					tmp.setText(tmpStr);
					tmp.setMovementMethod(SquareUtil.ExtLinkMovementMethod.getInstance());
					// These two tags are what onClick's reply case reads to target this comment.
					tmp.setTag(mEntity);
					tmp.setTag(R.id.name, item);
					tmp.setOnClickListener(this);
					mEvalContainer.addView(tmp);
				}
			} else {
				mEvalContainer.setVisibility(View.GONE);
			}
		 } catch (Exception e) {
		 e.printStackTrace();
		}
		}
		// Slots from size to nine and their dividers are hidden; the loop above re-shows any slot
		// it fills, so a row reused for fewer topics hides the rest.
		for(int j=size;j<10;j++){
			v.getChildAt(j*2).setVisibility(View.GONE);
			v.getChildAt(j*2+1).setVisibility(View.GONE);//去掉分割线
		}
		return v;
	}

}
