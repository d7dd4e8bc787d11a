/*
 * Shows one Division passed in the launching intent under the key "unit". onCreate sets up the
 * action bar, reads the parcel and hands it to initView. initView fills the logo, the text fields
 * and the styled address. Tapping the address opens a map search, and the home arrow acts as back.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.Picasso
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.model.Division
import vn.quavanor.thuycanhvantoan.until.Util

class DivisionInformationActivity : BaseActivity() {
  /**
   * Starts as an empty Division and is replaced by the intent's parcel; if reading fails it stays
   * empty.
   */
  private var unit = Division();

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_division_information)

    supportActionBar?.title = resources.getString(R.string.title_division_info)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // A RuntimeException from reading the extra or filling the views is caught here, so the
    // activity still opens.
    try {
      unit = intent.getParcelableExtra("unit")
      initView(unit);
    }catch (e: RuntimeException) {
      Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
    }

  }

  private fun initView(division: Division){
    Picasso.get().load(division.logo).into(findViewById<ImageView>(R.id.logoUnitImg));
    findViewById<TextView>(R.id.unitNameTv).text = division.name;
    findViewById<TextView>(R.id.websiteTv).text = division.website;
    findViewById<TextView>(R.id.emailTv).text = division.email;
    findViewById<TextView>(R.id.phoneTv).text = division.phone;
    findViewById<TextView>(R.id.addressTv).text = Util().textWithStyle(this, R.string.lb_textview_link, division.address);
    // The listener captures the division parameter, so the search uses the address that initView
    // received.
    findViewById<TextView>(R.id.addressTv).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // The encoded address becomes the query of a Maps search URL, handed to whatever app
        // handles ACTION_VIEW.
        val gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=${Uri.encode(division.address)}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        ContextCompat.startActivity(this@DivisionInformationActivity, mapIntent, null)
      }
    });
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // The up arrow (android.R.id.home) behaves like the back key; any other item goes to the
    // superclass.
    if (item?.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }
}
