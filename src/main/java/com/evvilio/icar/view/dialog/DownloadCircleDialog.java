/*
 * Modal download dialog showing a circular progress view and a message line, both updated by the
 * caller while the dialog is open.
 */
package com.evvilio.icar.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evvilio.icar.R;
import com.evvilio.icar.view.CircleProgress;

/**
 * 环形进度条的下载
 */
public class DownloadCircleDialog extends Dialog {
    public DownloadCircleDialog(Context context) {
        super(context, R.style.Theme_Ios_Dialog);
    }
    CircleProgress circleView;
    TextView tvMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_circle_dialog_layout);
        // The back key cannot close it, so the caller must dismiss it when the download ends.
        setCancelable(false);
        circleView = (CircleProgress) findViewById(R.id.cp);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
    }

    /**
     * The views are looked up in onCreate, so this and setMsg work only once the dialog has been
     * shown.
     */
    public void setProgress(int progress){
        circleView.setProgress(progress);
    }
    public void setMsg(String msg){
        tvMsg.setText(msg);
    }
}
