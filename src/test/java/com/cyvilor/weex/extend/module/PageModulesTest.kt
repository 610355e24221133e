/*
 * Covers three modules tied to a page's lifecycle and UI. navigator starts and finishes
 * WeexPageActivity, CMWXProgressHUDModule shows and dismisses a WXLoadingDialog, and consoleDebug
 * keeps log records in WXApplication.consoleDebugList. Each test launches its own page. The pushed
 * page is built by hand from the captured intent, because Robolectric only records started
 * activities and does not run them.
 */
package com.cyvilor.weex.extend.module

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.view.WeexPageActivity
import com.cyvilor.weex.weight.WXLoadingDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PageModulesTest {

    @Test
    fun navigatorPushOpensThePageAndPopClosesIt() {
        val launcher = AppStart.launch().get()
        val replies = Replies()
        launcher.js("navigator", "push", """{"url":"file://assets/index.js"}""", replies)
        assertEquals("WX_SUCCESS", replies.last)
        // nextStartedActivity takes the intent that push recorded off the shadow's queue;
        // component!! then fails if push started nothing.
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(WeexPageActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(WeexPageActivity::class.java, intent).setup().get()
        assertEquals("file://assets/index.js", page.mWXSDKInstance!!.bundleUrl)
        // pop is sent from the pushed page, so only that page finishes and the launcher below
        // stays.
        page.js("navigator", "pop")
        assertTrue(page.isFinishing)
        assertFalse(launcher.isFinishing)
    }

    /**
     * texts walks the view tree depth first and collects each TextView's text in child order. That
     * lets the dialog's label be compared as a list, while non-text leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun progressHudShowsAndDismissesThePagesLoadingDialog() {
        val page = AppStart.launch().get()
        page.js("CMWXProgressHUDModule", "show", "保存中")
        val dialog = ShadowDialog.getLatestDialog() as WXLoadingDialog
        assertTrue(dialog.isShowing)
        assertEquals(listOf("保存中"), texts(dialog.window!!.decorView))
        page.js("CMWXProgressHUDModule", "dismiss")
        assertFalse(dialog.isShowing)
        // With a null message the dialog shows its default label. The check reads the latest
        // dialog again instead of reusing the dismissed one.
        page.js("CMWXProgressHUDModule", "show", null)
        assertEquals(listOf("加载中..."), texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun consoleDebugKeepsLogsOnlyWhenTheAppIsNotLaunchedLocally() {
        val page = AppStart.launch().get()
        val replies = Replies()
        // launched locally (AppConfig.isLaunchLocally() is always true): there is no list
        page.js("consoleDebug", "getLogs", replies)
        assertEquals("null", replies.last)
        // With no list, addLog fails with NullPointerException, which the test expects, and
        // getLogs replies with the string "null".
        assertThrows(NullPointerException::class.java) { page.js("consoleDebug", "addLog", """{"type":"log"}""") }
        // the list a launch that is not local makes: more than 1000 records start it again
        WXApplication.getInstance().consoleDebugList = ArrayList()
        // After 1001 adds the size is still 1001, so the limit is checked as a record arrives. The
        // 1002nd add finds more than 1000 entries, and the list restarts holding only that record,
        // which getLogs then returns as a one-element JSON array.
        repeat(1001) { page.js("consoleDebug", "addLog", """{"type":"log","content":"$it","time":"1"}""") }
        assertEquals(1001, WXApplication.getInstance().consoleDebugList.size)
        page.js("consoleDebug", "addLog", """{"type":"error","content":"boom","time":"2"}""")
        page.js("consoleDebug", "getLogs", replies)
        assertEquals("""[{"type":"error","content":"boom","time":"2"}]""", replies.last)
    }
}
