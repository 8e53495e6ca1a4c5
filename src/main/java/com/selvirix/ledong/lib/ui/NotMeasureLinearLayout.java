/*
 * A LinearLayout that skips real measurement after a full pass, reusing the last measured width
 * and height until resetMeasure is called. The flag is static, so one reset allows a single full
 * pass shared by all instances: whichever instance measures next clears it again.
 */
package com.selvirix.ledong.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class NotMeasureLinearLayout extends LinearLayout {

	/** 一个flag，true表示需要执行measure，false表示不需要执行 */
    private static boolean measureFlag = true;
    /** 上一次测量出的宽,高 */
    private int w = 0;
    private int h = 0;
    
    public NotMeasureLinearLayout(Context context) {
        super(context);
    }

    public NotMeasureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotMeasureLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
    * 调用该方法之后，下一次onMeasure的时候就不会跳过，可以具体地执行
    */
    public static void resetMeasure() {
		measureFlag = true;
	}
    
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// An instance that has never measured (w or h still 0) does a full pass; otherwise a
		// cached width of 300 resolves to 200 under an exact 200 spec and stays 300 under an
		// unspecified one, and children are not re-measured.
		if(!measureFlag && w != 0 && h != 0) {
			setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		}else {
			Log.e("==>","do onMeasure : " + getId());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Keeps this pass's size for the skipped passes until resetMeasure.
			w = getMeasuredWidth();
			h = getMeasuredHeight();
			measureFlag = false;
		}
	}

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.e("==>","do onLayout : " + getId());
    }


}
