/*
 * Each setter stores one option and returns this, so the setters chain before compressToFile.
 * compressToFile creates the destination folder if it is missing, gets the picture from
 * decodeSampledBitmap, and writes it under the given name with the current format and quality.
 * Decoding takes two passes. A bounds-only read picks a power-of-two sample size, then the
 * subsampled decode is scaled exactly and rotated through one Matrix. By default the output goes
 * to an "images" folder under the app's cache directory.
 */
package com.cyvilor.weex.utils.imageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down to fit maxWidth x maxHeight (keeping its aspect ratio and EXIF rotation)
 * and writes it in compressFormat at quality into destinationDirectoryPath.
 */
public class Compressor {
    /**
     * The bounds are in pixels. The scale step is capped at 1, so a picture already inside them
     * keeps its size.
     */
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private String destinationDirectoryPath;

    public Compressor(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    public File compressToFile(File imageFile, String compressedFileName) throws IOException {
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // FileOutputStream truncates an existing file of the same name, so a repeated name
        // overwrites the earlier output.
        File file = new File(dir, compressedFileName);
        // The picture is decoded before the stream opens, so one that can't be decoded throws
        // before any file is created or truncated.
        Bitmap bitmap = decodeSampledBitmap(imageFile);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(compressFormat, quality, fos);
            fos.flush();
        } finally {
            // This runs in finally, so the file handle is released even when compress or flush
            // throws.
            fos.close();
        }
        return file;
    }

    private Bitmap decodeSampledBitmap(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // Halves the size while the picture stays larger than the bounds.
        int inSampleSize = 1;
        // Both sides must still reach the bounds after halving. For a 4000x3000 picture with
        // bounds 612x816, halving once gives 2000x1500, and both sides reach their bounds. Halving
        // again would make the height 750, which is below 816, so inSampleSize stays 2.
        while (options.outHeight / (inSampleSize * 2) >= maxHeight && options.outWidth / (inSampleSize * 2) >= maxWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // decodeFile returns null rather than throwing for an unreadable or non-image file, and
        // this turns that case into an IOException for the caller.
        if (bitmap == null) {
            throw new IOException("can not decode " + imageFile);
        }

        Matrix matrix = new Matrix();
        // Continuing the example, the 2000x1500 decode gives min(1, 612/2000, 816/1500) = 0.306,
        // which yields about 612x459.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // Because of post order, the scale applies first and the rotation then turns the already
        // scaled picture.
        matrix.postScale(scale, scale);
        int orientation = new ExifInterface(imageFile.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations change the matrix. Any other orientation value is drawn
        // as stored.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // Passing filter=true smooths the pixels while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
