package com.evrivik.baselibrary.baselib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.evrivik.baselibrary.baselib.base.activity.LibBaseActivity;

/**
 * One shared tip dialog; tipMessage and cancel are used only when the dialog is built, so a new
 * message shows only after dismiss() or from another activity, which builds it again.
 */
public class LoadingWithTip {
    private static Dialog mDialog;

    public static void show(LibBaseActivity activity, String tipMessage) {
        show(activity, false, tipMessage);
    }

    public static void show(LibBaseActivity activity, boolean cancel, String tipMessage) {
        if (activity == null) {
            return;
        }
        // Nothing is shown for an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyedCompatible()) {
            return;
        }
        // A dialog left by another activity, which may be gone, is dropped and built again here.
        if (mDialog != null && ((ContextWrapper) mDialog.getContext()).getBaseContext() != activity) {
            dismiss();
        }
        if (mDialog == null) {
            mDialog = new LoadingTipDialog(activity, tipMessage);
            mDialog.setCancelable(cancel);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void show(Context context, String tipMessage) {
        show(context, false, tipMessage);
    }

    public static void show(Context context, boolean cancel, String tipMessage) {
        if (context == null) {
            return;
        }
        if (mDialog != null && ((ContextWrapper) mDialog.getContext()).getBaseContext() != context) {
            dismiss();
        }
        if (mDialog == null) {
            mDialog = new LoadingTipDialog(context, tipMessage);
            mDialog.setCancelable(cancel);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void dismiss() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Cleared even if dismissing throws, so the next show() builds a fresh dialog with its
            // own message.
            mDialog = null;
        }
    }

}
