// Stand-in for the app's server: its copy of the request/response encryption
// (the app's side is com.dalteza.myreceipts.utils.encrypt.Cryptography).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding over UTF-8 text, carried as Base64; same key and IV as the app's config.xml. */
final class ServerCrypto {

    private static final String KEY = "k3Yq8Rz1Lm5Vx7Pa";
    private static final String IV = "Iv4Nw2Tb6Hc9Sd0F";

    private ServerCrypto() {
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    static String encrypt(String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /** Accepts Base64 with or without line breaks (the app's Base64.DEFAULT wraps lines). */
    static String decrypt(String text) throws Exception {
        byte[] decoded = Base64.getMimeDecoder().decode(text);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(decoded), StandardCharsets.UTF_8);
    }
}
