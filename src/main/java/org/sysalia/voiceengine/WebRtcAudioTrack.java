/*
 * Plays mono 16-bit PCM through an Android AudioTrack in stream mode, turning each block into
 * stereo before writing it. InitPlayback builds the track, falling back through several stream
 * types, and records the chosen stream for the volume methods. StartPlayback starts the track,
 * PlayAudio is called once per block, and StopPlayback tears the track down. PlayAudio and
 * StopPlayback share the track under _playLock, and StopPlayback's _isStopPlayed flag lets a block
 * that is already being written release the track itself. PlayAudio also counts stereo frames that
 * are written but not yet played, and returns that count.
 */
package org.sysalia.voiceengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.mobile.voip.sdk.constants.VoIPConstant;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

class WebRtcAudioTrack {
    private AudioTrack _audioTrack = null;

    /**
     * PlayAudio holds this for a whole block, while StopPlayback takes it only by tryLock, so the
     * two never touch _audioTrack at once and a stop never waits behind a write.
     */
    private final ReentrantLock _playLock = new ReentrantLock();
    final String logTag = "WebRTC AD java";
    /**
     * Set on each stop so that the first PlayAudio after it raises its thread to audio priority
     * exactly once.
     */
    private boolean _doPlayInit = true;
    /**
     * StopPlayback sets this before trying the lock; if PlayAudio holds the lock at that moment,
     * it sees the flag after its write and releases the track itself.
     */
    private boolean _isStopPlayed = false;
    /**
     * Stereo frames written minus frames the playback head has passed.
     */
    private int _bufferedPlaySamples = 0;
    /**
     * Head position seen by the previous PlayAudio, used to measure how far the head moved since
     * then.
     */
    private int _playPosition = 0;
    private boolean _isPlaying = false;

    private Context _context;
    private AudioManager _audioManager;
    /** The stream that InitPlayback's track plays on; the volume methods use it. */
    private int _streamType = AudioManager.STREAM_VOICE_CALL;
    private ByteBuffer _playBuffer;
    private byte[] _tempBufPlay;
    private byte[] _tempBufPlay2Chnl;

    WebRtcAudioTrack() {
        try {
            // If allocation throws, the error is only logged and _playBuffer stays null.
            _playBuffer = ByteBuffer.allocateDirect(2 * 480); // Max 10 ms @ 48 kHz
        } catch (Exception e) {
            DoLog(e.getMessage());
        }

        _tempBufPlay = new byte[2 * 480];
        // Stereo copy of the mono playback buffer
        _tempBufPlay2Chnl = new byte[4 * 480];
    }

    @SuppressWarnings("unused")
    private int InitPlayback(int sampleRate) {
        // Sized for two channels because PlayAudio writes stereo; a minimum below 6000 bytes is
        // doubled, so 3840 becomes 7680 while 6400 is kept.
        int playBufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (playBufSize < 6000) {
            playBufSize *= 2;
        }
        _bufferedPlaySamples = 0;

        if (_audioTrack != null) {
            _audioTrack.release();
            _audioTrack = null;

        }

        // Attempt 1 uses the voice-call stream (music on TV devices), and each failure moves on to
        // music, then system, then ring. A fourth failure leaves _audioTrack null, so the method
        // returns -1; on TV the second try repeats music.
        int nTypeUsed = AudioManager.STREAM_VOICE_CALL;
        int nCount = 0;

        if (VoIPConstant.DEVICE_TYPE_TV)
        {
            nTypeUsed = AudioManager.STREAM_MUSIC;
        }

        // Try other stream types one after another if the track cannot be created
        while (true) {
            nCount++;

            try {
                _audioTrack = new AudioTrack(nTypeUsed, sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, playBufSize,
                        AudioTrack.MODE_STREAM);
            } catch (Exception e) {
                DoLog("new AudioTrack error:" + e.getMessage());
                if (1 == nCount) {
                    nTypeUsed = AudioManager.STREAM_MUSIC;
                } else if (2 == nCount) {
                    nTypeUsed = AudioManager.STREAM_SYSTEM;
                } else if (3 == nCount) {
                    nTypeUsed = AudioManager.STREAM_RING;
                } else {
                    if (_audioTrack != null) {
                        _audioTrack.release();
                        _audioTrack = null;
                    }
                    break;
                }
                continue;
            }

            // A constructor that does not throw can still give an uninitialized track, which is
            // released and handled exactly like an exception.
            if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                DoLog("new AudioTrack error:not initialized ");
                _audioTrack.release();
                _audioTrack = null;
                if (1 == nCount) {
                    nTypeUsed = AudioManager.STREAM_MUSIC;
                } else if (2 == nCount) {
                    nTypeUsed = AudioManager.STREAM_SYSTEM;
                } else if (3 == nCount) {
                    nTypeUsed = AudioManager.STREAM_RING;
                } else {
                    if (_audioTrack != null) {
                        _audioTrack.release();
                        _audioTrack = null;
                    }
                    break;
                }
                continue;
            }

            break;
        }

        if (_audioTrack != null
                && _audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            // Set only on success, so a failed init leaves the volume methods on the previous
            // stream.
            _streamType = nTypeUsed;
            if (_audioManager == null && _context != null) {
                _audioManager = (AudioManager) _context
                        .getSystemService(Context.AUDIO_SERVICE);
            }

            if (_audioManager == null) {
                // With no context and no manager, the track is kept but 0 is returned instead of a
                // maximum volume, and _isStopPlayed is not cleared.
                return 0;
            } else {
                if (true == VoIPConstant.DEVICE_TYPE_TV) { // TV设备：音量不超过最大音量的80%
                    int audioMax = _audioManager.getStreamMaxVolume(nTypeUsed);
                    int audioNow = _audioManager.getStreamVolume(nTypeUsed);

                    // Caps the level at 80% of the maximum using integer math: a maximum of 15
                    // gives 12, so a level of 13 is lowered to 12.
                    if (audioNow >= (audioMax * 8 / 10)) {
                        audioNow = audioMax * 8 / 10;
                        _audioManager.setStreamVolume(nTypeUsed, audioNow, 0);
                    }
                }

            }

            _isStopPlayed = false;
            return _audioManager.getStreamMaxVolume(nTypeUsed);
        } else {
            return -1;
        }
    }

    @SuppressWarnings("unused")
    private int StartPlayback() {
        // With no track this still returns 0 and marks playback as running.
        try {
            if (_audioTrack != null) {
                _audioTrack.play();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
        _isPlaying = true;
        _isStopPlayed = false;
        return 0;
    }

    @SuppressWarnings("unused")
    private int StopPlayback() {
        _isStopPlayed = true;

        // Returns -1 at once while PlayAudio holds the lock; the flag set above then makes that
        // PlayAudio call release the track.
        if (!_playLock.tryLock()) {
            DoLog("StopPlayback failed to get lock");
            return -1;
        }

        try {
            if (_audioTrack != null
                    && _audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    // flush after stop discards queued data. If stop throws, the finally block
                    // still resets _doPlayInit and unlocks, -1 is returned, and _isPlaying stays
                    // true.
                    _audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return -1;
                }
                _audioTrack.flush();
            }
            if (_audioTrack != null) {
                _audioTrack.release();
                _audioTrack = null;
            }

            // Ensure we init playback for next call
        } finally {
            _doPlayInit = true;
            _playLock.unlock();
        }

        _isPlaying = false;
        return 0;
    }

    @SuppressWarnings("unused")
    private int PlayAudio(int lengthInBytes) {
        // On this model a busy lock returns -3 instead of waiting; other models block until
        // StopPlayback finishes.
        if (VoIPConstant.VOIP_PHONE_MODEL.contains("N1 MAX")) { // 该机型不阻塞等待播放锁
            if (!_playLock.tryLock()) {
                DoLog("PlayAudio failed to get lock");
                return -3;
            }
        } else {
            _playLock.lock();
        }
        try {
            if (_audioTrack == null) {
                return -2; // We have probably closed down while waiting for play lock
            }

            if (_doPlayInit) {

                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                } catch (Exception e) {
                    DoLog("Set play thread priority failed: " + e.getMessage());
                }
                _doPlayInit = false;
            }

            // Reads all 960 bytes whatever lengthInBytes is. The rewind after the write sets the
            // position back to 0; without it the next get would throw BufferUnderflowException.
            _playBuffer.get(_tempBufPlay);
            int nAndroidVersion = android.os.Build.VERSION.SDK_INT;
            if (VoIPConstant.VOIP_PHONE_MODEL.contains("SM-N9008V")) { // 该机型放大播放音量，并限幅到32000
                try {
                    short nAudioTemp, nAudioTemp2;
                    long lAudioTemp = 0;

                    // Scales all 480 samples. The high byte is shifted inside a short, so each
                    // pair comes out signed: bytes 0x10, 0x80 give -32752, times 5/4 is -40940,
                    // clamped to -32000. A sample of 1000 becomes 1250, or 1332 at 4/3 on SDK 18
                    // and below.
                    for (int i = 0; i < _tempBufPlay.length / 2; i++) {
                        nAudioTemp = (short) (_tempBufPlay[2 * i] & 0x00FF);
                        nAudioTemp2 = (short) (_tempBufPlay[2 * i + 1] & 0x00FF);
                        nAudioTemp2 <<= 8;

                        lAudioTemp = (long) (nAudioTemp | nAudioTemp2);
                        if (nAndroidVersion > 18) {
                            lAudioTemp = (lAudioTemp / 4) * 5;
                        } else {
                            lAudioTemp = (lAudioTemp / 3) * 4;
                        }
                        if (lAudioTemp > 32000) {
                            lAudioTemp = 32000;
                        } else if (lAudioTemp < -32000) {
                            lAudioTemp = -32000;
                        }

                        _tempBufPlay[2 * i] = (byte) ((short) (lAudioTemp & 0x00ff));
                        _tempBufPlay[2 * i + 1] = (byte) ((short) ((lAudioTemp >> 8) & 0x00ff));
                    }
                } catch (Exception e) {
                    DoLog("Set play thread priority failed: " + e.getMessage());
                }
            }

            // Copies each mono sample into left and right. lengthInBytes must be at most 960; a
            // larger value runs past the 1920-byte array, and the catch below then returns the
            // count unchanged.
            for (int i = 0; i < lengthInBytes / 2; i++) {
                _tempBufPlay2Chnl[4 * i] = _tempBufPlay[2 * i];
                _tempBufPlay2Chnl[4 * i + 1] = _tempBufPlay[2 * i + 1];
                _tempBufPlay2Chnl[4 * i + 2] = _tempBufPlay[2 * i];
                _tempBufPlay2Chnl[4 * i + 3] = _tempBufPlay[2 * i + 1];

            }

            int written = _audioTrack.write(_tempBufPlay2Chnl, 0, 2 * lengthInBytes);

            ((Buffer) _playBuffer).rewind();

            // Counts stereo frames written: 1920 bytes adds 480.
            _bufferedPlaySamples += (written >> 2);

            // Subtracts the head's movement since the last call: a head of 4800 before and 5280
            // now removes 480. If the head went backwards, the old position counts as 0, so the
            // whole new value is subtracted.
            int samplesPlayed = _audioTrack.getPlaybackHeadPosition();
            if (samplesPlayed < _playPosition) { // Wrap or reset by driver
                _playPosition = 0;
            }
            _bufferedPlaySamples -= (samplesPlayed - _playPosition);
            _playPosition = samplesPlayed;

            // StopPlayback could not take the lock during this block, so the track is released
            // here; the next PlayAudio then returns -2.
            if (_isStopPlayed) {
                _audioTrack.release();
                _audioTrack = null;
            }

            // Accounting is already updated when a short write returns -1.
            if (written != 2 * lengthInBytes) {
                return -1;
            }
        } catch (Exception e) {
            // The exception is only logged, and the current buffered count is still returned.
            DoLogErr("PlayAudio try failed: " + e.getMessage());
        } finally {
            _playLock.unlock();
        }
        return _bufferedPlaySamples;
    }

    /**
     * Returns -1 only when no AudioManager can be obtained, otherwise 0.
     */
    @SuppressWarnings("unused")
    private int SetPlayoutSpeaker(boolean loudspeakerOn) {
        if (_audioManager == null && _context != null) {
            _audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (_audioManager == null) {
            DoLogErr("Could not change audio routing - no audio manager");
            return -1;
        }
        int nAndroidVersion = android.os.Build.VERSION.SDK_INT;

        // On SDK 3 and 4 only the audio mode switches routing: normal mode for the loudspeaker,
        // in-call mode otherwise.
        if ((3 == nAndroidVersion) || (4 == nAndroidVersion)) {
            if (loudspeakerOn) {
                _audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                _audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        } else if (true == android.os.Build.BRAND.equals("Samsung") || true == android.os.Build.BRAND.equals("samsung")) {
            // For the brand spelled Samsung or samsung on SDK 5 to 7, turning the speaker on sets
            // in-call mode first, and turning it off clears speakerphone before going back to
            // normal mode.
            if ((5 == nAndroidVersion) || (6 == nAndroidVersion) || (7 == nAndroidVersion)) {
                if (loudspeakerOn) {
                    _audioManager.setMode(AudioManager.MODE_IN_CALL);
                    _audioManager.setSpeakerphoneOn(loudspeakerOn);
                } else {
                    _audioManager.setSpeakerphoneOn(loudspeakerOn);
                    _audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            } else {
                _audioManager.setSpeakerphoneOn(loudspeakerOn);
            }
        } else {
            _audioManager.setSpeakerphoneOn(loudspeakerOn);
        }

        return 0;
    }

    /**
     * Returns 0 once the level is handed to the AudioManager, or -1 with no manager; the level is
     * not range-checked here.
     */
    @SuppressWarnings("unused")
    private int SetPlayoutVolume(int level) {
        // create audio manager if needed
        if (_audioManager == null && _context != null) {
            _audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        }
        int retVal = -1;
        if (_audioManager != null) {
            // The volume methods use the stream that InitPlayback chose.
            _audioManager.setStreamVolume(_streamType, level, 0);
            retVal = 0;
        }
        return retVal;
    }

    @SuppressWarnings("unused")
    private int GetPlayoutVolume() {
        // create audio manager if needed
        if (_audioManager == null && _context != null) {
            _audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        }

        int level = -1;

        if (_audioManager != null) {
            level = _audioManager.getStreamVolume(_streamType);
        }
        return level;
    }

    @SuppressWarnings("unused")
    private int GetMaxPlayoutVolume() {
        // create audio manager if needed
        if (_audioManager == null && _context != null) {
            _audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        }

        int level = -1;

        if (_audioManager != null) {
            level = _audioManager.getStreamMaxVolume(_streamType);
        }
        return level;
    }

    private void DoLog(String msg) {
        Log.d(logTag, msg);
    }

    private void DoLogErr(String msg) {
        Log.e(logTag, msg);
    }

}
