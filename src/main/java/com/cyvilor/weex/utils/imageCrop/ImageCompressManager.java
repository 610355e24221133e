/*
 * Turns an image file into a Base64 JPEG string through one lazily built Compressor that both
 * compressEncryptImage overloads share. Each overload scales the picture to at most 500×500 at
 * quality 85 into an "image" folder on external storage. encodePicture then decodes that file,
 * re-encodes it at quality 80 in memory and Base64-encodes the bytes. The first overload returns
 * the string, and the second hands it and the compressed file to a listener. An exception is
 * printed and ends the call, giving null or no callback.
 */
package com.cyvilor.weex.utils.imageCrop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvilor.weex.WXApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;

public class ImageCompressManager {

    private static ImageCompressManager sInstance;

    private Compressor mCompressor;

    private ImageCompressManager() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while sInstance is still null.
     */
    public static ImageCompressManager getInstance() {
        if (sInstance == null) {
            synchronized (ImageCompressManager.class) {
                if (sInstance == null) {
                    sInstance = new ImageCompressManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Compresses the picture and returns it as a Base64 string.
     * @param picPath 图片路径
     * @return Base64 string, or null on failure
     */
    public String compressEncryptImage(String picPath) {
        // Either overload builds the Compressor on first use, and later calls reuse it with the
        // same settings.
        if (mCompressor == null) {
            mCompressor = new Compressor(WXApplication.getInstance())
                    .setMaxWidth(500)
                    .setMaxHeight(500)
                    .setQuality(85)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStorageDirectory().toString() + "/" + "image");
        }
        try {
            long start = System.currentTimeMillis();

            // A fixed file name means each call writes the same output file, replacing the
            // previous result.
            File file = mCompressor.compressToFile(new File(picPath), "image.jpg");
            String base64Str = encodePicture(file.getAbsolutePath());
            Log.e("image", "图片大小》》》》》》》》文件"+file.length()/1024 +"kb" + ">>>>>>>>>>>>>>>字符串》》》》》》"+base64Str.length()/1024 + "kb");

            Log.e("image", "Compress cost time: " + (System.currentTimeMillis() - start)
                    + " ms, File length: " + getReadableFileSize(file.length())
                    + ", File path: " + file.getAbsolutePath()
                    + ", Picture path: " + picPath);
            return base64Str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compresses the picture and passes the Base64 string and the compressed file to the listener.
     * @param picPath 原始图片路径
     * @param listener receives the result
     */
    public void compressEncryptImage(String picPath, ImageCompressListener listener  ) {
        if (mCompressor == null) {
            mCompressor = new Compressor(WXApplication.getInstance())
                    .setMaxWidth(500)
                    .setMaxHeight(500)
                    .setQuality(85)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStorageDirectory().toString() + "/" + "image");
        }
        try {
            long start = System.currentTimeMillis();
            // Prefixing the current time in milliseconds gives each call its own output file, so
            // earlier results are kept unless two calls fall in the same millisecond.
            File file = mCompressor.compressToFile(new File(picPath),System.currentTimeMillis()+"image.jpg");
            String base64Str = encodePicture(file.getAbsolutePath());
            Log.e("image", "图片大小》》》》》》》》文件"+file.length()/1024 +"kb" + ">>>>>>>>>>>>>>>字符串》》》》》》"+base64Str.length()/1024 + "kb");
            Log.e("image", "Compress cost time: " + (System.currentTimeMillis() - start)
                    + " ms, File length: " + getReadableFileSize(file.length())
                    + ", File path: " + file.getAbsolutePath()
                    + ", Picture path: " + picPath);
            // With a null listener the compression still runs but the result is discarded; after
            // an exception the listener is never called.
            if (listener!=null){
                listener.onCompressEncryptSuccess(base64Str, file);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty path. Base64.DEFAULT breaks its output into lines, so the
     * returned string contains newlines.
     */
    public static String encodePicture(String picUrl) {
        if (TextUtils.isEmpty(picUrl)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picUrl);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        byte[] ba = bao.toByteArray();
        Log.e("image", ">>>>>>>>>>>>>>>>>>>bitmap>>>>" + ba.length/1024 + "kb");
        byte[] encodeString = Base64.encode(ba, Base64.DEFAULT);
        return new String(encodeString);
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536, the log is about 1.06, giving group
     * 1, and 1536/1024 = 1.5 yields "1.5 KB"; 500 gives group 0 and "500 B". Zero or negative
     * sizes return "0" with no unit.
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
