package com.zx.base.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    // 16-byte AES-128 key shared with the back-end, which decrypts the fields sent with it.
    private const val KEY = "jzxAgentPhoneKey"

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text, Base64 without line breaks; null stays null.
     */
    @JvmStatic
    fun encrypt(text: String?): String? {
        if (text == null) return null
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
