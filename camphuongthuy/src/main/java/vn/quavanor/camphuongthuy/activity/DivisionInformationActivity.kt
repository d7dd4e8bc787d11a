/*
 * Shows the details of one Division passed in the launching intent under the "unit" extra.
 * onCreate sets up the action bar, reads the parcel and hands it to initView. initView loads the
 * logo with Picasso, fills the text views and makes the address open a map search when tapped. The
 * home arrow in the action bar acts as the back button.
 */
package vn.quavanor.camphuongthuy.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.Picasso
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.model.Division
import vn.quavanor.camphuongthuy.until.Util

class DivisionInformationActivity : BaseActivity() {

    /**
     * Starts as an empty Division and is replaced by the parcel read in onCreate; initView
     * receives it as a parameter rather than reading this field.
     */
    private var unit: Division = Division()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_division_information)
        supportActionBar?.setTitle(resources.getString(R.string.title_division_info))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A RuntimeException from reading the extra or filling the views is caught here, so the
        // screen stays open with whatever views were filled before the failure, and a toast is
        // shown.
        try {
            unit = intent.getParcelableExtra("unit")
            initView(unit)
        } catch (e: RuntimeException) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initView(division: Division) {
        Picasso.get()
                .load(division.logo)
                .into(findViewById<ImageView>(R.id.logoUnitImg))

        findViewById<TextView>(R.id.unitNameTv).text = division.name
        findViewById<TextView>(R.id.websiteTv).text = division.website
        findViewById<TextView>(R.id.emailTv).text = division.email
        findViewById<TextView>(R.id.phoneTv).text = division.phone

        findViewById<TextView>(R.id.addressTv).text =
                Util().textWithStyle(this, R.string.lb_textview_link, division.address)
        findViewById<TextView>(R.id.addressTv).setOnClickListener {
            // The encoded address is appended as the query of a Google Maps search URL and opened
            // with whatever app handles ACTION_VIEW.
            val mapIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(division.address)))
            ContextCompat.startActivity(this, mapIntent, null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item takes the false branch and is passed to the superclass like any other item.
        when (item != null && item.itemId == android.R.id.home) {
            true -> {
                onBackPressed()
                return true
            }
            false -> return super.onOptionsItemSelected(item)
        }
    }
}
