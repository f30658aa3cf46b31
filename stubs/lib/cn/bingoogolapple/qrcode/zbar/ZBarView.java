// Stand-in for the BGAQRCode ZBar scanner (cn.bingoogolapple.qrcode; a camera scanner, not served by any registry):
// the ZBar-backed scanner view (here the plain QRCodeView, for layouts to name).
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
