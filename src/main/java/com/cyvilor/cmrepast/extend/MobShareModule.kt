/*
 * A Weex module class that declares no members of its own.
 */
package com.cyvilor.cmrepast.extend

import com.taobao.weex.common.WXModule

class MobShareModule : WXModule()
