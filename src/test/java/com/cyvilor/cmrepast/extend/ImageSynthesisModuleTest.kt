/*
 * Drives the "ImageSynthesis" JS module through the app's bridge and checks its replies, the
 * images it answers in Base64 and the JPEGs it writes. Each call goes through the local synthesize
 * helper, which returns a fresh Replies holding that call's answers. The single test depends on
 * its order, because each stage keeps the state the one before it set. First storage is refused,
 * then granted, then external storage is mounted, then a refusing media-store provider is
 * registered. Backgrounds and QR images are made by base64, and drawn pixels are compared with a
 * tolerance by assertNear.
 */
package com.cyvilor.cmrepast.extend

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.util.Base64
import com.cyvilor.cmrepast.AppStart
import com.cyvilor.cmrepast.R
import com.cyvilor.cmrepast.Replies
import com.cyvilor.cmrepast.js
import com.cyvilor.cmrepast.answerPermissions
import com.cyvilor.cmrepast.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs

/** "ImageSynthesis": a poster composed from a background, a QR code and texts, answered in Base64 or saved to DCIM. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSynthesisModuleTest {
    /**
     * Fills a w×h ARGB bitmap with one colour and PNG-encodes it at quality 100. NO_WRAP keeps
     * line breaks out of the Base64 text, which is spliced into a JSON string value.
     */
    private fun base64(w: Int, h: Int, color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) }

    /**
     * Checks only red, green and blue, each within 12 of the expected value, and ignores alpha, so
     * small colour shifts from drawing or re-encoding still pass.
     */
    private fun assertNear(expected: Int, actual: Int) =
        listOf(Color::red, Color::green, Color::blue).forEach { assertEquals(it(expected).toFloat(), it(actual).toFloat(), 12f) }

    @Test
    fun posters() {
        val a = AppStart.launch().get()
        // answerPermissions reads the next started activity, so the launch's own request must be
        // consumed here; otherwise the later storage answer would go to the wrong request.
        a.answerPermissions(false) // the launch screen's own request
        // js idles the main looper after the call, so replies sent straight away are already in
        // values; later calls use await for replies that come later.
        fun synthesize(json: String) = Replies().also { a.js("ImageSynthesis", "imageSynthesisWithParam", json, it) }
        assertEquals(listOf("保存失败"), synthesize("").values)
        // Geometry for the pixel checks: a 400×300 red background with a 100×100 blue QR at
        // (250,150), covering x 250–350 and y 150–250.
        val poster = """{"width":400,"height":300,"base64Image":"${base64(400, 300, Color.RED)}","qrImage":"${base64(100, 100, Color.BLUE)}",
            "qr_width":100,"qr_height":100,"qr_origin_x":250,"qr_origin_y":150,"titleText":"VIP","title_origin_x":10,"title_origin_y":10,
            "titleInfoText":"8","title_info_origin_x":10,"title_info_origin_y":60,"contenText":"A","content_origin_x":10,"content_origin_y":120}"""
        // Storage refused: the failure text
        val refused = synthesize(poster)
        // The storage request exists only after the poster call asks for it; denying it produces
        // the failure text checked next.
        a.answerPermissions(false)
        assertEquals(listOf("保存失败"), refused.values)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The reply is the poster's Base64 text; await waits up to 10 s for the first reply.
        val bytes = Base64.decode(synthesize(poster).await().last as String, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let {
            assertEquals(400 to 300, it.width to it.height)
            // (200,100) lies left of and above the QR square, so it shows the red background.
            assertNear(Color.RED, it.getPixel(200, 100))
            // (300,200) lies inside the QR square (250–350, 150–250), so it shows blue.
            assertNear(Color.BLUE, it.getPixel(300, 200))
        }

        // isSave: no storage mounted, then a new JPEG in DCIM/Camera
        val save = poster.dropLast(1) + ""","isSave":true}"""
        // Mounted storage has not been set yet, so saving answers the SD-card failure text.
        assertEquals(listOf("保存失败, 请检查是否有SD卡"), synthesize(save).await().values)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera") // a device without one: it is made
        assertEquals(listOf("保存成功"), synthesize(save).await().values)
        // single() requires that exactly one file was written by the one successful save.
        val saved = camera.listFiles()!!.single()
        assertEquals(true, saved.name.matches(Regex("tmp\\d+\\.jpg")))
        BitmapFactory.decodeByteArray(saved.readBytes(), 0, saved.length().toInt()).let { assertEquals(400 to 300, it.width to it.height) }
        // A media store that refuses the insert: the file is saved all the same
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            // Returning null from insert is the refusal; the other overrides only return empty
            // values.
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
        })
        assertEquals(listOf("保存成功"), synthesize(save).await().values)
        // Two files: the earlier save plus this one, written although the insert failed.
        assertEquals(2, camera.listFiles()!!.size)

        // A background named without ".png" is drawn; a poster that can't be drawn answers the failure text
        val named = """{"width":40,"height":30,"backImageName":"chaomengcanyin_take_it_easy","qrImage":"${base64(1, 1, Color.BLUE)}"}"""
        // The background comes from the drawable named in backImageName, with no ".png" suffix.
        val drawn = Base64.decode(synthesize(named).await().last as String, Base64.DEFAULT)
        val background = BitmapFactory.decodeResource(a.resources, R.drawable.chaomengcanyin_take_it_easy).let { it.getPixel(it.width / 2, it.height / 2) }
        // (20,15) is the centre of the 40×30 poster, so it is compared with the drawable's own
        // centre pixel.
        BitmapFactory.decodeByteArray(drawn, 0, drawn.size).let { assertNear(background, it.getPixel(20, 15)) }
        // A 0×0 poster cannot be drawn, so the reply is the failure text.
        assertEquals(listOf("保存失败"), synthesize("""{"width":0,"height":0}""").await().values)
    }
}
