// Stand-in for Baidu TTS's SpeechSynthesizer (com.baidu.tts.client, not served; an online speech
// service that can't be had here): a plain stand-in. It keeps each text it is asked to speak
// (getSpokenTexts, for a run to read) and calls the listener's synthesize and speech callbacks on
// the main thread as if the text had been spoken. Return codes: 0 ok; speak before initTts is -1.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static final SpeechSynthesizer sInstance = new SpeechSynthesizer();

    private final List<String> mSpokenTexts = Collections.synchronizedList(new ArrayList<>());
    private SpeechSynthesizerListener mListener;
    private boolean mInitialized;
    private int mUtteranceId;

    public static SpeechSynthesizer getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
        return 0;
    }

    public int initTts(TtsMode mode) {
        mInitialized = true;
        return 0;
    }

    public synchronized int speak(final String text) {
        if (!mInitialized) return -1;
        mSpokenTexts.add(text);
        final SpeechSynthesizerListener listener = mListener;
        final String id = String.valueOf(mUtteranceId++);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onSynthesizeStart(id);
                listener.onSpeechStart(id);
                listener.onSpeechProgressChanged(id, text.length());
                listener.onSynthesizeFinish(id);
                listener.onSpeechFinish(id);
            });
        }
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int release() {
        mInitialized = false;
        mListener = null;
        return 0;
    }

    /** For a run: every text spoken so far, in order (the live list; a run may clear it). */
    public List<String> getSpokenTexts() {
        return mSpokenTexts;
    }
}
