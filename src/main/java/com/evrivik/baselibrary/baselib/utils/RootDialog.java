/*
 * Base for dialogs whose subclasses name a layout, which both constructors set as content; the
 * themed constructor also makes the dialog cancelable with back.
 */
package com.evrivik.baselibrary.baselib.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ScreenUtils;

public abstract class RootDialog extends AppCompatDialog {
    private Context mContext;

    protected static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    protected static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    public RootDialog(Context context) {
        super(context);
        this.mContext = context;
        // getLayoutId runs during construction, before subclass fields are set, so it must return
        // a value that needs no instance state.
        setContentView(getLayoutId());
    }

    public RootDialog(Context context, int themeId) {
        super(context, themeId);
        setContentView(getLayoutId());
        setCancelable(true);
        //不可以点击外面退出
        setCanceledOnTouchOutside(false);
    }

    /**
     * 获取当前Dialog的布局id
     */
    protected abstract int getLayoutId();

    /**
     * 设置Window的参数
     */
    protected abstract void setWindowParams();

    /**
     * 设置Dialog的Window参数，宽度固定为屏幕宽度的90%
     */
    protected void setWindowParams(int width, int height, int gravity) {
        Window win = getWindow();
        WindowManager.LayoutParams layoutParam = win.getAttributes(); // 获取对话框当前的参数值 
        layoutParam.alpha = 1.0f;
        // Width comes from the screen, not from the width argument: on a 1080-pixel-wide screen it
        // is 972 pixels.
        layoutParam.width = (int)(ScreenUtils.getScreenWidth() * 0.9);
        layoutParam.height = height;
        layoutParam.gravity = gravity;
        win.setAttributes(layoutParam);
    }
}
