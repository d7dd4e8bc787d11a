// Stand-in for Mobile Vision's barcode result (see ../Detector.kt).
package com.google.android.gms.vision.barcode

class Barcode(val displayValue: String) {
    companion object {
        const val ALL_FORMATS = 0
    }
}
