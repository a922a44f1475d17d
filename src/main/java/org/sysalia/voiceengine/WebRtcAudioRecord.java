/*
 * Calls go InitRecording, StartRecording, RecordAudio repeatedly, then StopRecording. A null
 * _audioRecord marks the not-initialized state, and every call made in that state answers -1. Each
 * RecordAudio overwrites _recBuffer from its start, so the buffer holds only the latest chunk.
 */
package org.sysalia.voiceengine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Records 16-bit mono PCM from an AudioRecord into _recBuffer, 10 ms at a time. Each call answers
 * -1 on failure.
 */
public class WebRtcAudioRecord {
    private AudioRecord _audioRecord = null;
    final String logTag = "WebRTC AD java";
    private ByteBuffer _recBuffer;
    private byte[] _tempBufRec;

    public WebRtcAudioRecord() {
        // 2 bytes per 16-bit sample times 480 samples is 10 ms at 48 kHz; at 16 kHz the same 10 ms
        // is 320 bytes, which fits.
        _recBuffer = ByteBuffer.allocateDirect(2 * 480); // Max 10 ms @ 48 kHz
        _tempBufRec = new byte[2 * 480];
    }

    public int InitRecording(int audioSource, int sampleRate) {
        int minRecBufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize answers a negative error code for a rate or format the device cannot
        // record.
        if (minRecBufSize <= 0) {
            DoLog("InitRecording: no buffer size for " + sampleRate + " Hz");
            return -1;
        }
        // Re-initializing releases the previous recorder first.
        if (_audioRecord != null) {
            _audioRecord.release();
            _audioRecord = null;
        }
        try {
            // Twice the minimum buffer leaves slack between the device's writes and the 10 ms
            // reads.
            _audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minRecBufSize * 2);
        } catch (Exception e) {
            DoLog(e.getMessage());
            return -1;
        }
        // A recorder can be built without an exception yet fail to initialize; it is released so
        // that no half-built recorder stays in the field.
        if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            DoLog("InitRecording: not initialized");
            _audioRecord.release();
            _audioRecord = null;
            return -1;
        }
        return 0;
    }

    public int StartRecording() {
        if (_audioRecord == null) {
            return -1;
        }
        try {
            _audioRecord.startRecording();
        } catch (IllegalStateException e) {
            DoLog(e.getMessage());
            return -1;
        }
        return 0;
    }

    /** Reads up to lengthInBytes into _recBuffer; answers the bytes read, or -1. */
    public int RecordAudio(int lengthInBytes) {
        if (_audioRecord == null) {
            return -1;
        }
        // Requests above 960 bytes are cut to the buffer size, so the answer can be smaller than
        // lengthInBytes.
        int length = Math.min(lengthInBytes, _tempBufRec.length);
        int read = _audioRecord.read(_tempBufRec, 0, length);
        if (read < 0) {
            DoLog("RecordAudio: read error " + read);
            return -1;
        }
        // rewind sets the write position back to 0, so each read starts at the front of
        // _recBuffer.
        _recBuffer.rewind();
        _recBuffer.put(_tempBufRec, 0, read);
        return read;
    }

    public int StopRecording() {
        if (_audioRecord == null) {
            return -1;
        }
        try {
            // stop() is called only while recording; a recorder that was initialized but never
            // started is just released.
            if (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                _audioRecord.stop();
            }
        } catch (IllegalStateException e) {
            DoLog(e.getMessage());
            return -1;
        }
        _audioRecord.release();
        _audioRecord = null;
        return 0;
    }

    private void DoLog(String msg) {
        // Concatenation turns a null message, which getMessage can return, into the text null,
        // since Log.d does not accept null.
        Log.d(logTag, "" + msg);
    }
}
