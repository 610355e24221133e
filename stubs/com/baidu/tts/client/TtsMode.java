// Stand-in for Baidu TTS's TtsMode (not served): the mode the stand-in SpeechSynthesizer is started in.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
