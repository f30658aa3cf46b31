/*
 * Shows a modal loading spinner built from a fixed layout and hides it again, keeping one static
 * dialog that every show and dismiss call reads and replaces. The cancel flag takes effect only
 * when the dialog is built, so it has no effect while an existing dialog is reused.
 */
package com.evrivik.baselibrary.baselib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.valvitra.baselibrary.R;
import com.evrivik.baselibrary.baselib.base.activity.LibBaseActivity;

/**
 * Holds at most one loading dialog for the whole app, reused by every show() from the same
 * activity until dismiss() clears it; a show() from another activity builds it again.
 */
public class Loading {
    private static Dialog mDialog;

    public static void show(LibBaseActivity activity) {
        show(activity, false);
    }

    public static void show(LibBaseActivity activity, boolean cancel) {
        if (activity == null) {
            return;
        }
        // Returns without a dialog when the activity is finishing or reports itself destroyed, so
        // no window is added to an activity on its way out.
        if (activity.isFinishing() || activity.isDestroyedCompatible()) {
            return;
        }
        // A dialog left by another activity, which may be gone, is dropped and built again here.
        if (mDialog != null && ((ContextWrapper) mDialog.getContext()).getBaseContext() != activity) {
            dismiss();
        }
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.loading_dialog);
            View loadingView = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
            mDialog.setCancelable(cancel);
            mDialog.setContentView(loadingView);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void show(Context context) {
        show(context, false);
    }

    public static void show(Context context, boolean cancel) {
        if (context == null) {
            return;
        }
        // A dialog's context wraps the one it was built with in its theme, so the base context is
        // compared; any other context drops the old dialog first.
        if (mDialog != null && ((ContextWrapper) mDialog.getContext()).getBaseContext() != context) {
            dismiss();
        }
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.loading_dialog);
            View loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            mDialog.setCancelable(cancel);
            mDialog.setContentView(loadingView);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * The reference is cleared in finally, so even when dismissing throws, the next show builds a
     * new dialog.
     */
    public static void dismiss() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            // ignore
        } finally {
            mDialog = null;
        }
    }

}
