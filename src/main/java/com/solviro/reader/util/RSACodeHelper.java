package com.solviro.reader.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts form values (mobile, email, passwords) and the web "key" for the site server:
 * RSA/ECB/PKCS1Padding with the server's public key, output as Base64 without line breaks.
 */
public class RSACodeHelper {

    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCMlmBZ92xJXfHOk9zh6MHzxV/XBSYd4meoGuSvf5OYNnBZEDQnYifjllHZPMdi2kEMjqumVXal64tqUxmHT0aRochUIefpTaAFRD1euOT6Ow+uHVh0IG5cO7yJxVYxi2SHTc4HhKXz6z/cAexAMRiKQwuyzg2t0mDZ7lGr2oqu3wIDAQAB";

    private PublicKey publicKey;

    public void initKey() {
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        } catch (Exception e) {
            publicKey = null;
        }
    }

    /** Returns the Base64 cipher text, or null when the key is not initialised or the text is null. */
    public String encrypt(String text) {
        if (publicKey == null || text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
