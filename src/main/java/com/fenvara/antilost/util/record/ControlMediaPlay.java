/*
 * Plays local audio files one at a time through a single static MediaPlayer held by a lazily
 * created singleton. playMusic resets the player before each new file; stop, pause and resume act
 * only after checking isPlaying.
 */
package com.fenvara.antilost.util.record;

import android.media.MediaPlayer;

import java.io.IOException;

public class ControlMediaPlay {
	
	/** 播放本地的背景音乐 */
	private static MediaPlayer mMediaPlayer;
	/** 单例对象 */
	private static ControlMediaPlay mControlMediaPlay;

	private ControlMediaPlay(){
		// 创建多媒体对象
		if (mMediaPlayer != null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
	}
	
	public static ControlMediaPlay getInstance(){
		if (mControlMediaPlay == null) {
			mControlMediaPlay = new ControlMediaPlay();
		}
		return mControlMediaPlay;
	}
	
	/**
	 * 开始播放音乐
	 * @param pathName 音乐文件地址
     */
	public void playMusic( String pathName, MediaPlayer.OnCompletionListener listener ) {
		try {
			// reset returns the player to the idle state, where setDataSource is allowed again
			// after an earlier play.
			mMediaPlayer.reset();
			// 设置要播放的文件
			mMediaPlayer.setDataSource(pathName);
			// 准备播放 
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// 不循环播放
			mMediaPlayer.setLooping(false);
			// A null listener leaves any listener set by an earlier call in place.
			if (listener != null)
				mMediaPlayer.setOnCompletionListener(listener);
		} catch (IOException e) {
			e.printStackTrace();
        }
	}

	/**停止播放*/
	public void stopMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	// 暂停播放音乐
	public void pauseMusic() {
		if (mMediaPlayer != null &&mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	// 继续播放音乐
	public void resumeMusic() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}
}
