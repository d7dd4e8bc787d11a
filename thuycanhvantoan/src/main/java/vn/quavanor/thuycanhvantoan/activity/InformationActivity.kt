/*
 * Looks up a stamp by the code in the launching intent's "OTSViewPackage" bundle and shows the
 * result. onCreate reads the code and calls getStamp, which sends the code with the stored bearer
 * token through Retrofit. The callback either reveals the info layout and passes the body to
 * showInfoToView, or shows the not-found layout. showInfoToView fills the owner, batch and date
 * fields and wires the detail button. That button copies the stamp's actions into ActionDetailInfo
 * items and opens ActionDetailActivity with them.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.model.ActionDetailInfo
import vn.quavanor.thuycanhvantoan.model.Meta
import vn.quavanor.thuycanhvantoan.model.Stamp
import vn.quavanor.thuycanhvantoan.rest.ApiService
import vn.quavanor.thuycanhvantoan.until.SharedPrefs
import vn.quavanor.thuycanhvantoan.until.Util

@SuppressLint("SetJavaScriptEnabled")
class InformationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        supportActionBar?.hide()
        // A missing bundle or code throws at the !! checks and is only logged, so no request is
        // sent and both layouts keep their initial visibility.
        try {
            val bundle = intent.getBundleExtra("OTSViewPackage")
            val code = bundle!!.getString("code")!!
            getStamp(code)
        }catch (e: Exception) {
            Log.i("Failure", "Get intent error")
        }
        // The back button is wired whether or not the intent held a code.
        findViewById<Button>(R.id.backBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun getStamp(code: String){
        showProgressBar()
        // The token that LoginActivity saved under tokenKey is read from SharedPrefs and sent as a
        // Bearer authorization header.
        val authorization = "Bearer ${SharedPrefs().instance?.get(SharedPrefs().tokenKey, String::class.java)}";
        ApiService.apiInterface.getStamp(authorization, code).enqueue(object : Callback<Stamp> {
            override fun onResponse(call: Call<Stamp>?, response: Response<Stamp>?) {
                // Any 2xx status shows the info layout, even when the body is null. A null
                // response or any other status, such as 404 or 500, takes the not-found branch.
                if (response?.code() in 200..299) {
                    findViewById<ScrollView>(R.id.infoLayout).visibility = View.VISIBLE;
                    findViewById<LinearLayout>(R.id.notFoundLayout).visibility = View.GONE;
                    val stamp = response?.body();
                    if (stamp != null) {
                        showInfoToView(stamp)
                    }
                    Log.i("Success", response.toString());
                }else {
                    findViewById<ScrollView>(R.id.infoLayout).visibility = View.GONE;
                    findViewById<LinearLayout>(R.id.notFoundLayout).visibility = View.VISIBLE;
                    Log.i("Failure", response.toString());
                }
                // The progress bar is dismissed on both branches, after the layouts are switched.
                dismissProgressBar();
            }

            // Network or parsing failures show the same not-found layout as a non-2xx status.
            override fun onFailure(call: Call<Stamp>?, t: Throwable?) {
                Log.i("Failure", t.toString());
                dismissProgressBar();
                findViewById<ScrollView>(R.id.infoLayout).visibility = View.GONE;
                findViewById<LinearLayout>(R.id.notFoundLayout).visibility = View.VISIBLE;
            }
        })
    }

    /**
     * Image views stay empty when their URL is null or empty. Date views keep whatever text they
     * had when their date is null.
     */
    private fun showInfoToView(stamp: Stamp){
        if (stamp.imgUrl.isNullOrEmpty().not()) {
            Picasso.get().load(stamp.imgUrl).into(findViewById<ImageView>(R.id.stampImg));
        }
        if (stamp.owner.logo.isNullOrEmpty().not()) {
            Picasso.get().load(stamp.owner.logo).into(findViewById<ImageView>(R.id.divisionImg));
        }
        val certifications = stamp.owner.certifications;
        if (!certifications.isNullOrEmpty()) {
            // Only the first certification image is displayed; an empty list shows none.
            Picasso.get().load(certifications[0]).into(findViewById<ImageView>(R.id.certificationImg));
        }
        findViewById<TextView>(R.id.divisionTxt).text = stamp.owner.name;
        findViewById<TextView>(R.id.websiteTxt).text = stamp.owner.website;
        findViewById<TextView>(R.id.emailTxt).text = stamp.owner.email;
        findViewById<TextView>(R.id.phoneTxt).text = stamp.owner.phone;
        findViewById<TextView>(R.id.addressTxt).text = stamp.owner.address;

        findViewById<TextView>(R.id.quantityTxt).text = stamp.generation.quantity.toString();
        findViewById<TextView>(R.id.orderCodeTxt).text = stamp.generation.orderCode;
        if (stamp.printDate != null) {
            findViewById<TextView>(R.id.printDateTxt).text = Util().convertLongToDateTime(stamp.printDate!!)
        }
        if (stamp.activeDate != null) {
            findViewById<TextView>(R.id.activeDateTxt).text = Util().convertLongToDateTime(stamp.activeDate!!)
        }

        // Expiry period in days converted to milliseconds
        val expiredTime = stamp.generation.expiredDays * 24 * 60L * 60 * 1000;
        // The expiry date appears only when expiredDays is positive and activeDate is set. For
        // example, 30 days is 30·24·60·60·1000 = 2,592,000,000 ms, which is added to activeDate.
        if (expiredTime > 0) {
            if (stamp.activeDate != null) {
                val expiredDate = expiredTime + stamp.activeDate!!;
                findViewById<TextView>(R.id.expireDateTxt).text = Util().convertLongToDateTime(expiredDate);
            }
        }

        // The listener captures this stamp, so a later successful response re-wires the button
        // with the newer stamp.
        findViewById<Button>(R.id.detailBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no actions, a toast reports that there is no detail and nothing is
                // launched.
                if (stamp.actions.size > 0) {
                    val detailInfos = ArrayList<ActionDetailInfo>();
                    // Each action is copied field by field into an ActionDetailInfo, and the list
                    // keeps the order of stamp.actions.
                    for (i in 0..stamp.actions.size - 1) {
                        val detail = stamp.actions[i];
                        val detailItem = ActionDetailInfo();

                        detailItem.action = detail.action;
                        detailItem.updateDate = detail.updateDate;
                        detailItem.address = detail.address;
                        detailItem.unitType = detail.unitType;
                        detailItem.latitude = detail.latitude;
                        detailItem.longtitude = detail.longtitude;
                        detailItem.unit = detail.unit;
                        detailItem.scanAddress = detail.scanAddress;
                        detailItem.operator = detail.operator;
                        detailItem.isRed = detail.isRed;
                        detailItem.isHeader = detail.isHeader;
                        detailItem.isFooter = detail.isFooter;

                        if (detail.metas != null) {
                            // Each meta entry becomes a Meta. Its label is the string stored in
                            // SharedPrefs under the same key, and its value is the map value's
                            // toString().
                            for (key in detail.metas!!.keys){
                                val meta = Meta();
                                meta.key = key;
                                meta.label = SharedPrefs().instance?.get(key, String::class.java)!!;
                                meta.value = detail.metas!![key].toString();
                                detailItem.metas.add(meta);
                            }
                        }

                        detailInfos.add(detailItem);
                    }

                    val intent = Intent(this@InformationActivity, ActionDetailActivity::class.java);
                    val bundle = Bundle();
                    // The list sits under "actions" inside a bundle stored as "OTSActionPackage";
                    // both keys must match what ActionDetailActivity reads.
                    bundle.putParcelableArrayList("actions", detailInfos)
                    intent.putExtra("OTSActionPackage", bundle)
                    startActivity(intent);
                }else {
                    Toast.makeText(this@InformationActivity, R.string.toast_error_stamp_not_found_detail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
