/*
 * A non-cancelable loading dialog with a message line, sized to full width and content height at
 * the centre of the screen.
 */
package com.evrivik.baselibrary.baselib.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvitra.baselibrary.R;

public class LoadingTipDialog extends RootDialog {

    public LoadingTipDialog(Context context, String tipMessage) {
        super(context, R.style.loading_dialog);
        // The parent constructor has already set the content view from getLayoutId, so the tip
        // view can be found here; a layout without that view leaves the message unset.
        TextView tv = findViewById(R.id.loading_tip);
        if (tv != null) {
            tv.setText(tipMessage);
        }
        setCancelable(false);
        setMyWindowParams(MATCH, WRAP, Gravity.CENTER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading_with_tip;
    }

    @Override
    protected void setWindowParams() {
        setWindowParams(MATCH, MATCH, Gravity.TOP);
    }

    /**
     * Unlike the parent's version, this uses the width passed in as given.
     */
    protected void setMyWindowParams(int width, int height, int gravity) {
        Window win = getWindow();
        WindowManager.LayoutParams layoutParam = win.getAttributes(); // 获取对话框当前的参数值 
        layoutParam.alpha = 1.0f;
        layoutParam.width = width;
        layoutParam.height = height;
        layoutParam.gravity = gravity;
        win.setAttributes(layoutParam);
    }
}
