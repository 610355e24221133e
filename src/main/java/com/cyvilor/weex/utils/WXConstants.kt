package com.cyvilor.weex.utils

object WXConstants {
    /**
     * Where the app update is downloaded from (WeexPageActivity, request 204).
     */
    const val DOWNLOAD_URL = "https://download.example/cmrepast.apk"
}
