/*
 * Stand-in for the Sinch calling SDK's AudioController (com.sinch.android.rtc): mute and
 * loudspeaker go to the device's AudioManager (microphone mute, speakerphone), which is where
 * their state can be read. No audio is routed.
 */
package com.sinch.android.rtc;

import android.content.Context;
import android.media.AudioManager;

public class AudioController {

    public enum UseSpeakerphone {
        SPEAKERPHONE_AUTO
    }

    private final AudioManager audioManager;

    AudioController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void mute() {
        // Sets AudioManager's device-wide microphone mute, rather than muting only the call's
        // outgoing audio as Sinch does.
        audioManager.setMicrophoneMute(true);
    }

    public void unmute() {
        audioManager.setMicrophoneMute(false);
    }

    public void enableSpeaker() {
        audioManager.setSpeakerphoneOn(true);
    }

    public void disableSpeaker() {
        audioManager.setSpeakerphoneOn(false);
    }

    public void enableAutomaticAudioRouting(boolean enabled, UseSpeakerphone useSpeakerphone) {
        // No headset or proximity routing here: the speaker stays as last set.
    }
}
