// Stand-in for Mobile Vision's camera frame (see Detector.kt): image bytes (NV21, or luminance alone)
// with their size.
package com.google.android.gms.vision

import java.nio.ByteBuffer

class Frame private constructor(val grayscaleImageData: ByteBuffer, val metadata: Metadata) {

    class Metadata(val width: Int, val height: Int, val format: Int)

    class Builder {
        private var data: ByteBuffer = ByteBuffer.allocate(0)
        private var metadata = Metadata(0, 0, 0)

        fun setImageData(data: ByteBuffer, width: Int, height: Int, format: Int) = apply {
            this.data = data
            metadata = Metadata(width, height, format)
        }

        fun build() = Frame(data, metadata)
    }
}
