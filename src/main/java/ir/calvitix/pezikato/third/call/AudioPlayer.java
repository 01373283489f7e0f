/*
 * Starts and stops a generated ring-back tone on the voice-call stream, keeping at most one
 * ToneGenerator alive.
 */
package ir.calvitix.pezikato.third.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the ring-back ("progress") tone while an outgoing call is ringing. The tone comes from
 * ToneGenerator, so no sound file of the app is needed.
 */
public class AudioPlayer {

    private ToneGenerator mProgressTone;

    /**
     * The context is not kept.
     */
    public AudioPlayer(Context context) {
    }

    public void playProgressTone() {
        // Any earlier generator is released first, so repeated calls keep only one alive.
        stopProgressTone();
        // The volume is 80 on ToneGenerator's 0-100 scale.
        mProgressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        mProgressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    /** Does nothing when no tone is playing. */
    public void stopProgressTone() {
        if (mProgressTone != null) {
            mProgressTone.stopTone();
            mProgressTone.release();
            // The field is cleared, so a second stop does nothing.
            mProgressTone = null;
        }
    }
}
