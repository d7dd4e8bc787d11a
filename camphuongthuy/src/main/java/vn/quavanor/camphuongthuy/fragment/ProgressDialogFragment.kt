package vn.quavanor.camphuongthuy.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * A spinner shown while a request runs. BaseActivity shows and dismisses it around each request.
 */
class ProgressDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ProgressBar(inflater.context)
    }

    fun show(manager: FragmentManager) {
        // Requests may end after the activity saved its state, so the state loss is allowed.
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss()
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "progress"
    }
}
