package com.cyvilor.weex.utils.imageCrop;

import java.io.File;

/**
 * Result of ImageCompressManager.compressEncryptImage(picPath, listener): the compressed picture
 * as Base64 and the compressed file.
 */
public interface ImageCompressListener {
    void onCompressEncryptSuccess(String base64Str, File file);
}
