/*
 * Shows a list of actions received in the "OTSActionPackage" bundle and opens a detail screen for
 * whichever one is tapped. convertActionForShowUI marks headers, the footer and red rows in place
 * before ActionDetailAdapter draws the list. Tapping a row opens DivisionInformationActivity with
 * that action's unit. The adapter's own callback opens ActionInformationActivity with the action
 * wrapped in a bundle under the same key. Both handlers index the same list the adapter shows, so
 * a position always matches a row.
 */
package vn.quavanor.camphuongthuy.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.support.v7.app.AppCompatActivity
import vn.quavanor.camphuongthuy.R
import vn.quavanor.camphuongthuy.adapter.ActionDetailAdapter
import vn.quavanor.camphuongthuy.adapter.ActionStatus
import vn.quavanor.camphuongthuy.adapter.HandleActionDetailListView
import vn.quavanor.camphuongthuy.model.ActionDetailInfo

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
            // A missing bundle fails at the !! below, and an empty list fails inside
            // convertActionForShowUI. Both throw RuntimeExceptions, which the catch logs, leaving
            // the list empty.
            val extras = this.intent?.getBundleExtra("OTSActionPackage")
            val actions = extras!!.getParcelableArrayList<ActionDetailInfo>("actions")

            val data: ArrayList<ActionDetailInfo> = convertActionForShowUI(actions)

            val adapter = ActionDetailAdapter(this, R.layout.item_information_detail, data)
            val listView: ListView = findViewById(R.id.actionDetailLv)
            listView.adapter = adapter
            listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Intent(this@ActionDetailActivity, DivisionInformationActivity::class.java).run {
                        putExtra("unit", actions[position].unit)
                        startActivity(this)
                    }
                }
            })

            adapter.setHandleActionListview(object : HandleActionDetailListView {
                override fun setOnclick(position: Int) {
                    Intent(this@ActionDetailActivity, ActionInformationActivity::class.java).run {
                        val bundle = Bundle()
                        bundle.putParcelable("action", actions[position])
                        this.putExtra("OTSActionPackage", bundle)
                        startActivity(this)
                    }
                }
            })
        } catch (e: RuntimeException) {
            Log.e("===", "Codes is empty")
        }
    }

    /**
     * Changes the given list in place and returns that same list. The last item becomes the
     * footer. An item becomes a header when its updateDate, divided by 10,000,000 with integer
     * division, differs from the previous item's. A null date counts as 0. For example, dates
     * 25,000,000 and then 29,000,000 give 2 versus 0 (a header), then 2 versus 2 (no header).
     */
    private fun convertActionForShowUI(actions: java.util.ArrayList<ActionDetailInfo>): java.util.ArrayList<ActionDetailInfo> {
        var lastTime = 0L

        actions[actions.size - 1].isFooter = true
        var count = 0
        for (i in 0 until actions.size) {
            if (actions[i].action == ActionStatus.ACTIVE.action) {
                count++
            }
            val time = if (actions[i].updateDate != null) actions[i].updateDate else 0
            when {
                Math.abs(lastTime / 10000000 - time!! / 10000000) >= 1 -> actions.get(i).isHeader = true

            }

            lastTime = time!!
        }

        // Every ACTIVE item turns red only when the list holds at least two of them; a single
        // ACTIVE item stays unmarked.
        if (count >= 2) {
            for (ac in actions) {
                if (ac.action == ActionStatus.ACTIVE.action) {
                    ac.isRed = true
                }
            }
        }
        return actions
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
