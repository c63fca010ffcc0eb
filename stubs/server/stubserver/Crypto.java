package stubserver;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The request/response cipher the app uses: AES/CBC/PKCS5Padding, fixed key and IV, hex text. */
final class Crypto {
    private static final byte[] KEY = "qp7Hc2Wm9xLr4TzB".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Vn3kP8sQe1Yd6GaJ".getBytes(StandardCharsets.UTF_8);

    private Crypto() {
    }

    static String encrypt(String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String decrypt(String hex) throws Exception {
        hex = hex.trim();
        if (hex.isEmpty()) {
            return "";
        }
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
