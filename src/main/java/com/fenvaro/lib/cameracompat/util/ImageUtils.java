/*
 * Turns camera output into image bytes. A decoded JPEG is mirrored and encoded again. YUV_420_888
 * planes are copied into one NV21 array, optionally mirrored, and compressed to JPEG through
 * YuvImage. Both mirroring paths use the mode numbers of the class comment, and any other value
 * leaves the picture as it is.
 */
package com.fenvaro.lib.cameracompat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Mirrors captured images and copies camera frames out of their buffers. Mirror mode 1 flips
 * left and right, 2 top and bottom, 0 keeps the image.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The mirrored image as a new JPEG without EXIF, or null when jpeg cannot be decoded.
     */
    public static byte[] mirrorJpeg(byte[] jpeg, int mode) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Mode 1 gives a scale of (-1, 1) and mode 2 a scale of (1, -1). Any other mode gives the
        // identity, so the image is only encoded again.
        matrix.postScale(mode == 1 ? -1 : 1, mode == 2 ? -1 : 1);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mirrored.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Encodes a YUV_420_888 frame, given as its planes, as a mirrored JPEG.
     */
    public static byte[] mirrorYUV420_888ToJpeg(byte[] y, int rowStrideY, byte[] u, int rowStrideU, byte[] v,
                                                int rowStrideV, int pixelStrideU, int width, int height, int mirror) {
        // NV21 holds a full Y plane and a half-size VU plane. For example, 640 x 480 gives 307200
        // + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            int outRow = mirror == 2 ? height - 1 - row : row;
            for (int col = 0; col < width; col++) {
                int outCol = mirror == 1 ? width - 1 - col : col;
                // Source rows lie rowStrideY apart, which skips any padding at row ends. The
                // output is packed at width bytes per row.
                nv21[outRow * width + outCol] = y[row * rowStrideY + col];
            }
        }
        for (int row = 0; row < height / 2; row++) {
            int outRow = mirror == 2 ? height / 2 - 1 - row : row;
            for (int col = 0; col < width / 2; col++) {
                int outCol = mirror == 1 ? width / 2 - 1 - col : col;
                // Each chroma row covers two pixel rows and takes width bytes as width / 2 VU
                // pairs. With width 4 and height 2, pair column 1 starts at 8 + 0 + 2 = 10.
                int out = width * height + outRow * width + outCol * 2;
                // V goes before U, as NV21 requires. Mirroring moves whole pairs, so this order
                // holds.
                nv21[out] = v[row * rowStrideV + col * pixelStrideU];
                nv21[out + 1] = u[row * rowStrideU + col * pixelStrideU];
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, out);
        return out.toByteArray();
    }

    /**
     * The frame's pixels: for YUV_420_888, the Y plane then interleaved V and U (NV21); for other
     * formats, the first plane.
     */
    public static byte[] imageToBytes(Image image, int format) {
        Image.Plane[] planes = image.getPlanes();
        // Single-plane formats such as JPEG keep the whole frame in the first plane, so its
        // remaining bytes are copied as they are.
        if (format != ImageFormat.YUV_420_888) {
            ByteBuffer buffer = planes[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Absolute get(index) leaves the buffer positions unchanged. The row and pixel
                // strides let padded or interleaved planes be read.
                nv21[row * width + col] = planes[0].getBuffer().get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // One offset, taken from plane 1's strides, indexes both chroma planes.
                int in = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
                int out = width * height + row * width + col * 2;
                nv21[out] = planes[2].getBuffer().get(in);
                nv21[out + 1] = planes[1].getBuffer().get(in);
            }
        }
        return nv21;
    }
}
