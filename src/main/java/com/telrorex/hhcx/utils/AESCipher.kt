package com.telrorex.hhcx.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESCipher {

    /**
     * AES-128/CBC/PKCS5Padding decryption of Base64 text. Key derivation: the key string's UTF-8
     * bytes (the login token) zero-padded or truncated to 16 bytes; the iv string's UTF-8 bytes
     * likewise. Null content or iv, or any failure, gives "".
     */
    @JvmStatic
    fun aesDecryptString(content: String?, key: String, iv: String?): String {
        // An empty content also returns "" before any cipher work.
        if (content.isNullOrEmpty() || iv == null) return ""
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(to16Bytes(key), "AES"), IvParameterSpec(to16Bytes(iv)))
            String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtil.e("AESCipher", "decrypt failed: " + e.message)
            ""
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text (null counts as ""), 32 characters. */
    @JvmStatic
    fun md5(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        // "and 0xff" maps signed bytes to 0..255 so each prints as exactly two hex digits; for
        // example, byte -1 gives "ff".
        return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
    }

    private fun to16Bytes(text: String): ByteArray {
        // copyOf(16) truncates or zero-pads. A 20-byte text keeps its first 16 bytes, and a 5-byte
        // text gets 11 zero bytes appended.
        return text.toByteArray(Charsets.UTF_8).copyOf(16)
    }
}
