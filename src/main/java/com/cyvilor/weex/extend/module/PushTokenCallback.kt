package com.cyvilor.weex.extend.module

import com.taobao.weex.bridge.JSCallback

import kotlin.jvm.internal.Ref

class PushTokenCallback(private val mPushToken: Ref.ObjectRef<String>,private  val jsCallback:JSCallback):JSCallback {

    override fun invokeAndKeepAlive(data: Any?) {
    }

    override fun invoke(data: Any?) {
        mPushToken.element = data.toString()
        jsCallback.invoke(mPushToken.element)
    }

}
