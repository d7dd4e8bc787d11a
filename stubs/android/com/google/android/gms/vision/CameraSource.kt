// Stand-in for Mobile Vision's CameraSource (see Detector.kt): drives the device camera
// (android.hardware.Camera) and hands each NV21 preview frame to its detector.
package com.google.android.gms.vision

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import java.io.IOException
import java.nio.ByteBuffer

@Suppress("DEPRECATION")
class CameraSource private constructor(private val detector: Detector<*>, private val width: Int, private val height: Int,
                                       private val autoFocus: Boolean, private val fps: Float) {
    private var camera: Camera? = null

    @Throws(IOException::class)
    fun start(holder: SurfaceHolder): CameraSource {
        if (camera != null) return this
        val opened = Camera.open() ?: throw IOException("No camera")
        val parameters = opened.parameters
        parameters.setPreviewSize(width, height)
        parameters.previewFormat = ImageFormat.NV21
        parameters.setPreviewFpsRange((fps * 1000).toInt(), (fps * 1000).toInt())
        if (autoFocus) parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        opened.parameters = parameters
        val size = opened.parameters.previewSize
        opened.setPreviewDisplay(holder)
        // This stub runs the detector on the camera's preview callback for every frame, with the
        // exact fps range requested. The public CameraSource instead hands frames to a separate
        // processing thread and picks a supported fps range.
        opened.setPreviewCallback { data, _ ->
            detector.receiveFrame(Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build())
        }
        opened.startPreview()
        camera = opened
        return this
    }

    fun stop() {
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** Stops the camera and releases the detector. */
    fun release() {
        stop()
        detector.release()
    }

    class Builder(context: Context, private val detector: Detector<*>) {
        private var width = 1024
        private var height = 768
        private var autoFocus = false
        private var fps = 30f

        fun setRequestedPreviewSize(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setAutoFocusEnabled(enabled: Boolean) = apply { autoFocus = enabled }

        fun setRequestedFps(fps: Float) = apply { this.fps = fps }

        fun build() = CameraSource(detector, width, height, autoFocus, fps)
    }
}
