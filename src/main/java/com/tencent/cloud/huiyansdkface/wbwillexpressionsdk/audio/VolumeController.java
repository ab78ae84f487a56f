/*
 * Reads and sets the volume of one audio stream as a fraction of its maximum, and reports
 * volume-change broadcasts for that stream to a listener. VolumeReceiver filters broadcasts by
 * action and stream type and passes the re-read fraction to volumeListener. setSpeakerOn may move
 * the controller to the voice-call stream; after that, getVolumePercent and setVolumePercent work
 * on that stream.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Wraps the system AudioManager for one stream, STREAM_MUSIC; setSpeakerOn switches it to
 * STREAM_VOICE_CALL.
 */
public final class VolumeController {

    public VolumeListener volumeListener;

    public VolumeReceiver volumeReceiver;

    public Context context;
    public AudioManager audioManager;
    public int streamType = AudioManager.STREAM_MUSIC;
    public boolean muted = false;

    /**
     * 手机音量监听器
     */
    public static final class VolumeReceiver extends BroadcastReceiver {

        /**
         * The receiver does not keep the controller alive. Once the controller is collected, get
         * returns null and broadcasts are ignored.
         */
        private WeakReference<VolumeController> controller;
        /**
         * Copied at construction, so the receiver keeps matching this stream even if the
         * controller's streamType changes later.
         */
        private int streamType;

        public VolumeReceiver(VolumeController controller, int streamType) {
            this.controller = new WeakReference<VolumeController>(controller);
            this.streamType = streamType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()) &&
                    (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == streamType)) {

                VolumeController c = controller.get();
                if (c != null && c.volumeListener != null) {
                    VolumeListener l = c.volumeListener;
                    float percent = c.getVolumePercent();
                    // A negative fraction is not reported.
                    if (percent >= 0) {
                        l.onVolumeChanged(percent);
                    }
                }
            }
        }
    }

    /**
     * 音量变化回调
     */
    public interface VolumeListener {

        /**
         * 音量改变的回调方法
         *
         * @param volumePercent
         */
        void onVolumeChanged(float volumePercent);
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public VolumeController(Context context) {
        this.context = context;
        // The service is looked up through the application context, while the context passed in is
        // still stored in the field.
        this.audioManager = ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * 获取系统音量
     *
     * @return 返回system音量百分比[0,1]，mAudioManager为空时返回0
     */
    public float getVolumePercent() {
        if (audioManager == null) {
            WLogger.e("VolumeChangeObserver", "getCurrentMusicVolume:mAudioManager is null!");
            return 0;
        }

        // 15 is only the fallback maximum used if the query throws; curVol then stays 0, so the
        // fraction is 0.
        int maxVol = 15;
        int curVol = 0;
        try {
            maxVol = audioManager.getStreamMaxVolume(streamType); // 最大音量
            curVol = audioManager.getStreamVolume(streamType);// 当前音量
        } catch (Exception e) {
            e.printStackTrace();
        }
        WLogger.d("VolumeChangeObserver", "cur=" + curVol + ",max=" + maxVol);

        // Rounds the ratio to one decimal place. For example, 7/15 = 0.466… becomes 0.5. The
        // text is formatted with a dot whatever the device locale, so parseFloat can read it.
        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        float percent = Float.parseFloat(df.format(((float) curVol) / ((float) maxVol))); // 当前音量百分比
        WLogger.d("VolumeChangeObserver", "percent=" + percent);

        return percent;
    }

    /**
     * 设置系统音量
     *
     * @return boolean
     */
    public boolean setVolumePercent(float percent) {
        WLogger.i("VolumeChangeObserver", "set Volume percent:" + percent);

        int maxVol = 15;
        try {
            maxVol = audioManager.getStreamMaxVolume(streamType); // 最大音量
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fraction is truncated, not rounded: 0.5 with a maximum of 15 gives 7.5, so 7 is set.
        int setVol = (int) (percent * maxVol); // 目标音量

        WLogger.i("VolumeChangeObserver", "max=" + maxVol + ",set Volume=" + setVol);

        try {
            // Flags 0 means no volume UI is shown and no sound is played. Any exception, including
            // one from a null audioManager, returns false.
            audioManager.setStreamVolume(streamType, setVol, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将声音播放方式切换至外放
     */
    public boolean setSpeakerOn() {
        WLogger.d("VolumeChangeObserver", "setSpeakerOn");
        boolean earPhoneOn = false;
        //判断播放设备 当前是耳机
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        // Any wired, USB or Bluetooth output counts as a headset, and the first match ends the
        // search.
        for (AudioDeviceInfo di : devices) {
            int type = di.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                earPhoneOn = true;
                break;
            }
        }
        //通话开启免提
        if (!earPhoneOn) {
            WLogger.d("VolumeChangeObserver", "speaker is on,no need more setting.");
            // Without a headset the method returns false and goes back to the music stream.
            streamType = AudioManager.STREAM_MUSIC;//默认media
            return false;
        } else {
            WLogger.d("VolumeChangeObserver", "earPhone is on,turn on speaker.");
        }

        // The mic is unmuted and the speaker enabled before entering communication mode. Later
        // volume reads and writes then follow the voice-call stream.
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
        //切换为通信模式，音量走通话通道
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        streamType = AudioManager.STREAM_VOICE_CALL;
        return true;
    }
}
