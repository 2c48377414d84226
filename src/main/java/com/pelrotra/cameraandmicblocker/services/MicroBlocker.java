package com.pelrotra.cameraandmicblocker.services;

import android.media.MediaRecorder;
import android.util.Log;

public class MicroBlocker {

    private static final String LOG_TAG = "M-Block";

    private boolean isBlockingActive = false;

    private MediaRecorder iMediaRecorder;

    /**
     * Returns false if starting or stopping threw, for example when another app already holds the
     * microphone; otherwise true.
     */
    public boolean disableMic(boolean should_we_block) {
        Log.i(LOG_TAG, "disableMic(): " + should_we_block);
        try {
            if(should_we_block) {
                startRecording();
            } else {
                stopRecording();
            }
            return true;
        } catch ( Exception e ) {
            Log.e(LOG_TAG, "Exception!", e );
            // A recorder that could not start is let go at once.
            if (should_we_block) stopRecording();
            return false;
        }

    }


    private void startRecording() throws Exception {
        // A repeated start first releases the old recorder so only one holds the microphone.
        if(iMediaRecorder != null) {
            Log.e(LOG_TAG, "Repeating starting of recording. Fix calls");
            stopRecording();
        }

        // Holding the microphone with a recording to nowhere keeps other apps from using it
        iMediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, format, encoder, output, prepare, start; any
        // other order throws IllegalStateException.
        iMediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
        iMediaRecorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
        iMediaRecorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
        iMediaRecorder.setOutputFile( "/dev/null" );
        iMediaRecorder.prepare();
        iMediaRecorder.start();

        // Set only after start succeeds.
        isBlockingActive = true;
    }

    private void stopRecording() {
        if(iMediaRecorder == null) {
            Log.e(LOG_TAG, "Seems, it was wrongly called in sequence");
            return;
        }

        try {
            iMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Ignored, as when nothing was recorded yet: the recorder is reset and released below
            // anyway.
        }
        iMediaRecorder.reset();
        iMediaRecorder.release();
        iMediaRecorder = null;

        isBlockingActive=false;
    }

    public boolean isMicBlockingActive() {
        return isBlockingActive;
    }
}
