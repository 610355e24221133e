package com.cyvilor.weex.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.cyvilor.weex.utils.GlideEngine
import com.cyvilor.weex.utils.imageCrop.ImageCompressListener
import com.cyvilor.weex.utils.imageCrop.ImageCompressManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.taobao.weex.bridge.JSCallback
import com.yalantis.ucrop.view.OverlayView
import java.io.File

/**
 * Picks images for JS: extra "way" 1 opens the album (up to "num" images), 2 the camera; "edit"
 * turns cropping on, with "movableCropBoxCustomRatio" (e.g. "1:1") as the crop box's ratio. The
 * picked images are compressed and handed to [callback] as a JSON array of Base64 strings.
 */
class WXChoseImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "num" comes as a String or an Int, depending on the JS method.
        val num = intent.extras?.get("num")?.toString()?.toIntOrNull() ?: 1
        val edit = intent.getStringExtra("edit")
        val isEdit = "1" == edit || "true".equals(edit, true)
        // Two numbers in the ratio text set the crop box's ratio; otherwise the box is free.
        val ratio = Regex("\\d+").findAll(intent.getStringExtra("movableCropBoxCustomRatio") ?: "")
            .map { it.value.toInt() }.toList()

        val selector = PictureSelector.create(this)
        val model = if (intent.getIntExtra("way", 1) == 2) {
            selector.openCamera(PictureMimeType.ofImage())
        } else {
            selector.openGallery(PictureMimeType.ofImage()).maxSelectNum(num)
        }
        model.imageEngine(GlideEngine).isEnableCrop(isEdit)
        if (ratio.size >= 2 && ratio[0] > 0 && ratio[1] > 0) {
            model.withAspectRatio(ratio[0], ratio[1])
        } else {
            model.freeStyleCropMode(OverlayView.FREESTYLE_CROP_MODE_ENABLE)
        }
        model.forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val images = ArrayList<String>()
            for (media in PictureSelector.obtainMultipleResult(data)) {
                // The cropped file first, then the file on disk (Android Q+ gives path as a content uri).
                val path = media.cutPath ?: media.realPath ?: media.path
                ImageCompressManager.getInstance().compressEncryptImage(path, object : ImageCompressListener {
                    override fun onCompressEncryptSuccess(base64Str: String?, file: File?) {
                        if (base64Str != null) {
                            images.add(base64Str)
                        }
                    }
                })
            }
            callback?.invoke(JSON.toJSONString(images))
            callback = null
        }
        finish()
    }

    companion object {
        var callback: JSCallback? = null
    }
}
