// Stand-in for Baidu TTS's LoggerProxy (not served): the log switch SpeakManager sets; the stand-in
// SpeechSynthesizer has nothing to log.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    public static void printable(boolean printable) {
    }
}
