package com.cyvilor.cmrepast

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.view.WeexActivity
import com.taobao.weex.WXSDKEngine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import pushserver.PushServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start: Robolectric, as Android, creates BaseApplication from the manifest and launches the
 * launcher screen WeexActivity. The push socket is pointed at the loopback push server first.
 * Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    companion object {
        fun launch(intent: Intent? = null): ActivityController<WeexActivity> {
            WXApplication.getInstance().appConfigBean.websocket_url = PushServer.shared().url
            // The device plays every sound (the order ding) in a quarter of a second.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
            val controller = Robolectric.buildActivity(WeexActivity::class.java, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            return controller
        }
    }

    @Test
    fun start() {
        val activity = launch().get()
        println("Application: " + WXApplication.getInstance().javaClass.name)
        println("Modules: " + WXSDKEngine.getModuleClasses().keys.sorted())
        println("Components: " + WXSDKEngine.getComponentClasses().keys.sorted())
        val instance = activity.mWXSDKInstance!!
        println("Rendered " + instance.bundleUrl + ":\n" + instance.template)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
