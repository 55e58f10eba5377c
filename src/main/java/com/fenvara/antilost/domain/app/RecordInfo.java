/*
 * Mutable record of one audio recording: its creation time, its file path and a playback state
 * taken from the three RECORD_STATE constants, with accessors and a toString for logging.
 */
package com.fenvara.antilost.domain.app;

/**
 * 录音对象
 */
public class RecordInfo {
    public static final int RECORD_STATE_NORMAL=0;//正常状态
    public static final int RECORD_STATE_PLAYING=1;//播放中状态
    public static final int RECORD_STATE_PAUSE=2;//播放暂停状态
    private long date;//录音创建日期
    private String path;//录音文件路径
    private int state;//状态

    public long getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setDate(Long date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(int state) {
        this.state = state;
    }
    public RecordInfo(){
    }
    @Override
    public String toString() {
        return "RecordInfo{" +
                "date=" + date +
                ", path='" + path + '\'' +
                ", state=" + state +
                '}';
    }
}
