/*
 * Stand-in for the QR code camera view of the qrcodereaderview library, which no registry here
 * serves. There is no camera here: this view shows nothing and reads nothing; a read code reaches
 * the listener through OnQRCodeReadListener.onQRCodeRead, as the real view calls it.
 * Only what DecoderActivity and its layout use.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /** The camera's preview control: with no camera there is no preview to start or stop. */
    public static class CameraManager {
        public void startPreview() {
        }

        public void stopPreview() {
        }
    }

    private final CameraManager cameraManager = new CameraManager();

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No camera reads a code here, so the listener is never called by this view. */
    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }
}
