/*
 * Lazily created singleton that owns one SoundPool with alarm usage and one stream slot per ring.
 * play stops whatever the same key was playing, starts the chosen ring and records its stream id
 * under that key. stop(address) ends one key's sound and stop() ends them all. A null key is a
 * valid HashMap key, so it acts as one more slot.
 */
package com.fenvara.antilost.util;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 报警铃声播放. 九个铃声(序号 0~8, 对应 DataConfig 的 alarm0~alarm8)在创建时预加载;
 * 每个设备地址(试听时为 null)记住自己正在播放的声音, 以便单独停止.
 */
public class SoundPoolMgr {
    private static final int[] RINGS = {R.raw.alarm0, R.raw.alarm1, R.raw.alarm2, R.raw.alarm3,
            R.raw.alarm4, R.raw.alarm5, R.raw.alarm6, R.raw.alarm7, R.raw.alarm8};

    private static SoundPoolMgr instance;

    private SoundPool soundPool;
    /**
     * soundIds[i] is the pool's id for RINGS[i]. SoundPool loads asynchronously, so a play right
     * after construction can be silent until loading finishes.
     */
    private int[] soundIds = new int[RINGS.length];
    private Map<String, Integer> streams = new HashMap<>();

    public static SoundPoolMgr getInstance() {
        if (instance == null) {
            instance = new SoundPoolMgr();
        }
        return instance;
    }

    private SoundPoolMgr() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(RINGS.length)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (int i = 0; i < RINGS.length; i++) {
            soundIds[i] = soundPool.load(MyApplication.getInstance(), RINGS[i], 1);
        }
    }

    /**
     * @param index   铃声序号 0~8
     * @param volume  音量 0~100
     * @param loop    true 一直循环到 stop, false 播放一次
     * @param address 设备地址, 试听时为 null; 同一地址之前的声音先停止
     */
    public int play(int index, int volume, boolean loop, String address) {
        stop(address);
        // Example: volume 150 is capped to 100 and gives 1.0, while volume 40 gives 0.4; only the
        // upper bound is clamped.
        float v = Math.min(volume, 100) / 100f;
        // A loop count of -1 repeats until stopped and 0 plays once; the priority is 1 and the
        // rate is normal.
        int streamId = soundPool.play(soundIds[index], v, v, 1, loop ? -1 : 0, 1f);
        streams.put(address, streamId);
        return streamId;
    }

    public void stop(String address) {
        // remove both fetches the stream and forgets it, so a second stop for the same key does
        // nothing.
        Integer streamId = streams.remove(address);
        if (streamId != null) {
            soundPool.stop(streamId);
        }
    }

    public void stop() {
        for (int streamId : streams.values()) {
            soundPool.stop(streamId);
        }
        streams.clear();
    }
}
