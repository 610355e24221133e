/*
 * Launches a page and calls three modules through its js bridge, then checks their effects outside
 * JS. Broadcast text shows up in SpeechSynthesizer's spokenTexts. messagePush keeps the given
 * callbacks in WXApplication's static webSockCallBack and xingePush. BaseModule.getUUID returns a
 * token that is also kept in SharedPreferenceUtil.
 */
package com.cyvilor.weex.extend.module

import com.aliyun.svideo.common.utils.SharedPreferenceUtil
import com.baidu.tts.client.SpeechSynthesizer
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import com.cyvilor.weex.WXApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Broadcast" (SpeakMoudle), "messagePush" (PushModule) and "BaseModule", called from a page. */
@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    @Test
    fun speakPushAndDeviceToken() {
        val a = AppStart.launch().get()
        a.js("Broadcast", "speak", "3 号桌呼叫服务员")
        assertEquals("3 号桌呼叫服务员", SpeechSynthesizer.getInstance().spokenTexts.last())

        val socket = Replies()
        val xinge = Replies()
        a.js("messagePush", "webSocketMessage", socket)
        a.js("messagePush", "xingePushMessage", xinge)
        // assertSame checks identity: the module has to keep the very Replies object it was given,
        // not a copy, so later messages reach this callback.
        assertSame(socket, WXApplication.webSockCallBack)
        assertSame(xinge, WXApplication.xingePush)

        val token = Replies().also { a.js("BaseModule", "getUUID", it) }.last as String
        // The pattern is the lowercase 8-4-4-4-12 hex form of a UUID, for example
        // 123e4567-e89b-12d3-a456-426614174000.
        assertTrue(token.matches(Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")))
        assertEquals(SharedPreferenceUtil.getInstance().getString("KEY_DEVICE_TOKE"), token)
    }
}
