package vn.quavanor.camphuongthuy.until

import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import java.nio.ByteBuffer

/**
 * Reads codes only inside the scanner box: each frame is cropped to the centred box of the given
 * size (clamped to the frame) before the barcode detector sees it.
 */
class BoxDetector(private val detector: Detector<Barcode>, private val boxWidth: Int, private val boxHeight: Int) : Detector<Barcode>() {

    override fun detect(frame: Frame): SparseArray<Barcode> {
        val width = frame.metadata.width
        val height = frame.metadata.height
        val cropWidth = boxWidth.coerceIn(1, width)
        val cropHeight = boxHeight.coerceIn(1, height)
        val left = (width - cropWidth) / 2
        val top = (height - cropHeight) / 2
        // The luminance plane comes first in the frame's data, one byte a pixel, row by row.
        val data = frame.grayscaleImageData
        val cropped = ByteArray(cropWidth * cropHeight)
        for (row in 0 until cropHeight) {
            data.position((top + row) * width + left)
            data.get(cropped, row * cropWidth, cropWidth)
        }
        data.rewind()
        return detector.detect(Frame.Builder().setImageData(ByteBuffer.wrap(cropped), cropWidth, cropHeight, frame.metadata.format).build())
    }
}
