/*
 * Shows a bottom-anchored dialog with a custom style and a fixed content layout. It spans the full
 * screen width, wraps its height, and can be dismissed with Back or by tapping outside. If the
 * hosting context implements CreateTrailDealInterface, the constructor keeps it as a callback
 * target; otherwise that field stays null.
 */
package com.selvirix.ledong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.selvirix.ledong.R;

public class CreateTrailDealDialog extends Dialog{

    private CreateTrailDealInterface createTrailDealInterface;
    public CreateTrailDealDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.layout_create_traindeal);
        // Only a context that implements the interface is kept; any other context leaves the field
        // null, so users must check it before calling.
        if (context instanceof CreateTrailDealInterface) {
            createTrailDealInterface = (CreateTrailDealInterface) context;
        }
        initView();
        settingDialog();
    }

    private void initView() {

    }

    /**
     * Reads the display width in pixels and sizes the window to it. Gravity pins the window to the
     * bottom, centred horizontally, with height wrapping the content.
     */
    private void settingDialog() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        localLayoutParams.x = width;
        localLayoutParams.y = WindowManager.LayoutParams.WRAP_CONTENT;
        localLayoutParams.width = width;
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(localLayoutParams);

        // The keyboard starts hidden, and when it opens the window resizes instead of being
        // covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

         setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Declares no methods, so for now it only marks a context as a callback target.
     */
    public interface CreateTrailDealInterface {

    }
}
