/*
 * Looks up a stamp by the code passed in the launching intent and shows its owner, print run and
 * dates. onCreate reads the code from the "OTSViewPackage" bundle and calls getStamp, which sends
 * the request through Retrofit. On a reply, getStamp switches between the info layout and the
 * not-found layout, and showInfoToView fills the views. The detail button wired in showInfoToView
 * converts the stamp's actions into ActionDetailInfo objects with labelled metas and forwards them
 * to ActionDetailActivity. The progress bar is shown before the request and dismissed in both
 * callbacks.
 */
package vn.quavanor.camphuongthuy.activity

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
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.model.ActionDetailInfo
import vn.quavanor.camphuongthuy.model.Meta
import vn.quavanor.camphuongthuy.model.Stamp
import vn.quavanor.camphuongthuy.rest.ApiService
import vn.quavanor.camphuongthuy.until.SharedPrefs
import vn.quavanor.camphuongthuy.until.Util

@SuppressLint("SetJavaScriptEnabled")
class InformationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        supportActionBar?.hide()

        // A missing bundle or code throws here and is only logged, so no request is sent and the
        // screen keeps its layout defaults; the back button below is still wired because it sits
        // outside the try.
        try {
            val bundle = intent.getBundleExtra("OTSViewPackage")
            val code: String = bundle.getString("code")

            getStamp(code)

        } catch (e: Exception) {
            Log.i("Failure", "Get intent error")
        }

        findViewById<Button>(R.id.backBtn).setOnClickListener {
            finish()
        }
    }

    private fun getStamp(code: String) {
        showProgressBar()

        // The stored token is read from SharedPrefs and prefixed with "Bearer " before being
        // passed to getStamp.
        val token = "Bearer " + SharedPrefs().getInstance()?.get(SharedPrefs().tokenKey, String::class.java)

        ApiService.getApiInterface().getStamp(token, code).enqueue(object : Callback<Stamp> {
            override fun onResponse(call: Call<Stamp>?, response: Response<Stamp>?) {

                // Any 2xx status shows the info layout; a null response or any other status shows
                // the not-found layout. A 2xx reply with a null body keeps the info layout visible
                // but leaves its views unfilled.
                if (response?.code() in 200..299) {
                    findViewById<ScrollView>(R.id.infoLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.notFoundLayout).visibility = View.GONE

                    val body = response?.body()
                    if (body != null) {
                        showInfoToView(body)
                    }
                    Log.i("Success", response.toString())
                } else {
                    findViewById<ScrollView>(R.id.infoLayout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.notFoundLayout).visibility = View.VISIBLE
                    Log.i("Failure", response.toString())
                }

                dismissProgressBar()
            }

            // Network or conversion failures end the same way as a non-2xx reply: the progress bar
            // is dismissed and the not-found layout shown.
            override fun onFailure(call: Call<Stamp>?, t: Throwable?) {
                Log.i("Failure", t.toString())
                dismissProgressBar()

                findViewById<ScrollView>(R.id.infoLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.notFoundLayout).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Fills the info layout from one stamp. Images and dates are set only when their source is
     * present, so otherwise those views keep what the layout already shows; the text fields are
     * assigned directly.
     */
    private fun showInfoToView(stamp: Stamp) {
        if (stamp.imgUrl?.isNotEmpty() == true) {
            Picasso.get()
                    .load(stamp.imgUrl)
                    .into(findViewById<ImageView>(R.id.stampImg))
        }

        if (stamp.owner.logo?.isNotEmpty() == true) {
            Picasso.get()
                    .load(stamp.owner.logo)
                    .into(findViewById<ImageView>(R.id.divisionImg))
        }

        // Only the first certification image is shown; an empty list shows none.
        if (!stamp.owner.certifications.isNullOrEmpty()) {
            Picasso.get()
                    .load(stamp.owner.certifications!![0])
                    .into(findViewById<ImageView>(R.id.certificationImg))
        }

        findViewById<TextView>(R.id.divisionTxt).text = stamp.owner.name
        findViewById<TextView>(R.id.websiteTxt).text = stamp.owner.website
        findViewById<TextView>(R.id.emailTxt).text = stamp.owner.email
        findViewById<TextView>(R.id.phoneTxt).text = stamp.owner.phone
        findViewById<TextView>(R.id.addressTxt).text = stamp.owner.address
        findViewById<TextView>(R.id.quantityTxt).text = stamp.generation.quantity.toString()
        findViewById<TextView>(R.id.orderCodeTxt).text = stamp.generation.orderCode

        if (stamp.printDate != null) {
            findViewById<TextView>(R.id.printDateTxt).text = Util().convertLongToDateTime(stamp.printDate!!)
        }

        if (stamp.activeDate != null) {
            findViewById<TextView>(R.id.activeDateTxt).text = Util().convertLongToDateTime(stamp.activeDate!!)
        }

        // Expiry period in milliseconds, computed in Long from the hours count
        val expiredTime = stamp.generation.expiredDays * 24 * 60L * 60 * 1000
        // For example, expiredDays 2 gives 2 * 24 = 48, then 48 * 60L * 60 * 1000 = 172,800,000
        // ms, which is added to activeDate. Zero or negative days, or no active date, leave the
        // expiry view untouched.
        if (expiredTime > 0 && stamp.activeDate != null) {
            findViewById<TextView>(R.id.expireDateTxt).text = Util().convertLongToDateTime(expiredTime + stamp.activeDate!!)
        }

        findViewById<Button>(R.id.detailBtn).setOnClickListener {
            if (stamp.actions.size <= 0) {
                Toast.makeText(this, R.string.toast_error_stamp_not_found_detail, Toast.LENGTH_SHORT).show()
            } else {
                val listActions = ArrayList<ActionDetailInfo>()
                // Each Action field is copied one by one into a new ActionDetailInfo; a field
                // added to one class is not carried over unless it is copied here.
                for (i in 0 until stamp.actions.size) {
                    val action = stamp.actions[i]
                    val actionDetailInfo = ActionDetailInfo()
                    actionDetailInfo.action = action.action
                    actionDetailInfo.updateDate = action.updateDate
                    actionDetailInfo.address = action.address
                    actionDetailInfo.unitType = action.unitType
                    actionDetailInfo.latitude = action.latitude
                    actionDetailInfo.longtitude = action.longtitude
                    actionDetailInfo.unit = action.unit
                    actionDetailInfo.scanAddress = action.scanAddress
                    actionDetailInfo.operator = action.operator
                    actionDetailInfo.isRed = action.isRed
                    actionDetailInfo.isHeader = action.isHeader
                    actionDetailInfo.isFooter = action.isFooter

                    if (action.metas != null) {
                        // Each meta entry becomes a Meta whose label is the string SharedPrefs
                        // holds under the same key, and whose value is the entry's toString.
                        for (key in action.metas!!.keys) {
                            val meta = Meta()
                            meta.key = key
                            meta.label = SharedPrefs().getInstance()?.get(key, String::class.java)!!
                            meta.value = action.metas!![key].toString()

                            actionDetailInfo.metas.add(meta)
                        }
                    }

                    listActions.add(actionDetailInfo)
                }

                // The list goes under "actions" inside a bundle stored as the "OTSActionPackage"
                // extra, the same nesting this screen reads its own code from.
                val intent = Intent(this, ActionDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelableArrayList("actions", listActions)
                intent.putExtra("OTSActionPackage", bundle)
                startActivity(intent)
            }
        }

    }
}
