/*
 * Base64 conversion used by SealHelperImpl; decode takes encoded text as bytes.
 */
package com.dalrador.imerando.utils.sealing

interface Base64Helper {
    fun encode(bytes: ByteArray): String
    fun decode(bytes: ByteArray): ByteArray

}
