// A small stand-in written for this project from its callers (ScanCodeFragment); the QR code
// library is not served by any registry. Decoding is handed on to com.google.zxing:core.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {

    /**
     * Reads a QR or bar code from the bitmap on the calling thread and reports its text, or null
     * when none is found, through Delegate.onScanQRCodeSuccess.
     */
    fun decodeQRCode(bitmap: Bitmap) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val result = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: NotFoundException) {
            null
        }
        mDelegate?.onScanQRCodeSuccess(result)
    }
}
