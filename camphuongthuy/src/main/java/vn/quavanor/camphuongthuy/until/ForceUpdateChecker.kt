package vn.quavanor.camphuongthuy.until

class ForceUpdateChecker {
    /**
     * Told when a newer version of the app must be installed, with where to get it.
     */
    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String)
    }
}
