/*
 * Runs a dialog-style screen where the user either records microphone audio into a new mp3 file on
 * external storage or picks an existing file through MusicActivity, then plays it in a dialog,
 * deletes it, or passes its absolute path to UploadActivity. The record click creates fresh raw
 * and mp3 files in initRecorder, starts an AudioRecorder2Mp3Util converter, and swaps the record
 * button for an animated stop icon. Pressing that icon stops and converts the recording, removes
 * the raw file and re-enables the other buttons. tempFile is the shared state: it holds whichever
 * file was last recorded or picked, and play, upload and delete all act on it. onDestroy finishes
 * any recording still open.
 */
package com.quarevex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MusicActivity;
import com.activity.UploadActivity;
import com.dialog.MediaPlayDialog;
import com.example.toys.R;
import com.util.AudioRecorder2Mp3Util;
import com.util.Consts;
import com.util.DateUtils;
import com.util.LogUtils;

import java.io.File;
import java.io.IOException;

public class UploadFragment extends Activity {
    private ImageView openfileBtn,uploadBtn,recordBtn,playBtn,deleteBtn;
    /**
     * Static because the static ShowVolumeHandler reaches this view directly, without a reference
     * to the activity.
     */
    private static ImageView showBtn;

    private TextView textView;
    private ObtainDecibelThread thread;
    private String musicpath;
    private MediaRecorder recorder;
    private File tempFile;
    /**
     * Non-null only while tempFile is a recording made on this screen; onActivityResult uses this
     * to decide whether the old tempFile is deleted from disk before a picked file replaces it.
     */
    private File RawFile;
    private File SDPathDir;
    private boolean isSDCardExit;
    /**
     * Indexed by the message code 0 to 7 that ObtainDecibelThread sends, with index 0 the quietest
     * level and index 7 the loudest.
     */
    private static int[] res = new int[] { R.drawable.luyin1,
            R.drawable.record_1, R.drawable.record_2, R.drawable.record_3,
            R.drawable.record_4, R.drawable.record_5, R.drawable.record_6,
            R.drawable.record_7 };
    private Handler volumeHandler;
    private  String TAG ="UploadFragment";
    private  short[] mBuffer;
    /**
     * Set by the record click and cleared by the stop icon or onDestroy, so a non-null value means
     * a recording is in progress.
     */
    AudioRecorder2Mp3Util util = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);// 设置窗口在边缘外点击有效
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_fragment);
        openfileBtn=(ImageView)findViewById(R.id.open_file);
        uploadBtn=(ImageView)findViewById(R.id.upload_file);
        recordBtn=(ImageView)findViewById(R.id.record);
        playBtn=(ImageView)findViewById(R.id.play_file);
        deleteBtn=(ImageView)findViewById(R.id.delete);
        showBtn=(ImageView)findViewById(R.id.show);
        textView=(TextView)findViewById(R.id.file_info);
        // When storage is not mounted, SDPathDir stays null, and new File(null, name) in
        // initRecorder then yields a bare relative file name.
        isSDCardExit = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (isSDCardExit){
            SDPathDir = Environment.getExternalStorageDirectory();
        }
        volumeHandler = new ShowVolumeHandler();
        initListener();
    }
    private void initListener() {
        openfileBtn.setOnClickListener(openfileListener);
        uploadBtn.setOnClickListener(uploadfileListener);
        recordBtn.setOnClickListener(recordListener);
        playBtn.setOnClickListener(playListener);
        deleteBtn.setOnClickListener(deleteListener);
        showBtn.setOnClickListener(showListener);

    }
    View.OnClickListener openfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UploadFragment.this, MusicActivity.class);
            // The picked file comes back through onActivityResult under this same request code.
            startActivityForResult(intent, Consts.PICK_REQUEST_CODE);
        }
    };
    View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tempFile!=null){
                MediaPlayDialog mpd = new MediaPlayDialog(UploadFragment.this,tempFile);
                mpd.setCanceledOnTouchOutside(true);
                mpd.show();
            }
        }
    };
    View.OnClickListener uploadfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tempFile!=null){
                Intent i = new Intent(UploadFragment.this, UploadActivity.class);
                // The path travels under the "address" extra, and this screen closes once the
                // upload screen starts.
                i.putExtra("address",tempFile.getAbsolutePath());
                startActivity(i);
                finish();
            }
            else
                Toast.makeText(UploadFragment.this,"请先选择上传文件",Toast.LENGTH_SHORT).show();
        }
    };
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tempFile!=null) {
                // deleteFile removes the file from disk and shows a toast; tempFile itself keeps
                // pointing at the deleted path.
                deleteFile();
                textView.setText("");
            }
        }
    };
    View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs on every record click, so each recording gets a new pair of raw and mp3 files
            // named from the current time.
            initRecorder();

            if (util == null) {
                // The converter gets the raw path and the mp3 path that initRecorder has just
                // created.
                util = new AudioRecorder2Mp3Util(null,RawFile.getAbsolutePath(),tempFile.getAbsolutePath());
            }
            util.startRecording();
            //录音按钮隐藏
            recordBtn.setVisibility(View.GONE);
            //录音图标显示
            showBtn.setVisibility(View.VISIBLE);
            // The started AnimationDrawable keeps running until the icon's background is replaced
            // or the icon is hidden.
            showBtn.setBackgroundResource(R.anim.animation_list);
            AnimationDrawable ad = (AnimationDrawable) showBtn.getBackground();
            ad.start();
            //按钮设置
            uploadBtn.setEnabled(false);
            // While recording, upload, delete, open and play stay off until the stop icon is pressed.
            deleteBtn.setEnabled(false);
            openfileBtn.setEnabled(false);
            playBtn.setEnabled(false);
        }
    };
    View.OnClickListener showListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order matters: stop and convert first, then delete the raw intermediate, then
            // close. Clearing util makes the next record click build a new converter for new
            // files.
            util.stopRecordingAndConvertFile();
            util.cleanFile(AudioRecorder2Mp3Util.RAW);
            util.close();
            util=null;
            textView.setText("录音完成"+tempFile.getName());
            recordBtn.setVisibility(View.VISIBLE);
            showBtn.setVisibility(View.GONE);
            uploadBtn.setEnabled(true);
            deleteBtn.setEnabled(true);
            openfileBtn.setEnabled(true);
            playBtn.setEnabled(true);

        }
    };
    /**
     * Builds an implicit VIEW intent whose MIME type comes from the file extension;
     * FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void openFile(File mediaFile) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = getFileType(mediaFile);
        intent.setDataAndType(Uri.fromFile(mediaFile), type);
        startActivity(intent);
    }
    /*
	 * 播放音频文件
	 */
    private void playAudio(File mediaFile) {
        // Targets the stock music app's browser by explicit component name.
        ComponentName comp = new ComponentName("com.android.music",
                "com.android.music.MusicBrowserActivity");
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.setAction("android.intent.action.VIEW");

        startActivity(intent);
    }
    /*
    * 获取播放文件类型
    * */
    private String getFileType(File file) {
            /* 取得扩展名 */
        String end = file
                .getName()
                .substring(file.getName().lastIndexOf(".") + 1,
                        file.getName().length());
            /* 依扩展名的类型决定MimeType */
        if (end.equals("mp3") || end.equals("aac") || end.equals("amr")
                || end.equals("mpeg") || end.equals("mp4") || end.equals("3gp")) {
            return "audio/*";
        }
        else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg")) {
            return "image/*";
        } else {
            return "*/*";
        }

    }
    /**
     * Any earlier recorder is released first, so only one MediaRecorder instance is held at a
     * time.
     */
    private void initRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(16);
        recorder.setAudioSamplingRate(44100);

        try{
            // createNewFile leaves an existing file in place and returns false rather than
            // throwing. If it does throw, the error is only logged, and the File objects are
            // already assigned for the lines below.
            RawFile = new File(SDPathDir, DateUtils.getNowtime() + ".raw");
            tempFile =  new File(SDPathDir, DateUtils.getNowtime() + ".mp3");
            RawFile.createNewFile();
            tempFile.createNewFile();
        }
        catch(IOException e){e.printStackTrace();}
        // 存储文件路径
        LogUtils.e("test","time=="+DateUtils.getNowtime());
        LogUtils.e("test",tempFile.getName());
        // The recorder is pointed at the same mp3 path the converter writes to.
        recorder.setOutputFile(tempFile.getAbsolutePath());
    }
    /**
     * prepare must come before start. A missing SD card only shows a toast, and recorder
     * exceptions are only logged.
     */
    private void startRecorder() {
        try {
            if (!isSDCardExit) {
                Toast.makeText(UploadFragment.this, "请插入SD卡", Toast.LENGTH_LONG).show();
            } else {
                recorder.prepare();
                recorder.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * The decibel thread is told to exit before the recorder is released. Its loop also stops on
     * its own once recorder becomes null.
     */
    private void stopRecorder(){

        if (thread != null) {
            thread.exit();
            thread = null;
        }
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
    @Override
    public void onDestroy(){
        // A recording still running when the screen goes is stopped and converted, and the
        // converter and recorder are released.
        if(util!=null){
            // Same stop, clean and close order as the stop icon handler.
            util.stopRecordingAndConvertFile();
            util.cleanFile(AudioRecorder2Mp3Util.RAW);
            util.close();
            util=null;
        }
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();

    }

    private   void  deleteFile(){
        // The result of File.delete is not checked, and the toast is shown either way.
        tempFile.delete();
        Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
    }
    /*
  * 获取返回的音频文件路径
  */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == Consts.PICK_REQUEST_CODE ) {
            LogUtils.d("test", "resultcode===" + resultCode);
            // The picker's result code carries the "filename" and "filepath" extras. A previous
            // recording (RawFile is set while tempFile is one) is deleted from disk before it is
            // replaced; a picked file is kept.
            if (resultCode == Consts.RESULT_CODE) {
                // 设置显示的路径
                Bundle bundle = data.getExtras();
                // The extras come from the picker's result intent under the "filename" and
                // "filepath" keys.
                textView.setText(bundle.getString("filename"));
                if (tempFile!=null && RawFile!=null)
                    tempFile.delete();
                RawFile = null;
                // Clearing RawFile above marks this picked file as not owned by this screen, so a
                // later pick won't delete it.
                tempFile = new File(bundle.getString("filepath"));
                LogUtils.e("test","filepath==="+bundle.getString("filepath"));

            }
        }
    }
    /**
     * Decibel data acquisition thread
     */
    private class ObtainDecibelThread extends Thread {

        /**
         * volatile so that a call to exit from the UI thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Polls the amplitude about every 200 ms.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep, because exit or stopRecorder may have run during
                // it.
                if (recorder == null || !running) {
                    break;
                }
                int x = recorder.getMaxAmplitude();
                if (x != 0) {
                    // The level is 10·log10(amplitude), grouped into steps of 4 from 20 to 44. For
                    // example, x=50 gives 16 and code 0, x=100 gives 20 and code 1, x=1000 gives
                    // 30 and code 3, and x above about 25119 gives 44 or more and code 7. An
                    // amplitude of 0 is skipped above, since log(0) is negative infinity.
                    int f = (int) (10 * Math.log(x) / Math.log(10));
                    if (f < 20)
                        volumeHandler.sendEmptyMessage(0);
                    else if (f < 24)
                        volumeHandler.sendEmptyMessage(1);
                    else if (f < 28)
                        volumeHandler.sendEmptyMessage(2);
                    else if (f < 32)
                        volumeHandler.sendEmptyMessage(3);
                    else if (f < 36)
                        volumeHandler.sendEmptyMessage(4);
                    else if (f < 40)
                        volumeHandler.sendEmptyMessage(5);
                    else if (f < 44)
                        volumeHandler.sendEmptyMessage(6);
                    else
                        volumeHandler.sendEmptyMessage(7);
                }
            }
        }
    }

    static class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created in onCreate, so it runs on the main thread and can change the
            // view; msg.what picks the drawable from res.
            showBtn.setBackgroundResource(res[msg.what]);
        }
    }
}
