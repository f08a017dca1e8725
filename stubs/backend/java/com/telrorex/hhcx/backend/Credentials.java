// Stand-in for the app's backend (the real REST server is not served here): how passenger identities
// leave the server. The app decrypts them with AESCipher, keyed by the caller's login token.
package com.telrorex.hhcx.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

/**
 * A stored credential record is {user_credentials_id, user_id, is_self, iv, info:{PassengerInfo}};
 * it is answered as a CertificateInfo {user_credentials_id, user_id, is_self, iv, data}, data being
 * the info JSON under AES/CBC/PKCS5 with the token's and the iv's UTF-8 bytes (zero-padded or cut
 * to 16) as key and iv, in Base64.
 */
final class Credentials {
    private static final Gson GSON = new Gson();

    private Credentials() {
    }

    static JsonObject seal(JsonObject record, String token) {
        JsonObject o = Backend.pick(record, "user_credentials_id", "user_id", "is_self", "iv");
        o.addProperty("data", encrypt(GSON.toJson(record.get("info")), token, DataStore.str(record, "iv")));
        return o;
    }

    static String encrypt(String plain, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(to16Bytes(key), "AES"), new IvParameterSpec(to16Bytes(iv)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] to16Bytes(String text) {
        return Arrays.copyOf((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), 16);
    }
}
