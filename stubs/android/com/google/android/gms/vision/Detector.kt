// Stand-in for Google's Mobile Vision detector API (com.google.android.gms.vision), which isn't served:
// a detector turns a frame into detected items and hands them to its processor. Only called members.
package com.google.android.gms.vision

import android.util.SparseArray

abstract class Detector<T> {
    private var processor: Processor<T>? = null

    abstract fun detect(frame: Frame): SparseArray<T>

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    fun receiveFrame(frame: Frame) {
        processor?.receiveDetections(Detections(detect(frame)))
    }

    /** Releases the processor; the detector then hands on no more detections. */
    fun release() {
        processor?.release()
        processor = null
    }

    interface Processor<T> {
        fun release()

        fun receiveDetections(detections: Detections<T>)
    }

    class Detections<T>(val detectedItems: SparseArray<T>)
}
