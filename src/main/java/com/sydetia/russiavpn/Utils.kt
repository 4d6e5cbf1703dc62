package com.sydetia.russiavpn

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object Utils {
    /**
     * The MD5 digest is 16 bytes, so the key is AES-128.
     */
    private fun digest(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())

    /**
     * Gives 32 lowercase hex characters; a negative byte prints unsigned, e.g. -1 gives "ff".
     */
    fun MD5(text: String): String = digest(text).joinToString("") { "%02x".format(it) }

    /** AES with the MD5 digest of the key text as key, in Base64 without line breaks. */
    fun encrypt(text: String, key: String): String {
        // ECB takes no IV, so equal text and key always give equal output.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(digest(key), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
