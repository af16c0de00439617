/*
 * Encrypts bytes with AES under a transformation the caller chooses. It returns the ciphertext as
 * Base64 text bytes with no line breaks. Any failure is logged and gives an empty array instead of
 * an exception.
 */
package com.fentalin.taichi.gfy.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * AES加密后转为Base64
     *
     * @param transformation 如 AES/ECB/PKCS5Padding
     * @param iv             ECB模式传null
     */
    public static byte[] encryptAES2Base64(byte[] data, byte[] key, String transformation, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // A null iv initialises the cipher without parameters, which ECB needs.
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            }
            return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            MyLog.e("encryptAES2Base64 " + e);
            // Callers can only detect a failure by checking for length zero.
            return new byte[0];
        }
    }
}
