/*
 * Creates the cipher for a fingerprint prompt from one fixed AndroidKeyStore key.
 * buildCryptoObject calls createCipher, which gets or generates the key through getKey. If the key
 * was invalidated, createCipher deletes it, so getKey generates a fresh one on the single retry.
 * The key stays in the key store under KEY_NAME, so after the first successful call, later
 * instances reuse it.
 */
package com.evvilio.icar.ui.mine.safe.fingerprint

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * Builds the CryptoObject a fingerprint check is bound to: an AES cipher whose key lives in the
 * AndroidKeyStore and may only be used after the user has authenticated. Throws where the key
 * store or key is unavailable; callers catch it.
 */
class CryptoObjectHelper {

    /**
     * The AndroidKeyStore has to be loaded, with a null parameter, before its entries can be
     * queried.
     */
    private val keyStore: KeyStore = KeyStore.getInstance(KEYSTORE_NAME).apply { load(null) }

    fun buildCryptoObject(): FingerprintManagerCompat.CryptoObject =
        FingerprintManagerCompat.CryptoObject(createCipher(true))

    /**
     * A key invalidated by a change of enrolled fingerprints is replaced once.
     */
    private fun createCipher(retry: Boolean): Cipher {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        try {
            // Because the key requires user authentication, init fails with
            // KeyPermanentlyInvalidatedException once the enrolled fingerprints change.
            cipher.init(Cipher.ENCRYPT_MODE, getKey())
        } catch (e: KeyPermanentlyInvalidatedException) {
            keyStore.deleteEntry(KEY_NAME)
            // Example: the first call fails, the entry is deleted, and the second call generates a
            // new key. If that call also fails, the exception goes to the caller.
            if (retry) return createCipher(false) else throw e
        }
        return cipher
    }

    private fun getKey(): Key {
        if (!keyStore.isKeyEntry(KEY_NAME)) {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME)
            // The block mode and padding must match TRANSFORMATION, or cipher.init rejects the
            // key.
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build()
            )
            keyGenerator.generateKey()
        }
        // Key-store keys have no password, hence the null. The returned key is a handle, and its
        // material stays in the key store.
        return keyStore.getKey(KEY_NAME, null)
    }

    companion object {
        private const val KEYSTORE_NAME = "AndroidKeyStore"
        private const val KEY_NAME = "com.evvilio.icar.fingerprint"
        private const val TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7
    }
}
