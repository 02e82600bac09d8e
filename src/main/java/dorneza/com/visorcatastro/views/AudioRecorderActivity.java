/*
 * Records microphone audio as AAC in an MPEG-4 container to the path passed in AUDIO_FILE_PATH,
 * starting as soon as the screen opens. While recording, a chronometer runs and a Handler polls
 * the amplitude every 100 ms for the level view. Save stops and releases the recorder and returns
 * a FileProvider content URI for the file with RESULT_OK. Without microphone permission the screen
 * asks first, then recreates itself if granted or closes if denied.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.databinding.ActivityAudioRecorderBinding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.IOException;

public class AudioRecorderActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's own request.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;

    private String [] permissions = {Manifest.permission.RECORD_AUDIO};

    public static final String AUDIO_FILE_PATH = "AUDIO_FILE_PATH";
    private ActivityAudioRecorderBinding binding;
    private MediaRecorder mediaRecorder;
    private File file;
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);

        // The recorder is set up only with the microphone granted: on the first launch the screen
        // waits for the user's answer and starts again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,permissions,REQUEST_RECORD_AUDIO_PERMISSION);
            return;
        }

        EdgeToEdge.enable(this);

        binding = ActivityAudioRecorderBinding.inflate(getLayoutInflater());

        mediaRecorder = new MediaRecorder(this);

        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, then prepare before start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(getIntent().getStringExtra(AUDIO_FILE_PATH));

        // Built from the same path so the Save button can turn it into a content URI.
        file = new File(getIntent().getStringExtra(AUDIO_FILE_PATH));


        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // A failing prepare, such as one caused by an unwritable path, is rethrown unchecked and
        // ends the activity.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // startRecord posts the runnable created here, so initUI must run before it.
        initUI();

        setContentView(binding.getRoot());
        // findViewById(R.id.main) only resolves after setContentView, which is why this follows
        // it.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        startRecord();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty result array, as from an interrupted request, counts as a denial and closes
            // the screen.
            permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionToRecordAccepted) {
                // recreate reruns onCreate, which now passes the permission check and starts
                // recording.
                recreate();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without saving (back) stops the recording and its level updates too.
        if (handler != null) {
            // handler is null when onCreate returned early to ask for permission, so no recorder
            // cleanup is attempted in that case.
            handler.removeCallbacks(runnable);
            mediaRecorder.release();
        }
    }

    private void startRecord(){
        mediaRecorder.start();
        // Started together with the recorder so the elapsed time shown matches the recording.
        binding.chronometer.start();

        handler.post(runnable);
    }

    private void initUI(){

        handler = new Handler();

        // Refreshes the amplitude view every 100 ms while recording
        runnable = new Runnable() {
            @Override
            public void run() {
                // getMaxAmplitude returns the peak since its previous call, so each tick shows the
                // peak of roughly the last 100 ms.
                binding.audioRecordView.update(mediaRecorder.getMaxAmplitude());
                // Reposting itself keeps the loop running until removeCallbacks is called on Save
                // or in onDestroy.
                handler.postDelayed(this,100);

            }
        };

        binding.btnSave.setOnClickListener(view->{
            // stop finalises the file before its URI is handed back to the caller.
            mediaRecorder.stop();
            mediaRecorder.release();

            Intent returnIntent = new Intent();
            // The package name is used as the FileProvider authority for the returned URI.
            returnIntent.setData(
                    FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName(),
                            file
                    )
            );
            setResult(RESULT_OK, returnIntent);

            binding.chronometer.stop();
            handler.removeCallbacks(runnable);
            finish();
        });

    }
}
