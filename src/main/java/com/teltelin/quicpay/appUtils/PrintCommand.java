package com.teltelin.quicpay.appUtils;

/**
 * ESC/POS commands for the receipt printer. Each method returns the command bytes, which the
 * caller hands to PrintService.write.
 */
public class PrintCommand {

    /**
     * ESC a n: 0 left, 1 centre, 2 right.
     */
    public static byte[] set_Align(int align) {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /**
     * ESC ! n (bold, double height, double width, underline) followed by GS B n (white on black).
     * Each argument is 0 or 1.
     */
    public static byte[] set_FontStyle(int bold, int doubleHeight, int doubleWidth, int underline, int reverse) {
        int mode = (bold << 3) | (doubleHeight << 4) | (doubleWidth << 5) | (underline << 7);
        return new byte[]{0x1B, 0x21, (byte) mode, 0x1D, 0x42, (byte) reverse};
    }

    /**
     * ESC d n: prints the buffer and feeds n lines.
     */
    public static byte[] set_PrintAndFeedLine(int lines) {
        return new byte[]{0x1B, 0x64, (byte) lines};
    }

    /**
     * ESC B n t: beeps n times, each t x 50 ms.
     */
    public static byte[] set_Buzzer(int times, int duration) {
        return new byte[]{0x1B, 0x42, (byte) times, (byte) duration};
    }
}
