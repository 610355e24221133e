package com.cyvilor.cmrepast.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.R
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.bindLocationService
import com.cyvilor.cmrepast.idle
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.waitUntil
import com.cyvilor.weex.view.field
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The place picker CMMapModule.pushToCtrlGetLocationWithKey opens. AMap runs for real; its searches
 * can't reach AMap here, so their results are handed to the screen's listener as the SDK hands a success.
 */
@RunWith(RobolectricTestRunner::class)
class AMapActivityTest {
    @Test
    fun pickAPlace() {
        val app = RuntimeEnvironment.getApplication()
        bindLocationService()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        val fix = { gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737; accuracy = 5f; time = System.currentTimeMillis() }) }
        val a = AppStart.launch().get()
        val picked = Replies()
        a.js("CMMapModule", "pushToCtrlGetLocationWithKey", "amap-key", picked)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(AMapActivity::class.java.name, intent.component!!.className)
        assertSame(picked, AMapActivity.jsCallback)
        val screen = Robolectric.buildActivity(AMapActivity::class.java, intent).setup().get()

        // Locate: the SDK answers the screen's fix request, and again on the locate button; here both fail (logged)
        val answers = { ShadowLog.getLogsForTag("erro info：").map { it.msg } }
        waitUntil(tick = fix) { answers().isNotEmpty() }
        screen.findViewById<View>(R.id.frame_location).performClick()
        waitUntil(tick = fix) { answers().size > 1 }
        println("AMapActivity fixes: " + answers())
        assertEquals(2, answers().size)

        // Nearby places, 10 a page: the first page fills the list, reaching its end asks for the next, an empty page ends it
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        fun page(from: Int, count: Int) = PoiResult.createPagedResult(PoiSearch.Query("", "", ""), null, null, null, 10, count,
            ArrayList((from until from + count).map { i -> PoiItem("B$i", LatLonPoint(31.2304, 121.4737), "店$i", "南京东路${i}号")
                .apply { provinceName = "上海市"; cityName = "上海市"; adName = "黄浦区" } }))
        screen.onPoiSearched(page(0, 10), AMapException.CODE_AMAP_SUCCESS)
        idle()
        list.scrollToPosition(9)
        idle()
        screen.onPoiSearched(page(10, 10), AMapException.CODE_AMAP_SUCCESS)
        idle()
        assertEquals(20, list.adapter!!.itemCount)
        screen.onPoiSearched(page(20, 0), AMapException.CODE_AMAP_SUCCESS)
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast())

        // Keyword search: none typed, then one sent (AMap unreachable: its failure leaves the list); clear
        screen.findViewById<View>(R.id.img_search).performClick()
        assertEquals("请输入要搜索的地址", ShadowToast.getTextOfLatestToast())
        val query = screen.findViewById<TextView>(R.id.edit_query)
        query.text = "人民广场"
        screen.findViewById<View>(R.id.img_search).performClick()
        waitUntil(2500) { false } // AMap answers its failure within about a second
        assertEquals(20, list.adapter!!.itemCount)
        screen.findViewById<View>(R.id.img_close).performClick()
        assertEquals("", query.text.toString())

        // A keyword hit recentres there: the places near it fill the list, and paging works again
        screen.onPoiSearched(PoiResult.createPagedResult(PoiSearch.Query("人民广场", "", ""), null, null, null, 10, 1,
            arrayListOf(PoiItem("K1", LatLonPoint(31.2400, 121.4900), "人民广场", ""))), AMapException.CODE_AMAP_SUCCESS)
        assertEquals(31.24 to 121.49, (field(screen, "poiSearch") as PoiSearch).bound.center.let { it.latitude to it.longitude })
        waitUntil(1000) { false } // the map moves there, and asks for that page 1 again
        screen.onPoiSearched(page(0, 10), AMapException.CODE_AMAP_SUCCESS)
        idle()
        list.scrollToPosition(9)
        idle()
        assertEquals(2, (field(screen, "query") as PoiSearch.Query).pageNum)
        screen.onPoiSearched(page(10, 10), AMapException.CODE_AMAP_SUCCESS)
        idle()
        assertEquals(20, list.adapter!!.itemCount)

        // Picking a place hands its JSON to the page and closes the picker
        list.scrollToPosition(12)
        idle()
        list.findViewHolderForAdapterPosition(12)!!.itemView.let {
            assertEquals("店12", it.findViewById<TextView>(R.id.txt_title).text)
            it.performClick()
        }
        assertEquals(listOf("""{"latitude":31.2304,"longitude":121.4737,"province":"上海市","city":"上海市","area":"黄浦区","address":"店12","detailAddress":"南京东路12号"}"""), picked.values)
        assertTrue(screen.isFinishing)

        // Back closes it
        Robolectric.buildActivity(AMapActivity::class.java).setup().get().let {
            it.findViewById<View>(R.id.img_back).performClick()
            assertTrue(it.isFinishing)
        }
    }
}
