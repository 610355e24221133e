/*
 * Shows a list of draggable rows in a full-size RecyclerView, built from JSON array text passed to
 * initData, whose type string picks one of three adapters. The first call for a type creates that
 * adapter, a vertical LinearLayoutManager and an ItemTouchHelper; later calls for the same type
 * only refresh its data. The adapters' drag listeners all start drags through the shared
 * mItemTouchHelper field. allChecked, changeStatus and deleteChecked act only on the repast
 * adapter, and saveData reports JSON from the repast and batch adapters through a JSCallback.
 */
package com.cyvilor.weex.weight

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvilor.weex.bean.DrapCommonBean
import com.cyvilor.weex.bean.DrapGoodsBean
import com.cyvilor.weex.utils.drap.DrapRepastAdapter
import com.cyvilor.weex.utils.drap.DrapRepastBatchAdapter
import com.cyvilor.weex.utils.drap.DrapRetailAdapter
import com.cyvilor.weex.utils.drap.OnStartDragListener
import com.cyvilor.weex.utils.drap.SimpleItemTouchHelperCallback
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.taobao.weex.bridge.JSCallback

class WXDrapView : FrameLayout {

    /**
     * Created in both constructors as the only child, filling this layout; each adapter is
     * installed on this same view.
     */
    private val recyclerView: RecyclerView
    private var repastAdapter: DrapRepastAdapter? = null
    private var retailAdapter: DrapRetailAdapter? = null
    private var repastBatchAdapter: DrapRepastBatchAdapter? = null
    /**
     * Shared by all three branches; drag listeners read it when a drag starts, so it can be
     * assigned after the adapter that captures it.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    constructor(context: Context) : super(context) {
        recyclerView = RecyclerView(context)
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        recyclerView = RecyclerView(context)
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * data must be JSON array text, or parsing throws; type is compared exactly, and any value
     * other than the two repast names takes the retail branch.
     */
    fun initData(data: String, type: String) {
        if (type == "TYPE_REPAST") {
            val jsonArray = JsonParser().parse(data).asJsonArray

            // Each element is decoded on its own, so "[{},{}]" gives two beans, then three once
            // the fixed item is appended.
            val list = jsonArray.map { Gson().fromJson(it, DrapGoodsBean::class.java) }.toMutableList()

            // 末尾追加一个固定项
            list.add(DrapGoodsBean(isServiceCharge = false))

            // Setup runs once per adapter; later calls keep the layout manager and touch helper
            // and only replace the list.
            if (repastAdapter == null) {
                repastAdapter = DrapRepastAdapter(list, object : OnStartDragListener {
                    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
                        // Safe to dereference here because mItemTouchHelper is assigned a few
                        // lines below, before any row can be dragged.
                        mItemTouchHelper!!.startDrag(holder)
                    }

                })

                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = repastAdapter
                recyclerView.layoutManager = LinearLayoutManager(context)
                // clearView runs when a drag ends; the full notify rebinds every row after the
                // move.
                val callback = object : SimpleItemTouchHelperCallback(repastAdapter!!, false) {
                    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                        super.clearView(recyclerView, viewHolder)
                        repastAdapter!!.notifyDataSetChanged()
                    }
                }
                mItemTouchHelper = ItemTouchHelper(callback)
                // Attaching hooks the helper's touch handling into recyclerView; without it
                // startDrag has no effect.
                callback.let {
                    mItemTouchHelper!!.attachToRecyclerView(recyclerView)
                }
            } else {
                // The new list already contains the appended fixed item.
                repastAdapter!!.refresh(list)
            }

        } else if (type == "TYPE_REPAST_BATCH") {
            val jsonArray = JsonParser().parse(data).asJsonArray

            val list = jsonArray.map { Gson().fromJson(it, DrapGoodsBean::class.java) }.toMutableList()

            // 末尾追加一个固定项
            list.add(DrapGoodsBean(isServiceCharge = false))

            // Same one-time setup as the repast branch, with the batch adapter.
            if (repastBatchAdapter == null) {
                repastBatchAdapter = DrapRepastBatchAdapter(list, object : OnStartDragListener {
                    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
                        mItemTouchHelper!!.startDrag(holder)
                    }

                })

                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = repastBatchAdapter
                recyclerView.layoutManager = LinearLayoutManager(context)
                val callback = object : SimpleItemTouchHelperCallback(repastBatchAdapter!!, false) {
                    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                        super.clearView(recyclerView, viewHolder)
                        repastBatchAdapter!!.notifyDataSetChanged()
                    }
                }
                mItemTouchHelper = ItemTouchHelper(callback)
                callback.let {
                    mItemTouchHelper!!.attachToRecyclerView(recyclerView)
                }
            } else {
                // Batch data is replaced without rebuilding the touch helper.
                repastBatchAdapter!!.refresh(list)
            }

        } else {
            val jsonArray = JsonParser().parse(data).asJsonArray

            // Unlike the repast branches, no extra item is appended here.
            val list = jsonArray.map { Gson().fromJson(it, DrapCommonBean::class.java) }.toMutableList()

            if (retailAdapter == null) {
                retailAdapter = DrapRetailAdapter(list, object : OnStartDragListener {
                    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
                        mItemTouchHelper!!.startDrag(holder)
                    }

                })

                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = retailAdapter
                recyclerView.layoutManager = LinearLayoutManager(context)
                val callback = object : SimpleItemTouchHelperCallback(retailAdapter!!, false) {
                    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                        super.clearView(recyclerView, viewHolder)
                        retailAdapter!!.notifyDataSetChanged()
                    }
                }
                mItemTouchHelper = ItemTouchHelper(callback)
                callback.let {
                    mItemTouchHelper!!.attachToRecyclerView(recyclerView)
                }
            } else {
                // Retail data is replaced in place.
                retailAdapter!!.refresh(list)
            }
        }
    }

    /**
     * Kotlin toBoolean is true only for "true" in any letter case, so "TRUE" checks all and "1"
     * does not.
     */
    fun allChecked(data: String) {
        repastAdapter?.allChecked(data.toBoolean())
    }

    /**
     * Passes the raw string on; nothing happens until a repast list has been created.
     */
    fun changeStatus(data: String) {
        repastAdapter?.changeStatus(data)
    }

    /**
     * Only the repast and batch adapters report data; if neither exists, the callback is never
     * invoked.
     */
    fun saveData(callback: JSCallback) {
        repastAdapter?.let {
            callback.invoke(it.getDataJson())
        }

        repastBatchAdapter?.let {
            callback.invoke(it.getDataJson())
        }
    }

    /**
     * Has no effect on batch or retail lists.
     */
    fun deleteChecked() {
        repastAdapter?.deleteChecked()
    }

}
