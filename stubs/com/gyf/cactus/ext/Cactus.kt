// Stand-in for Cactus (com.gyf.cactus, a keep-alive library, not served): a plain stand-in.
// cactus { } keeps the configuration it is given, nothing more.
package com.gyf.cactus.ext

import android.content.Context

class CactusConfig {
    var debug = false
        private set

    fun isDebug(debug: Boolean) {
        this.debug = debug
    }
}

/** The configuration given to the last cactus { } call. */
var cactusConfig: CactusConfig? = null
    private set

fun Context.cactus(block: CactusConfig.() -> Unit) {
    cactusConfig = CactusConfig().apply(block)
}
