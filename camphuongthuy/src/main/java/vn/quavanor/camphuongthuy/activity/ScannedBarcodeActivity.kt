/*
 * Scans codes through the camera in one of two modes, chosen by the action in the starting
 * intent's bundle. onResume waits for the scanner box's layout, then starts the sweeping-bar
 * animation. On the first such layout it also builds the detector chain and camera, sized to the
 * box. Each detection is handled on the main thread. In SCAN mode the first new code closes this
 * screen and opens InformationActivity with that code. In any other mode distinct codes are
 * collected and counted until the complete button hands them to UpdateInformationActivity.
 */
package vn.quavanor.camphuongthuy.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException

import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.model.local.SettingRealmObject
import vn.quavanor.camphuongthuy.until.BoxDetector
import vn.quavanor.camphuongthuy.until.ScannerAction

class ScannedBarcodeActivity : BaseActivity() {

    var scannerLayout: View? = null
    var scannerBar: View? = null

    /**
     * Both stay null until the first layout of the scanner box builds them, and onDestroy releases
     * both.
     */
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    internal lateinit var surfaceView: SurfaceView
    internal lateinit var txtBarcodeValue: TextView
    /**
     * The scanner box's measured size in pixels, which BoxDetector uses as its crop size.
     */
    var widthDetector = 0
    var heightDetector = 0

    private val REQUEST_CAMERA_PERMISSION = 201
    /**
     * Raw display value of the latest detected barcode, before its qr parameter is taken out.
     */
    internal var intentData = ""
    /**
     * Each distinct code of a batch scan, in scan order; codeCount grows with it and feeds the
     * counter label.
     */
    internal var codes = ArrayList<String>()
    internal var codeCount = 0
    /**
     * The last accepted code; in SCAN mode a detection equal to it is ignored.
     */
    internal var previousCode = ""
    /**
     * Stays empty when the intent carries no usable bundle, and an empty action selects the batch
     * mode.
     */
    internal var action = ""
    var animator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanned_barcode)
        supportActionBar?.hide()

        initViews()
    }

    private fun initViews() {
        txtBarcodeValue = findViewById<TextView>(R.id.txtBarcodeValue)
        surfaceView = findViewById<SurfaceView>(R.id.surfaceView)

        // A missing OTSTokenPackage bundle or action key raises a RuntimeException here. It is
        // only logged, and action keeps its previous value.
        try {
            val bundle = intent.getBundleExtra("OTSTokenPackage")
            action = bundle.getString("action")
            if (action == ScannerAction.SCAN.action) {
                val textView = findViewById<TextView>(R.id.txtBarcodeCount)
                textView.visibility = View.INVISIBLE
            }
        } catch (e: RuntimeException) {
            Log.e("===", "Codes is empty")
        }

        // In SCAN mode the counter label and the complete/cancel button row leave the layout, so
        // only the camera view shows; back still offers the cancel dialog.
        if (action == ScannerAction.SCAN.action) {
            val textView = findViewById<TextView>(R.id.txtBarcodeCount)
            textView.visibility = View.GONE

            val buttonView = findViewById<LinearLayout>(R.id.buttonView)
            buttonView.visibility = View.GONE
        }

        val btnComplete = findViewById<Button>(R.id.btnComplete)
        btnComplete.setOnClickListener {

            // Complete does nothing until at least one code is collected. After that this screen
            // finishes, and UpdateInformationActivity receives the action, isFromMainView false
            // and the code list in the OTSCodePackage bundle.
            if (codes.size > 0) {
                finish()
                val intent = Intent(this, UpdateInformationActivity::class.java)
                val bundle = Bundle()
                bundle.putString("action", action)
                bundle.putBoolean("isFromMainView", false)
                bundle.putStringArrayList("codes", codes)
                intent.putExtra("OTSCodePackage", bundle)
                startActivity(intent)
            }
        }

        val btnCancel = findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener { showDialogCancelScan() }
    }

    /**
     * Builds the detector chain and camera for a box of width by height pixels. The
     * BarcodeDetector reads every format, but it only sees frames that BoxDetector has cropped to
     * the centred box. The camera asks for a 1920x1080 preview at 15 fps with autofocus, and the
     * surface callback below binds it to the surface.
     */
    private fun initialiseDetectorsAndSources(width: Int, height: Int) {
        barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()

        val detector = BoxDetector(barcodeDetector!!, width, height)
        cameraSource = CameraSource.Builder(this, detector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .setRequestedFps(15.0f)
                .build()

        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // The camera starts only when permission is already granted. Otherwise
                    // permission is requested, and onRequestPermissionsResult starts the camera
                    // once it is granted.
                    if (ActivityCompat.checkSelfPermission(this@ScannedBarcodeActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource?.start(surfaceView.holder)
                    } else {
                        ActivityCompat.requestPermissions(this@ScannedBarcodeActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            // The camera stops while the surface is gone, and surfaceCreated starts it again when
            // the surface returns.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource?.stop()
            }
        })


        // The processor goes on the BoxDetector, so it receives the detections from the cropped
        // frames.
        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {

            }

            // Only the first detected item is used. Its handling is posted to the text view's
            // main-thread queue, so fields and views change only there.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {

                val barcodes = detections.detectedItems
                if (barcodes.size() != 0) {

                    txtBarcodeValue.post {

                        intentData = barcodes.valueAt(0).displayValue

                        // The scanned text is read as a URI, and only its "qr" query parameter
                        // counts. For example, a value whose query holds qr=12345678 gives
                        // 12345678. A value with no qr parameter, or a URI without a query part
                        // such as tel: or mailto:, gives null, and like any code shorter than 8
                        // characters it is ignored.
                        val code = Uri.parse(intentData).let { if (it.isHierarchical) it.getQueryParameter("qr") else null }
                        if (!code.isNullOrEmpty() && code.length >= 8) {
                            txtBarcodeValue.text = code

                            //handle when scan for information
                            if (action == ScannerAction.SCAN.action) {
                                // Frames keep arriving while a code stays in view, and comparing
                                // with previousCode stops that code from opening the information
                                // screen twice. finish runs first, so this scanner closes as
                                // InformationActivity opens with the code in OTSViewPackage.
                                if (!checkContainValue(previousCode, code)) {
                                    finish()
                                    playSound()
                                    previousCode = code

                                    val intent = Intent(this@ScannedBarcodeActivity, InformationActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("code", code)
                                    intent.putExtra("OTSViewPackage", bundle)
                                    startActivity(intent)
                                }
                            } else {
                                // Batch mode keeps each code once however many frames show it. For
                                // example, a third distinct code sets the label to the
                                // lb_count_scan text followed by 3.
                                if (!codes.contains(code)) {
                                    playSound()
                                    codes.add(code)
                                    codeCount++
                                    val textView = findViewById<TextView>(R.id.txtBarcodeCount)
                                    textView.text = getString(R.string.lb_count_scan) + codeCount
                                    previousCode = code
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted camera request starts the camera here. After a denial the camera stays
        // stopped until the surface is created again, and that asks for the permission again.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource?.start(surfaceView.holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True only when the two codes are equal strings.
     */
    internal fun checkContainValue(previousString: String, currentString: String): Boolean {
        return previousString == currentString
    }

    fun playSound() {
        // Looks up the current user's settings row in Realm by userName. The !! requires that this
        // row exists, and the beep plays only when its sound flag is set.
        val settingObject = realm?.where(SettingRealmObject::class.java)?.equalTo("userName", userName)?.findFirst()

        if (settingObject!!.isSound) {
            // Each player is released once its beep has played.
            MediaPlayer.create(this, R.raw.beep).apply { setOnCompletionListener { it.release() } }.start()
        }
    }

    /**
     * Each resume adds a layout listener that removes itself on its first call. The animation and
     * measurement therefore run once per resume, and detector setup only while cameraSource is
     * still null.
     */
    override fun onResume() {
        super.onResume()

        scannerLayout = findViewById(R.id.scannerLayout)
        scannerBar = findViewById(R.id.scannerBar)
        var vto: ViewTreeObserver? = null
        animator = null
        if (scannerLayout != null) {
            vto = scannerLayout!!.viewTreeObserver
        }
        if (vto != null) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (scannerLayout != null) {
                        scannerLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    // The bar's translationY runs from the box's y to its y plus height, then
                    // reverses and repeats without end, 3000 ms each way. For example, a box at
                    // y=200 with height 600 sweeps between 200 and 800.
                    val endPoint = scannerLayout!!.y + scannerLayout!!.height
                    animator = ObjectAnimator.ofFloat(scannerBar, "translationY", scannerLayout!!.y, endPoint)
                    animator?.repeatMode = ValueAnimator.REVERSE
                    animator?.repeatCount = ValueAnimator.INFINITE
                    animator?.interpolator = AccelerateDecelerateInterpolator()
                    animator?.duration = 3000
                    animator?.start()
                    widthDetector = scannerLayout!!.measuredWidth
                    heightDetector = scannerLayout!!.measuredHeight

                    // The detector, camera source and surface callback are built once, on the
                    // first resume; onDestroy releases them.
                    if (cameraSource == null) initialiseDetectorsAndSources(widthDetector, heightDetector)
                }
            })
            // A layout pass also after a resume that did not hide the screen, so that the bar
            // cancelled in onPause starts again.
            scannerLayout!!.requestLayout()
        }
    }

    override fun onPause() {
        super.onPause()
        // The sweep stops while paused, and the next onResume builds a new animator.
        animator?.cancel()
    }

    /**
     * Either object is null if the scanner box was never laid out, in which case nothing is
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.release()
        barcodeDetector?.release()
    }

    /**
     * OK closes the scanner without passing on any collected codes, while Cancel only closes the
     * dialog.
     */
    private fun showDialogCancelScan() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.alert_confirm_cancel_scan))

                .setPositiveButton(getString(R.string.btn_ok)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .setNegativeButton(getString(R.string.btn_cancel)) { dialog, _ -> dialog.dismiss() }
        val cancelScan = builder.create()
        cancelScan.show()
    }

    /**
     * Back goes through the same confirmation instead of closing at once.
     */
    override fun onBackPressed() {
        showDialogCancelScan()
    }
}
