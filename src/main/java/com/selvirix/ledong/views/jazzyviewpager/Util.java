/*
 * Converts density-independent pixels to whole pixels using the resources' display metrics,
 * truncating fractions.
 */
package com.selvirix.ledong.views.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources r, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}
}
