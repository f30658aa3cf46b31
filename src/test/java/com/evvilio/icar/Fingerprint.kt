/*
 * Gives Robolectric tests a fingerprint sensor and a JCA key store registered under the provider
 * name AndroidKeyStore. enrollFingerprint installs the provider, turns on the fingerprint system
 * feature and returns the sensor's shadow with one enrolled print. removeFingerprintKeyStore takes
 * the provider away and empties the keys. The provider maps the KeyStore type to StandInKeyStore
 * and AES key generation to its Generator. Both share one static map from alias to key, so a key
 * generated under an alias is the key the store later returns for that alias.
 */
package com.evvilio.icar

import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyGenParameterSpec
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** A fingerprint sensor with one enrolled print (Robolectric's shadow) and a key store for its cipher. */
fun enrollFingerprint(): ShadowFingerprintManager {
    // The key store goes in before the sensor is set up; install returns early when a provider of
    // that name is already registered, so repeated calls add it only once.
    StandInKeyStore.install()
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
    val shadow = Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java))
    shadow.setIsHardwareDetected(true)
    shadow.setDefaultFingerprints(1)
    return shadow
}

/** Takes the stand-in key store away again (AppTest does so after each test). */
fun removeFingerprintKeyStore() {
    // The keys live in the companion object, not in the provider, so they would outlast the
    // provider's removal unless cleared here as well.
    Security.removeProvider("AndroidKeyStore")
    StandInKeyStore.keys.clear()
}

/**
 * Stands in for the device's AndroidKeyStore, which Robolectric does not have (without it
 * CryptoObjectHelper throws, the callers catch it and no fingerprint scan ever starts): keeps the
 * AES keys it generates in memory.
 */
class StandInKeyStore : KeyStoreSpi() {
    companion object {
        /**
         * Shared by every store instance and every generator through the companion, so it lasts
         * for the whole JVM until removeFingerprintKeyStore clears it.
         */
        val keys = HashMap<String, Key>()

        fun install() {
            if (Security.getProvider("AndroidKeyStore") != null) return
            Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "stand-in key store") {
                init {
                    // JCA looks up implementation classes by these type.algorithm keys and creates
                    // them reflectively from the class name, so both classes need public
                    // no-argument constructors.
                    put("KeyStore.AndroidKeyStore", StandInKeyStore::class.java.name)
                    put("KeyGenerator.AES", Generator::class.java.name)
                }
            })
        }
    }

    class Generator : KeyGeneratorSpi() {
        /**
         * Set only by the spec-taking engineInit; the other two overloads leave it unchanged, so a
         * key is stored under whatever alias the last spec-taking init gave.
         */
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Reads the alias from Android's KeyGenParameterSpec; a spec of any other type makes
            // the cast throw ClassCastException.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * Makes a random 16-byte (128-bit) AES key and records it under the current alias,
         * replacing any earlier key with that alias.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(16).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }

    /**
     * The password is ignored, and an unknown alias gives null.
     */
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String?): Certificate? = null
    override fun engineGetCreationDate(alias: String?): Date? = null
    /**
     * Keeps the key object as given; the password and the certificate chain are dropped.
     */
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key
    }
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    /**
     * No certificates are ever kept, so every certificate query answers false or null.
     */
    override fun engineIsCertificateEntry(alias: String?) = false
    override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    /**
     * Store and load do nothing because the contents live only in the in-memory map; this lets the
     * KeyStore.load call that JCA requires before first use succeed.
     */
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
}
