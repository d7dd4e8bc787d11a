/*
 * Shows a single action, read as a Parcelable under "action" inside the "OTSActionPackage" bundle
 * that ActionDetailActivity sends. It fills the text fields, makes the address open a map search
 * and the unit name open DivisionInformationActivity, and then picks the icon and title from the
 * action status. Any exception, such as a missing bundle or a null action, is printed, and the
 * screen keeps whatever was filled before it.
 */
package vn.quavanor.camphuongthuy.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_action_information.*
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.adapter.ActionStatus
import vn.quavanor.camphuongthuy.model.ActionDetailInfo
import vn.quavanor.camphuongthuy.until.SharedPrefs
import vn.quavanor.camphuongthuy.until.Util

class ActionInformationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_information)

        supportActionBar?.title = resources.getString(R.string.title_action_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        try {
            val extras = this.intent?.getBundleExtra("OTSActionPackage")
            // If the bundle is absent, the null result fails this cast to a non-null type, and
            // control jumps to the catch.
            val actionInfo = extras?.getParcelable<Parcelable>("action") as ActionDetailInfo

            // The name is first looked up in SharedPrefs, using the action string as the key. The
            // when block below replaces it for the three known statuses, so only other statuses
            // keep this lookup.
            actionNameTv.text = SharedPrefs().getInstance()?.get(actionInfo.action!!,String::class.java)
            unitNameTv.text = Util().textWithStyle(this, R.string.lb_textview_link, actionInfo.unit.name)
            operatorTv.text = actionInfo.operator
            addressTv.text = Util().textWithStyle(this, R.string.lb_textview_link, actionInfo.scanAddress)
            // A missing updateDate leaves the time empty; the rest of the screen is still filled.
            actionUpdateTv.text = actionInfo.updateDate?.let { Util().convertLongToDateTime(it) }

            addressTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens a map search for the scanned address, and the system chooses which app
                    // handles the URL. Uri.encode keeps an address with & or # in the query.
                    val gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=${Uri.encode(actionInfo.scanAddress)}")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    ContextCompat.startActivity(this@ActionInformationActivity, mapIntent, null)
                }
            })

            unitNameTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Intent(this@ActionInformationActivity, DivisionInformationActivity::class.java).run {
                        this.putExtra("unit", actionInfo.unit)
                        startActivity(this)
                    }
                }
            })

            val action = actionInfo.action
            // This when has no else branch, so any other status keeps the layout's default icon
            // with no tint.
            when {
                action == ActionStatus.ACTIVE.action -> {
                    logoActionImg.setImageResource(R.drawable.ic_touch_active_large)
                    logoActionImg.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
                    actionNameTv.text = resources.getString(R.string.action_detail_action_active)
                }
                action == ActionStatus.TRANSPORT.action -> {
                    logoActionImg.setImageResource(R.drawable.ic_shipping_large)
                    logoActionImg.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
                    actionNameTv.text = resources.getString(R.string.action_detail_action_transport)
                }
                action == ActionStatus.IMPORT.action -> {
                    logoActionImg.setImageResource(R.drawable.ic_export_large)
                    logoActionImg.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
                    actionNameTv.text = resources.getString(R.string.action_detail_action_import)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
