/*
 * Kotlin helpers for two UI chores: reading the app's label and picking one image or video.
 * selectPicture first asks XXPermissions for both storage permissions. Only when all are granted
 * does it open PictureSelector, whose image loading goes through GlideEngine. GlideEngine routes
 * each of its four entry points to the same plain Glide load into the given ImageView.
 */
package com.cyvilor.weex.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The app's label, as the launcher shows it.
 */
fun Context.appName(): String = packageManager.getApplicationLabel(applicationInfo).toString()

/**
 * Opens the picker for one image (or video) under request 258; the pick comes back through
 * onActivityResult. onCancel runs instead when the storage permissions are refused.
 */
fun Activity.selectPicture(isVideo: Boolean, onCancel: () -> Unit) {
    XXPermissions.with(this).permission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ).request(object : OnPermission {
        override fun hasPermission(granted: List<String>, isAll: Boolean) {
            // With only some permissions granted, this method opens nothing and does not call
            // onCancel.
            if (isAll) {
                PictureSelector.create(this@selectPicture)
                    .openGallery(if (isVideo) PictureMimeType.ofVideo() else PictureMimeType.ofImage())
                    .imageEngine(GlideEngine)
                    .selectionMode(PictureConfig.SINGLE)
                    .forResult(258)
            }
        }

        override fun noPermission(denied: List<String>, quick: Boolean) {
            onCancel()
        }
    })
}

/**
 * The picker's image loading, through Glide.
 */
object GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The long-image view and the completion callback are ignored, so long images load like any
     * other into imageView.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
