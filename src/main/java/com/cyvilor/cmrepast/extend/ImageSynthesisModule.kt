/*
 * Builds a poster image for Weex JS from a background, an optional mask, a QR bitmap and up to
 * three white text lines. It either saves the poster as a JPEG to DCIM/Camera and adds it to the
 * gallery, or returns it as base64. imageSynthesisWithParam runs on the UI thread: it parses the
 * JSON and asks for storage permission, then rxTaskImageSynthesis runs performSaveShareImage on an
 * io thread and hands the result string to the JS callback on the main thread.
 * mImgSynthesisDisposable holds at most one running composition; a new request or the activity's
 * destruction cancels it.
 */
package com.cyvilor.cmrepast.extend

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cyvilor.cmrepast.R
import com.cyvilor.cmrepast.model.ImageSynthesisBean
import com.cyvilor.cmrepast.util.LogUtil
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.WXUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * @describe 图片合成
 */
class ImageSynthesisModule : WXModule() {

    /**
     * These texts are the values passed to the JS callback, and the failure text is reused for
     * every error path.
     */
    private val SAVE_IMAGE_SUCCESS = "保存成功"
    private val SAVE_IMAGE_FAILED = "保存失败"

    private var mImgSynthesisDisposable: Disposable? = null

    /**
     * Disposing here stops a composition from answering after its activity is gone.
     */
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelRxTaskImageSynthesis()
    }

    /**
     * 这个方法是实现图片合成的功能
     */
    @JSMethod(uiThread = true)
    fun imageSynthesisWithParam(json: String?, callback: JSCallback) {
        // A null or empty json answers failure without parsing.
        if (TextUtils.isEmpty(json)) {
            callback.invoke(SAVE_IMAGE_FAILED)
            return
        }
        val imageSynthesisBean = Gson().fromJson(json, ImageSynthesisBean::class.java)
        LogUtil.e("cjr", "imageSynthesisWithParam方法中, json = $imageSynthesisBean")

        // The permission request needs an activity, so with no top activity the call answers
        // failure at once.
        if (WXApplication.getInstance().topActivity == null) {
            callback.invoke(SAVE_IMAGE_FAILED)
            return
        }
        XXPermissions.with(WXApplication.getInstance().topActivity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermission {
                    // The composition starts whenever this callback fires, without checking isAll.
                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        rxTaskImageSynthesis(imageSynthesisBean, callback)
                    }

                    // Any denial, including a permanent one (quick), answers failure.
                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        callback.invoke(SAVE_IMAGE_FAILED)
                    }
                })
    }

    /**
     * 这个方法是给控件创建一个Bitmap（主要使用Canvas）
     */
    private fun viewToBitmap(view: View): Bitmap {
        // 确定测量大小
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Measuring with UNSPECIFIED lets the FrameLayout take the largest child extent, margins
        // included. For example, a 600x900 background plus a 150x150 QR at margins 400,700 gives
        // width max(600, 550) = 600 and height max(900, 850) = 900. A zero width or height makes
        // Bitmap.createBitmap throw, which inside the Rx task ends in the failure text.
        val width = view.measuredWidth
        val height = view.measuredHeight
        // 布局--1、view 2、边界（w，h）
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // 创建图片
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The canvas wraps the bitmap, so view.draw writes the whole view tree's pixels into it.
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        canvas.save()
        return bitmap
    }

    /**
     * 这个方法是取消RxJava线程
     */
    private fun cancelRxTaskImageSynthesis() {
        // Disposes only when a task exists and has not already been disposed.
        if (mImgSynthesisDisposable != null && mImgSynthesisDisposable?.isDisposed == false) {
            mImgSynthesisDisposable?.dispose()
        }
    }

    /**
     * 这个方法是RxJava的封装方法
     */
    private fun rxTaskImageSynthesis(imageSynthesisBean: ImageSynthesisBean, callback: JSCallback) {
        // Cancelling first means a newer request replaces an older one, and the older callback is
        // then never invoked.
        cancelRxTaskImageSynthesis()
        // fromCallable builds and draws the views on the io thread; they are never attached to a
        // window.
        mImgSynthesisDisposable = Observable.fromCallable<String> { performSaveShareImage(imageSynthesisBean) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s ->
                    LogUtil.e("cjr", String.format("保存结果 --> %s", s))
                    // s is the success text, the failure text, the missing-SD-card text or a
                    // base64 image, depending on the path taken in performSaveShareImage.
                    callback.invoke(s)
                }, { e ->
                    // A composition or save that throws answers the failure text.
                    e.printStackTrace()
                    callback.invoke(SAVE_IMAGE_FAILED)
                })
    }

    /**
     * 这个方法是图片合成的主要方法
     */
    private fun performSaveShareImage(imageSynthesisBean: ImageSynthesisBean): String {
        var ret: String
        // All views use the application context; they get their sizes only from viewToBitmap.
        val parent = FrameLayout(WXApplication.getInstance())
        parent.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val image = ImageView(WXApplication.getInstance())
        // width and height are used for both the background and the mask, so the two cover the
        // same area; CENTER_CROP fills that area.
        image.setLayoutParams(ViewGroup.LayoutParams(imageSynthesisBean.width, imageSynthesisBean.height))
        image.setScaleType(ImageView.ScaleType.CENTER_CROP)

        // backImageName takes precedence over base64Image. When neither is set, the ImageView
        // stays empty but still keeps its size.
        if (!TextUtils.isEmpty(imageSynthesisBean.backImageName)) {
            //setImageResource 这里使用本地图片资源
            if (imageSynthesisBean.backImageName == "chaomengcanyin_qr_vip_order.png") {
                image.setImageResource(R.drawable.chaomengcanyin_qr_vip_order)
        } else if (imageSynthesisBean.backImageName == "chaomengcanyin_take_it_easy.png") {
                image.setImageResource(R.drawable.chaomengcanyin_take_it_easy)
        } else if (imageSynthesisBean.backImageName == "chaomengcanyin_take_it_easy1.png") {
                image.setImageResource(R.drawable.chaomengcanyin_take_it_easy1)
        } else if (imageSynthesisBean.backImageName == "chaomengcanyin_take_it_easy2.png") {
                image.setImageResource(R.drawable.chaomengcanyin_take_it_easy2)
        } else if (imageSynthesisBean.backImageName == "chaomengcanyin_ic_img_two.png") {
                image.setImageResource(R.drawable.chaomengcanyin_ic_img_two)
        } else if (imageSynthesisBean.backImageName == "chaomengcanyin_ic_member_poster_x.png") {
                image.setImageResource(R.drawable.chaomengcanyin_ic_member_poster_x)
        } else {
            val imageName = imageSynthesisBean.backImageName
            // With ".png" present, the text before the first "." is used as the name, so
            // "poster.png" becomes "poster" and "a.b.png" becomes "a".
            if (imageName.contains(".png")) {
                var filename = imageName.subSequence(0, imageName.indexOf(".")).toString()
                image.setImageResource(getResourceId(filename))
        } else {
                image.setImageResource(getResourceId(imageSynthesisBean.backImageName))
        }
        }
        } else if (!TextUtils.isEmpty(imageSynthesisBean.base64Image)) {
            //base64ToBitmap 这里是接收传来的base64格式的bitmap
            image.setImageBitmap(WXUtils.base64ToBitmap(imageSynthesisBean.base64Image))
        }

        parent.addView(image)

        // The mask is drawn over the background because children draw in the order they are added;
        // it accepts only drawable names.
        if (!TextUtils.isEmpty(imageSynthesisBean.maskImage)) {
            val mask = ImageView(WXApplication.getInstance())
            mask.setLayoutParams(ViewGroup.LayoutParams(imageSynthesisBean.width, imageSynthesisBean.height))
            mask.setScaleType(ImageView.ScaleType.CENTER_CROP)
            val imageName = imageSynthesisBean.maskImage
            if (imageName.contains(".png")) {
                var filename = imageName.subSequence(0, imageName.indexOf(".")).toString()
                mask.setImageResource(getResourceId(filename))
        } else {
                mask.setImageResource(getResourceId(imageSynthesisBean.maskImage))
        }
            parent.addView(mask)
        }

        // The QR is always added and placed by pixel margins from the top-left corner. Setting its
        // bitmap after addView is fine, because nothing is laid out until viewToBitmap.
        val qr = ImageView(WXApplication.getInstance())
        val layoutParamsQR = FrameLayout.LayoutParams(imageSynthesisBean.qr_width, imageSynthesisBean.qr_height)
        layoutParamsQR.leftMargin = imageSynthesisBean.qr_origin_x
        layoutParamsQR.topMargin = imageSynthesisBean.qr_origin_y
        qr.layoutParams = layoutParamsQR
        parent.addView(qr)
        qr.setImageBitmap(WXUtils.base64ToBitmap(imageSynthesisBean.qrImage))

        val dm = DisplayMetrics()
        // The screen density is read from the top activity, so that activity must still exist
        // while the io task runs.
        WXApplication.getInstance().topActivity.windowManager.defaultDisplay.getMetrics(dm)
        //TextView的字体单位是sp，但是我们传过来的是px，所以要转一下
        Log.e("fq", dm.density.toString())

        if (!TextUtils.isEmpty(imageSynthesisBean.titleText)) {
            val title = TextView(WXApplication.getInstance())
            // The WXUtils.dip2px value is divided by the density and applied as sp. If dip2px
            // returns 54 at density 3, textSize is 18.
            title.textSize = WXUtils.dip2px(18f) / dm.density
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            title.setTextColor(ContextCompat.getColor(title.context, R.color.white))
            title.text = imageSynthesisBean.titleText

            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = imageSynthesisBean.title_origin_x
            layoutParams.topMargin = imageSynthesisBean.title_origin_y
            title.layoutParams = layoutParams
            parent.addView(title)
        }

        // The title info uses the same layout as the title but with a 24 base size; both texts are
        // added after the QR, so they draw over it.
        if (!TextUtils.isEmpty(imageSynthesisBean.titleInfoText)) {
            val titleInfo = TextView(WXApplication.getInstance())
            titleInfo.textSize = WXUtils.dip2px(24f) / dm.density
            titleInfo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            titleInfo.setTextColor(ContextCompat.getColor(titleInfo.context, R.color.white))
            titleInfo.text = imageSynthesisBean.titleInfoText
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = imageSynthesisBean.title_info_origin_x
            layoutParams.topMargin = imageSynthesisBean.title_info_origin_y
            titleInfo.layoutParams = layoutParams
            parent.addView(titleInfo)
        }

        // The content text uses a 16 base size and, unlike the titles, is not bold.
        if (!TextUtils.isEmpty(imageSynthesisBean.contenText)) {
            val content = TextView(WXApplication.getInstance())
            content.textSize = WXUtils.dip2px(16f) / dm.density
            content.setTextColor(ContextCompat.getColor(content.context, R.color.white))
            content.text = imageSynthesisBean.contenText
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = imageSynthesisBean.content_origin_x
            layoutParams.topMargin = imageSynthesisBean.content_origin_y
            content.layoutParams = layoutParams
            parent.addView(content)
        }

        // The whole tree is rendered once, after every child is in place.
        val bitmap = viewToBitmap(parent)
        // isSave decides between writing a file and returning the image as base64.
        if (imageSynthesisBean.isSave) { //如果是保存图片
        // The file is written only when external storage is mounted; otherwise the SD-card message
        // is returned.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                var folderName = Environment.getExternalStorageDirectory().toString() + File.separator +
                        Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                // The millisecond timestamp keeps file names distinct across saves.
                var fileName = "tmp" + System.currentTimeMillis() + ".jpg"
                // The folder is created when the device has none.
                val dirFile = File(folderName)
                // The result of mkdirs is ignored, so a folder that already exists is fine.
                dirFile.mkdirs()
                val file = File(dirFile, fileName)
                try {
                    val fos = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.close()
                    //保存图片后发送广播通知更新数据库
                    updateGallery(file)
                    // Success is set only after the file is written and updateGallery has
                    // returned.
                    ret = SAVE_IMAGE_SUCCESS
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    ret = SAVE_IMAGE_FAILED
                } catch (e: IOException) {
                    e.printStackTrace()
                    ret = SAVE_IMAGE_FAILED
                }
        } else {
                ret = "保存失败, 请检查是否有SD卡"
        }
        } else {
            // The base64 text goes back to JS in place of a status message.
            ret = WXUtils.bitmapToBase64(bitmap)
        }
        return ret
    }

    /**
     * 保存图片后发送广播通知更新数据库
     */
    private fun updateGallery(file: File) { //通知系统相册刷新
        // insertImage copies the file into MediaStore. The DATA column of the returned row gives
        // the path that is then sent for a media scan. When the insert fails, the saved file stays
        // and no scan is asked for.
        val contentResolver = mWXSDKInstance.context.contentResolver
        val cursor = contentResolver.query(Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, file.path, file.name, null) ?: return),
                arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        // A null cursor skips the scan; a query that finds a row yields the file path for the
        // broadcast.
        cursor?.let {
            val columnIndex: Int = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            it.moveToFirst() //将光标移动到开头
            // 获取图片的真实路径
            val picPath = it.getString(columnIndex)
            // The cursor is closed before the broadcast, after its only value has been read.
            it.close()
            // The scan broadcast asks the media scanner to index the path taken from the
            // MediaStore row.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(File(picPath))
            intent.data = uri
            mWXSDKInstance.context.sendBroadcast(intent)
        }
    }

    /**
     * 获取图片资源
     */
    fun getResourceId(imageName: String?): Int {
        // getIdentifier returns 0 when no drawable of that name exists in the app package; the
        // name must not include an extension.
        return WXApplication.getInstance()
                .resources.getIdentifier(imageName, "drawable", WXApplication.getInstance().packageName)
    }
}
