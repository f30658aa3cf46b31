// Stand-in for the BGAQRCode ZBar scanner (cn.bingoogolapple.qrcode; a camera scanner, not served by any registry):
// the scanner view: a plain dark view holding the scan box. It opens no camera and reads no code;
// its Delegate is told of results only by whoever calls it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    /** Told of scan results and camera events. */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Would open the back camera's preview: there is no camera here. */
    public void startCamera() {
    }

    /** Shows the scan box (no recognition runs). */
    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(VISIBLE);
    }

    /** Hides the scan box (there is no camera to close). */
    public void stopCamera() {
        scanBoxView.setVisibility(GONE);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
