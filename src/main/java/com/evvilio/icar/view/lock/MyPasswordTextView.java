/*
 * Password-slot view that switches to its selected state when given a non-empty value and then
 * reports that value to a listener, with the report delivered through a Handler message rather
 * than inline.
 */
package com.evvilio.icar.view.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MyPasswordTextView extends androidx.appcompat.widget.AppCompatTextView{

    private String content = "";

    public MyPasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnMyTextChangedListener onMyTextChangedListener;
    public void setOnMyTextChangedListener(OnMyTextChangedListener onMyTextChangedListener){
        this.onMyTextChangedListener = onMyTextChangedListener;
    }
    public interface OnMyTextChangedListener{
        void textChanged(String str);
    }

    /**
     * A null or empty value clears the selected state at once and notifies nobody; content is
     * still stored, so getTextContent can return null.
     */
    public void setTextContent(String str){
        this.content = str;
        if(!TextUtils.isEmpty(content)){
            handler.sendEmptyMessage(0);
        }else {
            setSelected(false);

        }
    }

    public String getTextContent() {
        return content;
    }

    /**
     * The handler reads content when the message runs, so two quick calls such as "1" then "2"
     * both report "2".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            setSelected(true);
            if(onMyTextChangedListener!=null){
                onMyTextChangedListener.textChanged(content);
            }
        }
    };
}
