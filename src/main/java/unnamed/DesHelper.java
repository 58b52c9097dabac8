/*
 * Encrypts and decrypts byte arrays with DES under a key made from a password's UTF-8 bytes; run
 * is shared with DhKeyHelper, which passes an agreed Diffie-Hellman secret as the key instead.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of the encrypted scan: the key is the first 8 bytes of the password.
 */
public class DesHelper {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, String password) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, password.getBytes("UTF-8"));
    }

    public static byte[] decrypt(byte[] data, String password) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, password.getBytes("UTF-8"));
    }

    static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        // DESKeySpec reads only the first 8 bytes of key and throws InvalidKeyException when there
        // are fewer, so a password under 8 UTF-8 bytes fails here.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey);
        return cipher.doFinal(data);
    }
}
