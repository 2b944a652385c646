/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and exchanges sealed text as Base64. The
 * AES key is the first 32 hex characters of the key string's SHA-256, and the IV is the trimmed
 * key's own first bytes, so open recovers a message only with the key that sealed it. The cipher
 * and the key and IV buffers are fields reused by every call.
 */
package com.dalrador.imerando.utils.sealing

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SealHelperImpl(private val base64Helper: Base64Helper) : SealHelper {
    private val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    private val keyBytes: ByteArray = ByteArray(32) // 32 bytes for 256-bit
    /**
     * One AES block: a trimmed key over 16 bytes is cut to 16 and a shorter one is zero-padded,
     * e.g. "abc" gives bytes 61 62 63 then 13 zeros.
     */
    private val ivBytes: ByteArray = ByteArray(16)

    private enum class Mode {
        SEAL, OPEN
    }

    override fun seal(key: String, message: String): String {
        // The key is hashed untrimmed, so surrounding spaces change the AES key but not the IV.
        val derivedKey = deriveKey(key, 32)
        // The trimmed key is also the source of the IV
        val trimmedKey = key.trim()
        return crypt(derivedKey, trimmedKey, message, Mode.SEAL)
    }

    override fun open(key: String, message: String): String {
        val derivedKey = deriveKey(key, 32)
        val trimmedKey = key.trim()
        return crypt(derivedKey, trimmedKey, message, Mode.OPEN)
    }

    // Hex-encoded SHA-256 of the key, cut to the given length
    private fun deriveKey(key: String, length: Int): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(key.toByteArray())
        val hash = digest.digest()
        val hexString = StringBuffer()

        for (i in 0 until hash.size) {
            // %02x prints a Byte as unsigned, so -1 becomes ff and each byte gives two chars, 64
            // in all.
            val hex = String.format("%02x", hash[i])
            hexString.append(hex)
        }

        // With length 32 the result is the first 16 hash bytes in hex.
        return if (length > hexString.toString().length) hexString.toString() else hexString.toString()
                .substring(0, length)
    }

    private fun crypt(key: String, initVector: String, message: String, mode: Mode): String {
        var cipherMode = Cipher.ENCRYPT_MODE
        if (mode == Mode.OPEN) {
            cipherMode = Cipher.DECRYPT_MODE
        }
        val keyLength: Int = key.toByteArray().size
        // The derived key is 32 ASCII chars, so keySize is 32 and the whole buffer is overwritten
        // each call.
        val keySize: Int = if (keyLength > keyBytes.size) keyBytes.size else keyLength
        val ivLength: Int = initVector.toByteArray().size
        val ivSize: Int = if (ivLength > ivBytes.size) ivBytes.size else ivLength
        System.arraycopy(
                key.toByteArray(),
                0,
                keyBytes,
                0,
                keySize
        )
        // A shorter key must not keep the tail of an earlier, longer one
        ivBytes.fill(0)
        System.arraycopy(initVector.toByteArray(), 0, ivBytes, 0, ivSize)
        val keySpec = SecretKeySpec(keyBytes, "AES")
        val ivSpec = IvParameterSpec(ivBytes)

        return if (mode == Mode.SEAL) {
            cipher.init(cipherMode, keySpec, ivSpec)
            val encrypted = cipher.doFinal(message.toByteArray())
            // PKCS5 padding always pads up to the next multiple of 16, e.g. a 5-byte message gives
            // 16 bytes, which is 24 Base64 chars.
            base64Helper.encode(encrypted)
        } else {
            cipher.init(cipherMode, keySpec, ivSpec)
            // A wrong key usually fails the padding check with an exception; the plaintext bytes
            // are read back as UTF-8.
            String(cipher.doFinal(base64Helper.decode(message.toByteArray())))
        }
    }
}
