/*
 * Shows one action, read from the parcelable "action" inside the "OTSActionPackage" bundle: its
 * label, unit, operator, scan address and update time, plus an icon for the three known action
 * kinds. The unit and address lines are styled with the same link string resource. Tapping the
 * address opens a Google Maps search for it, and tapping the unit opens
 * DivisionInformationActivity with that unit. Everything runs in one try, so the first failure
 * stops the filling and skips everything after it, click listeners included.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.adapter.ActionStatus
import vn.quavanor.thuycanhvantoan.model.ActionDetailInfo
import vn.quavanor.thuycanhvantoan.until.SharedPrefs
import vn.quavanor.thuycanhvantoan.until.Util

class ActionInformationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_action_information)
        supportActionBar?.title = resources.getString(R.string.title_action_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        try {
            val actionInfo: ActionDetailInfo = intent.getBundleExtra("OTSActionPackage").getParcelable("action")

            // The label is first looked up in SharedPrefs, keyed by the action code itself. A null
            // code throws here, so nothing else on the screen gets set. The branches below replace
            // this label for active, transport and import.
            findViewById<TextView>(R.id.actionNameTv).text = SharedPrefs()
                .instance?.get(actionInfo.action!!, String::class.java)
            findViewById<TextView>(R.id.unitNameTv).text = Util().textWithStyle(this, R.string.lb_textview_link, actionInfo.unit.name)
            findViewById<TextView>(R.id.operatorTv).text = actionInfo.operator
            findViewById<TextView>(R.id.addressTv).text = Util().textWithStyle(this, R.string.lb_textview_link, actionInfo.scanAddress)
            // A missing update time leaves the time empty; the rest of the screen is still filled.
            findViewById<TextView>(R.id.actionUpdateTv).text = actionInfo.updateDate?.let { Util().convertLongToDateTime(it) }

            findViewById<TextView>(R.id.addressTv).setOnClickListener {
                // Uri.encode turns the address into one query value, so commas and spaces cannot
                // break the URL; for example, "10.7, 106.6" becomes "10.7%2C%20106.6".
                val location = "https://www.google.com/maps/search/?api=1&query="+Uri.encode(actionInfo.scanAddress)
                val uri = Uri.parse(location)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                ContextCompat.startActivity(this, intent, null)
            }

            findViewById<TextView>(R.id.unitNameTv).setOnClickListener {
                val divisionIntent = Intent(this, DivisionInformationActivity::class.java)
                divisionIntent.putExtra("unit", actionInfo.unit)
                startActivity(divisionIntent)
            }

            // Any other action code keeps the layout's own icon and the label from SharedPrefs.
            // All three known kinds are tinted with colorPrimary.
            if (actionInfo.action == ActionStatus.ACTIVE.action){
                findViewById<ImageView>(R.id.logoActionImg).setImageResource(R.drawable.ic_touch_active_large)
                findViewById<ImageView>(R.id.logoActionImg).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<TextView>(R.id.actionNameTv).text = resources.getString(R.string.action_detail_action_active)
            }
            else if (actionInfo.action == ActionStatus.TRANSPORT.action){
                findViewById<ImageView>(R.id.logoActionImg).setImageResource(R.drawable.ic_shipping_large)
                findViewById<ImageView>(R.id.logoActionImg).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<TextView>(R.id.actionNameTv).text = resources.getString(R.string.action_detail_action_transport)
            }
            else if (actionInfo.action == ActionStatus.IMPORT.action){
                findViewById<ImageView>(R.id.logoActionImg).setImageResource(R.drawable.ic_export_large)
                findViewById<ImageView>(R.id.logoActionImg).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<TextView>(R.id.actionNameTv).text = resources.getString(R.string.action_detail_action_import)
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
