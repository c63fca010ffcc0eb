package com.teltelin.quicpay.appUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    /**
     * The bitmap as an ESC/POS raster image (GS v 0): one bit per pixel, set for dark pixels, rows
     * padded to whole bytes.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        data[4] = (byte) (rowBytes % 256);
        data[5] = (byte) (rowBytes / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                int grey = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                if (Color.alpha(pixel) > 127 && grey < 128) {
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
