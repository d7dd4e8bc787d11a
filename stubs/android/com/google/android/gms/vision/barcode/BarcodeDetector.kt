// Stand-in for Mobile Vision's barcode detector (see ../Detector.kt): decodes a frame's luminance
// with zxing core. ALL_FORMATS is the only format set that the apps ask for, and zxing's
// MultiFormatReader reads them all.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

class BarcodeDetector private constructor() : Detector<Barcode>() {

    override fun detect(frame: Frame): SparseArray<Barcode> {
        val found = SparseArray<Barcode>()
        val width = frame.metadata.width
        val height = frame.metadata.height
        val data = frame.grayscaleImageData
        val bytes = ByteArray(data.remaining()).also { data.duplicate().get(it) }
        val source = PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false)
        try {
            found.append(0, Barcode(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (e: NotFoundException) {
            // Nothing readable in this frame.
        }
        return found
    }

    class Builder(context: Context) {
        fun setBarcodeFormats(formats: Int) = this

        fun build() = BarcodeDetector()
    }
}
