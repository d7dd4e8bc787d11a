/*
 * Shows a list of actions, read as the parcelable list "actions" inside the "OTSActionPackage"
 * bundle. convertActionForShowUI marks that list in place before the adapter gets it: a footer on
 * the last row, a header where the update time enters a new time bucket, and red on every active
 * row once there are two or more. Tapping a row opens DivisionInformationActivity for that row's
 * unit. The adapter's own callback opens ActionInformationActivity with that one action, in a
 * bundle under the same key.
 */
package vn.quavanor.thuycanhvantoan.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import vn.quavanor.thuycanhvantoan.R
import vn.quavanor.thuycanhvantoan.adapter.ActionDetailAdapter
import vn.quavanor.thuycanhvantoan.adapter.ActionStatus
import vn.quavanor.thuycanhvantoan.adapter.HandleActionDetailListView
import vn.quavanor.thuycanhvantoan.model.ActionDetailInfo

class ActionDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_detail)
        supportActionBar?.title = resources.getString(R.string.action_detail_action_bar_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initView()
    }

    private fun initView() {
        try {
            // A missing bundle or list, or an empty list (which fails at the footer step), throws
            // a RuntimeException that the catch below logs, and the list then gets no adapter.
            val actions = intent.getBundleExtra("OTSActionPackage").getParcelableArrayList<ActionDetailInfo>("actions")
            val actionList = convertActionForShowUI(actions)
            // actionList is the same list object as actions, so the positions used in both click
            // handlers below index the rows the adapter was given.
            val mAdapter = ActionDetailAdapter(this, R.layout.item_information_detail, actionList)

            findViewById<ListView>(R.id.actionDetailLv).adapter = mAdapter
            findViewById<ListView>(R.id.actionDetailLv).onItemClickListener = object : AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val divisionIntent = Intent(this@ActionDetailActivity, DivisionInformationActivity::class.java)
                    divisionIntent.putExtra("unit", actions[position].unit)
                    startActivity(divisionIntent)
                }
            }

            mAdapter.setHandleActionListview(object : HandleActionDetailListView{
                override fun setOnclick(position: Int) {
                    val intent = Intent(this@ActionDetailActivity, ActionInformationActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("action", actions[position])
                    intent.putExtra("OTSActionPackage", bundle)
                    startActivity(intent)
                }
            })
        }catch (e: RuntimeException){
            Log.e("===", "Codes is empty")
        }

    }

    /**
     * Works on the given list itself and returns it. A missing updateDate counts as 0 ms.
     */
    private fun convertActionForShowUI(actions: ArrayList<ActionDetailInfo>) : ArrayList<ActionDetailInfo> {
        actions[actions.size-1].isFooter = true

        var sumActive = 0
        var tempDate = 0L
        for (i in 0 until actions.size){
            if (actions[i].action == ActionStatus.ACTIVE.action ){
                sumActive+=1
            }
            val updateDate = actions[i].updateDate?: 0L
            // Start a new header group when the update time falls into a different 10,000,000 ms bucket
            if (Math.abs(tempDate/10000000 - updateDate/10000000) >= 1){
                // Each row is compared only with the row before it, and tempDate starts at 0, so
                // the first row with a real timestamp always gets a header. For example,
                // 1,700,000,000,000 and 1,700,005,000,000 both fall in bucket 170,000, so the
                // second gets no header; 1,700,010,000,000 falls in 170,001 and gets one. Buckets
                // are fixed steps of about 2.8 hours, so two rows a minute apart can still be
                // split.
                actions[i].isHeader = true
            }
            tempDate = updateDate
        }

        // Highlight all "active" entries when more than one exists
        if (sumActive >= 2){
            for (item in actions){
                if (item.action == ActionStatus.ACTIVE.action){
                    item.isRed = true
                }
            }
        }
        return actions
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
