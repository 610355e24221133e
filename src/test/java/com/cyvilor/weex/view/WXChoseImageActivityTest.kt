/*
 * Starts WXChoseImageActivity with way, num, edit and crop-ratio extras, and checks the picker it
 * opens and the PictureSelectionConfig it sets. It then feeds back a picked image and checks that
 * the reply is one compressed base64 JPEG. A picked image is read from its cutPath, scaled to fit
 * 500 × 500 and sent to the static callback, which is then cleared. A cancelled pick finishes the
 * activity and replies nothing.
 */
package com.cyvilor.weex.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.cyvilor.cmrepast.Replies
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.yalantis.ucrop.view.OverlayView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics make Bitmap compress and decode produce real pixels and sizes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WXChoseImageActivityTest {

    private fun choose(extras: Intent.() -> Unit) =
        Robolectric.buildActivity(WXChoseImageActivity::class.java, Intent().apply(extras)).setup().get()

    @Test
    fun albumPickHandsTheCroppedImageAsCompressedBase64() {
        val replies = Replies().also { WXChoseImageActivity.callback = it }
        // way 1 opens the album; num "3" sets maxSelectNum, edit "1" turns on cropping, and "16:9"
        // gives aspect_ratio_x 16 and aspect_ratio_y 9.
        val activity = choose { putExtra("way", 1); putExtra("num", "3"); putExtra("edit", "1"); putExtra("movableCropBoxCustomRatio", "16:9") }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, request.intent.component!!.className)
        assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode)
        val config = PictureSelectionConfig.getInstance()
        assertEquals(listOf(3, 16, 9), listOf(config.maxSelectNum, config.aspect_ratio_x, config.aspect_ratio_y))
        assertTrue(config.enableCrop)
        // A solid red 1000 × 600 PNG stands in for the cropper's output file.
        val cropped = File(activity.cacheDir, "cropped.png")
        Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, cropped.outputStream())
        // path points elsewhere and only cutPath holds the red file, so the red pixel below shows
        // the reply came from cutPath.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(
            LocalMedia().apply { path = "content://media/external/images/media/7"; cutPath = cropped.path })))
        // The reply is a JSON array of base64 strings holding a single entry.
        val bytes = Base64.decode(JSON.parseArray(replies.values.single() as String, String::class.java).single(), Base64.DEFAULT)
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Scaling by 500 / 1000 = 0.5 keeps the aspect ratio, so 1000 × 600 becomes 500 × 300.
        assertEquals(listOf(500, 300), listOf(image.width, image.height)) // at most 500 x 500
        val pixel = image.getPixel(250, 150)
        // The colour is checked with a tolerance because JPEG is lossy.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16)
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8), listOf(bytes[0].toInt() and 0xFF, bytes[1].toInt() and 0xFF)) // JPEG
        assertTrue(activity.isFinishing)
        assertNull(WXChoseImageActivity.callback)
    }

    @Test
    fun cameraPickWithoutEditAndACancelledPickReplyNothing() {
        val replies = Replies().also { WXChoseImageActivity.callback = it }
        // way 2 opens the camera picker; with no edit extra, cropping stays off.
        val activity = choose { putExtra("way", 2) }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectorCameraEmptyActivity::class.java.name, request.intent.component!!.className)
        val config = PictureSelectionConfig.getInstance()
        assertFalse(config.enableCrop)
        // Free-style crop mode is still enabled even with cropping off.
        assertEquals(OverlayView.FREESTYLE_CROP_MODE_ENABLE, config.freeStyleCropMode)
        // A cancelled pick returns no data, so no reply is sent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<Any>(), replies.values)
    }
}
