/*
 * Password-slot view that displays a single mask character for any non-empty value and reports the
 * value to a listener through a Handler message, so the mask and the report appear on a later pass
 * of the message loop.
 */
package com.evvilio.icar.view.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

public class PasswordTextView extends androidx.appcompat.widget.AppCompatTextView{

    private final String mask="*";
    private String content = "";

    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnTextChangedListener onTextChangedListener;
    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener){
        this.onTextChangedListener = onTextChangedListener;
    }
    public interface OnTextChangedListener{
        void textChanged(String str);
    }

    /**
     * Empty or null input clears the text at once without notifying the listener.
     */
    public void setTextContent(String str){
        this.content = str;
        if(!TextUtils.isEmpty(content)){
            handler.sendEmptyMessage(0);
        }else {
            setText("");
        }
    }

    public String getTextContent() {
        return content;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                // One asterisk is shown whatever the length, so "123" appears as "*".
                setText(mask);
            if(onTextChangedListener!=null){
                onTextChangedListener.textChanged(content);
            }
        }
    };
}
