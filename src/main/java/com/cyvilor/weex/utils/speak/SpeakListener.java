/*
 * Base listener for the speech synthesizer: every callback but two does nothing, so callers
 * override only what they need. On any error it tears the SpeakManager engine down and initializes
 * it again.
 */
package com.cyvilor.weex.utils.speak;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.cyvilor.weex.WXApplication;

/**
 * 播报语音合成回调接口
 */
public class SpeakListener implements SpeechSynthesizerListener {


    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {

    }

    @Override
    public void onSynthesizeFinish(String s) {
        // Subclasses that override this call super first, so this log line still appears.
        Log.e("SpeakListener", "Play voice message success...");
    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {

    }

    //语音播报或者合成失败
    @Override
    public void onError(String s, SpeechError speechError) {
        // After this reset, startSpeak works again, because init makes a new synthesizer object.
        Log.e("SpeakListener", speechError.toString());
        //如果播放Error，则释放资源
        SpeakManager.getInstance().destroy();
        //重新初始化一次
        SpeakManager.getInstance().init(WXApplication.getInstance());
    }
}
