/*
 * Wraps one speech synthesizer in online mode behind a lazily created singleton. init must run
 * before startSpeak, and it runs again after destroy, because both speak methods do nothing while
 * the synthesizer is null. The speech rate is read from preferences again before each speak, so a
 * changed rate takes effect on the next message. Nonzero result codes are only logged, never
 * thrown.
 */
package com.cyvilor.weex.utils.speak;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.cyvilor.weex.WXApplication;
import com.cyvilor.weex.utils.WXSharedPreferenceUtil;

/**
 * 语音合成管理类
 * 提供初始化和开始播放的一些api接口调用
 */
public class SpeakManager {

    private static final String TAG = "SpeakManager";
    private static final String TEXT = "示例餐饮欢迎您";

    /**
     * The three credentials are read once, when the singleton is constructed, so the app config
     * must already be loaded by the first getInstance call.
     */
    protected String appId = WXApplication.getInstance().appConfigBean.getAppId();
    protected String appKey = WXApplication.getInstance().appConfigBean.getAppKey();
    protected String secretKey = WXApplication.getInstance().appConfigBean.getSecretKey();

    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * 选择在线模式
     */
    private TtsMode ttsMode = TtsMode.ONLINE;

    private static SpeakManager sInstance;

    private SpeakManager() {

    }

    public static SpeakManager getInstance() {
        if (sInstance == null) {
            synchronized (SpeakManager.class) {
                if (sInstance == null)
                    sInstance = new SpeakManager();
            }
        }
        return sInstance;
    }

    //初始化工作
    public void init(Context context) {

        // 打印日志
        LoggerProxy.printable(true);
        //创建语音合成对象
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);


        //设置appId,appKey.secretKey
        int result = mSpeechSynthesizer.setAppId(appId);
        checkResult(result, "setAppId");
        result = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        checkResult(result, "setApiKey");

        // 设置语音合成发音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        //设置合成音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        //设置合成语速
        getSpeed();
        // 设置合成的音调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        result = mSpeechSynthesizer.initTts(ttsMode);
        checkResult(result, "initTts");
    }

    public void setParams(String key, String value) {
        mSpeechSynthesizer.setParam(key, value);
    }

    //开始合成播放
    public void startSpeak(final String voice, SpeechSynthesizerListener speakListener) {
        // Called before the null check; getSpeed returns early on its own when the engine is
        // missing.
        getSpeed();

        //检测mSpeechSynthesizer是否初始化
        if (mSpeechSynthesizer == null) {
            print("[ERROR], 初始化失败");
            return;
        }
        if (speakListener != null) {
            mSpeechSynthesizer.setSpeechSynthesizerListener(speakListener);
        }
        int result = mSpeechSynthesizer.speak(voice);
        checkResult(result, "speak");
    }

    /**
     * Same as startSpeak, but it returns true only when speak returned 0, and false when the
     * engine is not initialized.
     */
    public boolean startSpeakBoolean(final String voice, SpeechSynthesizerListener speakListener) {
        getSpeed();
        //检测mSpeechSynthesizer是否初始化
        if (mSpeechSynthesizer == null) {
            print("[ERROR], 初始化失败");
            return false;
        }
        if (speakListener != null) {
            mSpeechSynthesizer.setSpeechSynthesizerListener(speakListener);
        }
        int result = mSpeechSynthesizer.speak(voice);
        checkResult(result, "speak");
        return result == 0;
    }

    //根据保存的语速设置合成语速
    private void getSpeed() {
        if (mSpeechSynthesizer == null) {
            return;
        }
        String rate = WXSharedPreferenceUtil.getInstance().getString("speech_rate");
        if (TextUtils.isEmpty(rate)) {
            rate = "0.5";
        }
        double df = Double.parseDouble(rate);
        df *= 15;
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf((int) df));
    }

    //停止
    public void stopSpeak() {
        print("停止合成引擎 按钮已经点击");
        int result = mSpeechSynthesizer.stop();
        checkResult(result, "stop");
    }


    //回收销毁语音主体，释放一些连接资源
    public void destroy() {
        // Setting the field to null makes later speak calls no-ops until init runs again.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
            print("释放资源成功");
        }
    }


    private void print(String message) {
        Log.i(TAG, message);
    }

    /**
     * Zero means success; any other code is logged together with the call that produced it.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            print("error code :" + result + " method:" + method);
        }
    }


}
