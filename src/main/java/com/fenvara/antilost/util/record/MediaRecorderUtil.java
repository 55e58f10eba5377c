/*
 * Toggles audio recording into files under the app's external files directory, keeping all state
 * in static fields. toMediaRecorder aborts with a toast when the microphone permission is missing,
 * only warns about storage, then either stops the running recording or starts a new one.
 * startMediaRecorder names a fresh file, sets up the recorder when none exists, then prepares and
 * starts it, releasing and clearing both on failure. stopMediaRecorder stops and releases only
 * when both a file and a recorder are held.
 */
package com.fenvara.antilost.util.record;

import android.Manifest;
import android.media.MediaRecorder;
import android.util.Log;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.ui.view.MyToast;
import com.fenvara.antilost.util.permission.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class MediaRecorderUtil {
	private static final String TAG = "MediaRecorderUtil";

	public static MediaRecorderUtil audioRecordUtil;
	/**
	 * Computed when the class is first loaded, which also creates the directory, so MyApplication
	 * must already have its instance by then.
	 */
	public static final String DIR_AUDIO_RECORDER = getBaseDir("/record/");
	public static MediaRecorder mMediaRecorder;
	public static File mRecordFile;
	public static boolean isRecorder = false ;

	public static void toMediaRecorder(){
		if(!PermissionUtil.checkPermission(new String[]{Manifest.permission.RECORD_AUDIO}) ){
			MyToast.showToast(MyApplication.getInstance().getString(R.string.permission_record_err));
			return;
		}
		if(!PermissionUtil.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE}) ){
			MyToast.showToast(MyApplication.getInstance().getString(R.string.permission_document_err));
		}
		// isRecorder stays false when start failed or the directory could not be made, since each
		// failure leaves no recorder, so the next call starts again.
		if(isRecorder){
			stopMediaRecorder();
			isRecorder = false;
		}else{
			startMediaRecorder();
			isRecorder = mMediaRecorder != null;
		}
	}

	public static void startMediaRecorder(){
		File dir = new File(DIR_AUDIO_RECORDER);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
		// The UUID's 36 characters, minus its 4 dashes, give a 32-hex-character name, such as 32
		// characters followed by ".amr".
		mRecordFile = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".amr");
		mRecordFile.setLastModified(System.currentTimeMillis());

        // Every stop and failure path sets the recorder to null, so each start builds and
        // configures a new one. Source, format and encoder must be set in this order before the
        // output file and prepare.
        if(mMediaRecorder==null){
			mMediaRecorder = new MediaRecorder();
			//设置麦克风
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			//使用默认输出格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			//使用默认音频编码
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        }
        mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			MyToast.showToast(MyApplication.getInstance().getString(R.string.record_start));
		} catch (RuntimeException e) {
			Log.e(TAG,"录音报错："+e.getMessage());
			e.printStackTrace();
			MyToast.showToast(MyApplication.getInstance().getString(R.string.record_stop));
			// A busy microphone makes start throw a plain RuntimeException. reset, unlike stop,
			// is allowed after a failed prepare or start.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mRecordFile = null;
		} catch (IOException e) {
			Log.e(TAG,"录音报错："+e.getMessage());
			e.printStackTrace();
			MyToast.showToast(MyApplication.getInstance().getString(R.string.record_stop));
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mRecordFile = null;
		}
	}

	public static void stopMediaRecorder() {
		if(mRecordFile != null && mMediaRecorder != null){
			MyToast.showToast(MyApplication.getInstance().getString(R.string.record_stop));
			// stop finishes writing the output file and must come before release.
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mRecordFile = null;
		}
	}

	private static String getBaseDir(String file) {
		// An empty type gives the root of the app's external files directory, and the caller's
		// path is appended to it.
		String baseDir = MyApplication.getInstance().getExternalFilesDir("").getAbsolutePath();
		File directory = new File(baseDir + file);
        if (!directory.exists()) {
        	directory.mkdirs();
        }
        return baseDir + file;
    }
}
