/*
 * Answers Weex JavaScript queries about whether the device is ready: whether the microphone can
 * record, the media volume as a fraction of its maximum, and whether location, Bluetooth and
 * notifications are enabled. It also speaks a given text and reports the boolean that SpeakManager
 * returns. Each method reads a system service or a shared manager once and reports a single value
 * through its callback. No state is kept between calls.
 */
package com.cyvilor.weex.extend.module

import android.content.Context
import android.location.LocationManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder

import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.utils.NotificationsCheckUtil
import com.cyvilor.weex.utils.speak.SpeakManager
import com.clj.fastble.BleManager
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

import org.json.JSONObject

/**
 * 检测功能类
 */
class DetectionFunctionModule : WXModule() {

    //麦克风检查
    @JSMethod
    fun checkMonitorMuteCallBack(jsCallback: JSCallback?) {
        var audioRecord: AudioRecord? = null
        try {
            // Opens a mono 16-bit recorder at 22050 Hz with the minimum buffer size. A state still
            // STOPPED after startRecording reports false, and so does any error while creating or
            // starting the recorder.
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT))
            audioRecord.startRecording()
            if (audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                jsCallback?.invoke(false)
            } else {
                jsCallback?.invoke(true)
            }
        } catch (e: Exception) {
            jsCallback?.invoke(false)
        } finally {
            // Released whether or not the check got the mic.
            audioRecord?.release()
        }
    }

    @JSMethod
    fun getVolumeCallBack(jsCallback: JSCallback?) {
        val mAudioManager = WXApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume: Double = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
        // Divides the current volume by the maximum; for example, 9 of 15 gives 0.6. The maximum
        // is converted to Double first, so this is not integer division.
        jsCallback?.invoke(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume)
    }

    //定位服务检测
    @JSMethod
    fun isOpenLocationCallBack(jsCallback: JSCallback?) {
        var locationManager = WXApplication.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager;

        // 判断GPS是否正常启动
        var gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 判断网络是否正常启动
        var net = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Location counts as on if either the GPS provider or the network provider is enabled.
        jsCallback?.invoke(gps || net)
    }

    //检测蓝牙开启服务功能
    @JSMethod
    fun isOpenBlueToothServiceCallBack(jsCallback: JSCallback?) {
        // When no callback is given, Bluetooth state is not read at all.
        if (null != jsCallback) {
            val isEnableBluetooth = BleManager.getInstance().isBlueEnable
            jsCallback.invoke(isEnableBluetooth)
        }
    }

    //检测消息通知服务是否开启
    @JSMethod
    fun isOpenMessageNotificationServiceCallBack(jsCallback: JSCallback?) {
        jsCallback?.invoke(NotificationsCheckUtil.areNotificationsEnabled(WXApplication.getInstance()));
    }

    //播放声音
    @JSMethod
    fun playVoiceWithParam(json: String, jsCallback: JSCallback?) {
        var param = JSONObject(json)
        var payContent: String = param.getString("voice")
        // The "voice" field is required; bad JSON or a missing field throws before the callback
        // runs.
        jsCallback?.invoke(SpeakManager.getInstance().startSpeakBoolean(payContent, null))
    }
}
