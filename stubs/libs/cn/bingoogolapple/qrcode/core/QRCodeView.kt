// A small stand-in written for this project from its callers (ScanCodeFragment); the QR code
// library is not served by any registry. The camera is a device: its calls do nothing here.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The scanner view: reports results to its Delegate. Camera and flashlight calls are no-ops.
 */
abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    protected var mDelegate: Delegate? = null
    val scanBoxView = ScanBoxView()

    fun setDelegate(delegate: Delegate?) {
        mDelegate = delegate
    }

    fun startCamera() {}

    fun startSpotAndShowRect() {}

    fun stopCamera() {}

    fun openFlashlight() {}

    fun closeFlashlight() {}

    fun onDestroy() {
        mDelegate = null
    }

    interface Delegate {
        /** result is null when nothing could be read. */
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }
}

/**
 * The frame drawn over the camera picture; only its hint text is kept.
 */
class ScanBoxView {
    var tipText: String? = null
}
