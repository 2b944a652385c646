/*
 * Backs Base64Helper with android.util.Base64 and NO_WRAP, so encoded output is one line without
 * newlines.
 */
package com.dalrador.imerando.utils.sealing

import android.util.Base64

class Base64HelperImpl : Base64Helper {

    override fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun decode(bytes: ByteArray): ByteArray {
        return Base64.decode(bytes, Base64.NO_WRAP)
    }

}
