/*
 * Process-wide stack of activities, reached through the singleton that get() creates lazily; the
 * last list element is the top. WXBaseActivity pushes itself in onCreate and pops itself in
 * onDestroy. popToActivity and finishActivity remove entries before finishing them, so the later
 * pop finds nothing to remove.
 */
package com.cyvilor.weex.utils

import android.app.Activity

import java.util.ArrayList

class ActivityManager private constructor(){
    private val mActivityStack: ArrayList<Activity>
    init {
        mActivityStack = ArrayList()
    }
    /**
     * 添加Activity到堆栈
     */
    fun push(activity: Activity?){
        // Null or finishing activities are never recorded.
        if (activity != null && !activity.isFinishing) {
            if(mActivityStack.size > MAX_COUNT) {
                val top = mActivityStack[mActivityStack.size - 1]
                if (top != null && !top.isFinishing) {
                    top.finish()
                }
                mActivityStack.remove(top)
            }
            mActivityStack.add(activity)
        }
    }

    /**
     * 从栈中删除Activity
     */
    fun pop(activity: Activity?) {
        if(!mActivityStack.isEmpty()){
            // Unknown or already removed activities are ignored.
            if(activity != null && mActivityStack.contains(activity)) {
                mActivityStack.remove(activity)
            }
        }
    }
    fun getTopActivity(): Activity? {
        if(!mActivityStack.isEmpty()){
            return mActivityStack[mActivityStack.size - 1]
        }
        return null
    }
    /**
     * 结束栈顶的num个Activity
     */
    fun popToActivity(num: Int = 1) {
        // num is clamped to the stack size, e.g. num 5 with 3 entries finishes all 3, top first;
        // zero or negative does nothing.
        var n = num
        if(!mActivityStack.isEmpty() && n > 0) {
            if(n > mActivityStack.size){
                n = mActivityStack.size;
            }
            for(i in 0 until n) {
                val activity = mActivityStack.removeAt(mActivityStack.size -1)
                if (activity != null && !activity.isFinishing()) {
                    activity.finish()
                }
            }
        }
    }
    fun finishActivity(start: Int, count: Int) {
        // Removes count entries starting at index start, counted from the bottom. It runs only
        // when start + count is less than the size, so the top entry is never included, e.g. size
        // 5, start 1, count 3 removes indices 1 to 3.
        if(!mActivityStack.isEmpty() && start >= 0) {
            if(start + count < mActivityStack.size){
                for(i in start until count + start) {
                        // 移除后后续元素前移，所以始终取位置start
                        val activity = mActivityStack.removeAt(start)
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish()
                        }
                }
            }
        }
    }
    fun getCount(): Int {
      return  mActivityStack.size
    }
    companion object {
        private const val MAX_COUNT = 20
        private var sInstance: ActivityManager? = null
        fun get(): ActivityManager? {
            // Double-checked locking, so only one instance is created even when threads race on
            // the first call.
            if (sInstance == null) {
                synchronized(ActivityManager::class.java) {
                    if (sInstance == null) {
                        sInstance = ActivityManager()
                    }
                }
            }
            return sInstance
        }
    }
}
