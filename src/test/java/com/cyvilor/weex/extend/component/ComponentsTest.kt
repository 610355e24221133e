/*
 * Creates Weex components by their registered type names on a page opened by openPage, then drives
 * their host views and component methods and checks the events they fire and the values they send
 * back. make, call and fired all go through the page's SDK instance. fired reads that instance's
 * firedEvents list, in firing order, filtered by event type. controller is lazy, so a page opens
 * only when a test first uses it, and the test can still pause and resume that page's lifecycle.
 * List rows can be read only after rows has measured and laid out the host.
 */
package com.cyvilor.weex.extend.component

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.amap.api.maps2d.MapView
import com.cyvilor.cmrepast.Replies
import com.cyvilor.weex.R
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.bean.PickerTimeResult
import com.cyvilor.weex.view.decoded
import com.cyvilor.weex.view.field
import com.cyvilor.weex.view.openPage
import com.google.gson.Gson
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.taobao.weex.bridge.WXBridgeManager
import com.taobao.weex.ui.component.WXComponent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /**
     * JUnit creates a new instance for each test, so each test opens its own page the first time
     * it is used.
     */
    private val controller by lazy { openPage() }
    private val page get() = controller.get()

    private fun make(type: String, attrs: Map<String, Any>? = null): WXComponent<*> =
        WXBridgeManager.getInstance().createComponent(page.mWXSDKInstance, type, null, attrs)

    private fun call(component: WXComponent<*>, method: String, vararg args: Any?) =
        WXBridgeManager.getInstance().callComponentMethod(component, method, *args)

    /**
     * Returns the params of every recorded event of that type, oldest first.
     */
    private fun fired(type: String) = page.mWXSDKInstance!!.firedEvents.filter { it.type == type }.map { it.params }

    @Test
    fun carouseShowsAPageAUrlAndAPageClickFiresDidSelectIndex() {
        val carouse = make("carouse", mapOf("urlArray" to listOf("file:///a.png", "file:///b.png")))
        // The carousel's host holds the ViewPager as its first child.
        val pager = (carouse.hostView as ViewGroup).getChildAt(0) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        (pager.adapter!!.instantiateItem(pager, 1) as View).performClick()
        carouse.addEvent("didSelectIndex")
        (pager.adapter!!.instantiateItem(pager, 1) as View).performClick()
        assertEquals(listOf(mapOf("index" to 1)), fired("didSelectIndex"))
    }

    @Test
    fun datePickerTakesItsPropsAndAChosenDateFiresDidSelectedDate() {
        // defaultTimestamp is in seconds. 1700000000 s is the 1700000000000 ms that the expected
        // Calendar uses.
        val picker = make("datePicker", mapOf("datePickerMode" to "datePickerModeDate", "defaultTimestamp" to "1700000000", "autoSelected" to "true"))
        picker.addEvent("didSelectedDate")
        // Lets the main looper run 500 ms of posted work so the picker has taken its props before
        // it is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Expected reply JSON. Calendar.MONTH counts from 0, so 1 is added, and the timestamp is
        // millis divided by 1000, in seconds.
        fun result(c: Calendar) = Gson().toJson(PickerTimeResult(c.get(Calendar.YEAR).toString(),
            (c.get(Calendar.MONTH) + 1).toString(), c.get(Calendar.DAY_OF_MONTH).toString(), (c.timeInMillis / 1000).toString()))
        val date = Calendar.getInstance().apply { timeInMillis = 1700000000000 }
        val replies = Replies()
        call(picker, "getCurrentSelectedDate", replies)
        assertEquals(result(date), replies.last)
        // Collects NumberPickers depth first, so their order follows the view tree.
        fun wheels(v: View): List<NumberPicker> = if (v is NumberPicker) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) } else emptyList()
        val shown = wheels(picker.hostView!!)
        // Seven wheels are found, and in date mode only the first three are visible.
        assertEquals(listOf(true, true, true, false, false, false, false), shown.map { it.visibility == View.VISIBLE })
        // Calls the third wheel's listener directly, moving it from the current day to 20, as a
        // user's scroll would.
        shadowOf(shown[2]).onValueChangeListener.onValueChange(shown[2], date.get(Calendar.DAY_OF_MONTH), 20)
        date.set(Calendar.DAY_OF_MONTH, 20)
        // The event's only param is keyed by the event name and holds the date JSON.
        assertEquals(listOf(mapOf("didSelectedDate" to result(date))), fired("didSelectedDate"))
    }

    @Test
    fun zxingFiresScanResultThroughTheCaptureManagersCallbackAndClosesThePage() {
        // Granted before the component is made so that the scanner can open the camera.
        shadowOf(WXApplication.getInstance()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val zxing = make("zxing", mapOf("icon" to "wx_ic_center"))
        // The icon attr is a drawable name; the ImageView must be built from that resource id.
        assertEquals(R.drawable.wx_ic_center, shadowOf(zxing.hostView!!.findViewById<ImageView>(R.id.iv_bg).drawable).createdFromResId)
        zxing.addEvent("scanResult")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // leaving the page stops the camera, coming back starts it again
        val camera = zxing.hostView!!.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        controller.pause()
        assertNull(camera.cameraInstance)
        controller.resume()
        assertNotNull(camera.cameraInstance)
        // decoded hands "T-002" to the component's capture field as a scan result; the event
        // carries code "1" with the text as code_url.
        decoded(field(zxing, "capture")!!, "T-002")
        assertEquals(listOf(mapOf("code" to "1", "code_url" to "T-002")), fired("scanResult"))
        assertTrue(page.isFinishing)
    }

    private fun rows(list: WXComponent<*>): List<View> {
        val host = list.hostView!!
        // Without an exact measure and layout the RecyclerView attaches no rows and childCount
        // stays 0. 720×4000 leaves room for every row here.
        host.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        host.layout(0, 0, 720, 4000)
        val recycler = (host as ViewGroup).getChildAt(0) as RecyclerView
        // Only attached rows, in layout order.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Hidden rows are skipped, so only shown titles count.
     */
    private fun titles(list: WXComponent<*>) = rows(list).filter { it.visibility == View.VISIBLE }.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    @Test
    fun drapListEditsAndSavesRepastGoodsAndShowsRetailRows() {
        val list = make("DrapList")
        // Repast data is keyed by goods_id and goods_name. The second argument picks the list
        // type.
        call(list, "initData", """[{"goods_id":"1","goods_name":"面","status":"1"},{"goods_id":"2","goods_name":"饭","status":"1"}]""", "TYPE_REPAST")
        assertEquals(listOf("面", "饭"), titles(list))
        call(list, "allChecked", "true")
        // After every row is checked, status "0" shows on both saved rows.
        call(list, "changeStatus", "0")
        val replies = Replies()
        call(list, "saveData", replies)
        // Parses the latest saveData reply into goods_id, status and isChecked triples.
        fun saved() = JSON.parseArray(replies.last as String).map { it as Map<*, *> }.map { listOf(it["goods_id"], it["status"], it["isChecked"]) }
        assertEquals(listOf(listOf("1", "0", true), listOf("2", "0", true)), saved())
        // Unchecks the first row, so deleteChecked removes only the second: "饭" goes, and "面"
        // stays, unchecked.
        rows(list)[0].findViewById<CheckBox>(R.id.wx_drap_cb_check).performClick()
        call(list, "deleteChecked")
        call(list, "saveData", replies)
        assertEquals(listOf(listOf("1", "0", false)), saved())
        val retail = make("DrapList")
        // Retail data uses id and name keys instead.
        call(retail, "initData", """[{"id":"9","name":"零食"},{"id":"8","name":"饮料"}]""", "TYPE_RETAIL")
        assertEquals(listOf("零食", "饮料"), titles(retail))
        // The batch list: the move-to-top button exchanges the row with the first; the spacer is not saved
        val batch = make("DrapList")
        call(batch, "initData", """[{"goods_id":"3","goods_name":"粥"},{"goods_id":"4","goods_name":"汤"},{"goods_id":"5","goods_name":"茶"}]""", "TYPE_REPAST_BATCH")
        // Only ACTION_DOWN is sent on the third row's top button. Trace: order 3,4,5 becomes
        // 5,4,3, with the first and third rows exchanged.
        rows(batch)[2].findViewById<View>(R.id.wx_drap_cb_top).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        call(batch, "saveData", replies)
        assertEquals(listOf("5", "4", "3"), JSON.parseArray(replies.last as String).map { (it as Map<*, *>)["goods_id"] })
    }

    @Test
    fun uiSliderTakesItsValueAndFiresChange() {
        val slider = make("UISlider", mapOf("value" to "0.25"))
        val bar = (slider.hostView as ViewGroup).getChildAt(0) as SeekBar
        // "0.25" is shown as progress 25, on a scale of 100.
        assertEquals(25, bar.progress)
        bar.progress = 60
        // change fires for the initial value too. Then progress 60 gives 60/100 = 0.6.
        assertEquals(listOf(mapOf("value" to 0.25), mapOf("value" to 0.6)), fired("change"))
    }

    @Test
    fun mapPickerAndMarqueeAreMadeWithTheirHostViews() {
        // Each type is checked only by its host view class.
        assertEquals(listOf(MapView::class.java, NumberPicker::class.java, TextView::class.java),
            listOf("map", "picker", "marquee").map { make(it).hostView!!.javaClass })
    }
}
