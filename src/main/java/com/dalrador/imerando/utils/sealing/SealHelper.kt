/*
 * Seals a message with a key string, and open reverses seal given the same key.
 */
package com.dalrador.imerando.utils.sealing

interface SealHelper {
    fun seal(key: String, message: String): String

    fun open(key: String, message: String): String
}
