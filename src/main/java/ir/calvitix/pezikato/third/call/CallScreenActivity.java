/*
 * Shows an ongoing call whose id arrives in the CALL_ID extra, with the name, category and image
 * taken from other extras. Once the SinchService binding connects, it looks the call up and
 * attaches a listener that updates the status text, progress tone and audio routing. It also
 * starts a once-a-second loop that pushes the mute and speaker flags to the audio controller. A
 * second loop, started in onCreate, reports call length to the server every ten seconds for
 * non-consultants and refreshes the shown credit. Between onResume and onPause, a Timer redraws
 * the duration twice a second, and both loops stop when onDestroy sets repeatingThreadFinished.
 */
package ir.calvitix.pezikato.third.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

    public class CallScreenActivity extends BaseActivity {

        static final String TAG = CallScreenActivity.class.getSimpleName();
        private String mCallId;
        private AudioPlayer mAudioPlayer;
        private Timer mTimer;
        private UpdateCallDurationTask mDurationTask;
        private TextView callState;
        private TextView catName;
        private TextView name;
        private TextView callDuration;
        private TextView creditTV;
        private ImageView muteBtn;
        private ImageView speakerBtn ;
        private ImageView declineButton;
        private ImageView imageIV;
        boolean isSpeaker = false;
        boolean isMute = false;
        /**
         * When true, the credit row is hidden, the default profile image is set and no call length
         * is reported.
         */
        boolean is_consultant = false;
        /**
         * Read once in onCreate for the first display; later values come from the server replies.
         */
        int credit = 0;
        LinearLayout creditContainer;
        Context context;

        /**
         * Set in onServiceConnected. It stays null before then, so the reporting loop skips its
         * work until the call is known.
         */
        Call call;

        /**
         * Set by onCallEstablished and read by endCall to choose which toast to show.
         */
        private boolean isCallEstablished = false;
        String currentCallId = "";
        /**
         * Seconds already reported. Each pass sends the difference from the current duration along
         * with the total: with durations 12 then 23 seconds, the first pass sends 12 and the next
         * sends 11.
         */
        int last_length_sent = 0;
        private Thread repeatingThread;
        /**
         * Set only in onDestroy; both background loops check it before each pass.
         */
        private boolean repeatingThreadFinished = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.service_callscreen);
            context = this;
            // Plays the progress tone, which endCall and both listener end/establish callbacks
            // stop.
            mAudioPlayer = new AudioPlayer(this);
            callState = (TextView) findViewById(R.id.callState);
            catName = (TextView) findViewById(R.id.catName);
            name = (TextView) findViewById(R.id.name);
            callDuration = (TextView) findViewById(R.id.callDuration);
            creditTV = (TextView) findViewById(R.id.creditTV);
            speakerBtn = (ImageView) findViewById(R.id.speakerBtn);
            muteBtn = (ImageView) findViewById(R.id.muteBtn);
            declineButton = (ImageView) findViewById(R.id.declineButton);
            creditContainer = (LinearLayout) findViewById(R.id.creditContainer);
            imageIV = (ImageView) findViewById(R.id.imageIV);


            // getExtras() must be non-null, since every extra is read through it.
            currentCallId = getIntent().getExtras().getString("currentCallId", "");
            is_consultant = getIntent().getExtras().getBoolean("is_consultant", false);

            name.setText(getIntent().getExtras().getString("name"));
            catName.setText(getIntent().getExtras().getString("catName"));
            credit = User.getUserCredit(context);
            // A missing image_url becomes an empty string for the download helper.
            String url = getIntent().getExtras().containsKey("image_url") ? getIntent().getExtras().getString("image_url") : "";
            Statics.getImageFromUrl(context, url, new Statics.onImgDownload() {

                @Override
                public void onDownload(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageIV.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onPreDownload() {

                }
            });
            if (is_consultant) {
                imageIV.setImageResource(R.drawable.profile_img_default);
            }
            // Both toggles flip their flag, swap the background and call the audio controller
            // through the static BaseActivity interface, which must already be connected.
            muteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isMute = !isMute; // Changes the boolean value to its opposite

                    if (isMute) {
                        view.setBackground(context.getResources().getDrawable(R.drawable.mute_enable));

                        BaseActivity.mSinchServiceInterface.getClient().getAudioController().mute();
                    } else {
                        view.setBackground(context.getResources().getDrawable(R.drawable.mute));
                        BaseActivity.mSinchServiceInterface.getClient().getAudioController().unmute();
                    }
                }
            });
            speakerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSpeaker = !isSpeaker; // Changes the boolean value to its opposite

                    if (isSpeaker) {
                        view.setBackground(context.getResources().getDrawable(R.drawable.speaker_enable));
                        BaseActivity.mSinchServiceInterface.getClient().getAudioController().enableSpeaker();

                    } else {
                        view.setBackground(context.getResources().getDrawable(R.drawable.speaker));
                        BaseActivity.mSinchServiceInterface.getClient().getAudioController().disableSpeaker();

                    }
                }
            });
            if (is_consultant) {
                creditContainer.setVisibility(View.GONE);
            } else {
                creditTV.setText(Statics.getNumberWithComma(credit + "") + " ریال");
            }
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    endCall();
                }
            });
            mCallId = getIntent().getStringExtra("CALL_ID");


            // Runs off the UI thread every ten seconds until repeatingThreadFinished is set. It
            // does work only while the call exists and has not reached ENDED.
            repeatingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!repeatingThreadFinished) {

                        if (!is_consultant && call != null && !call.getState().equals(CallState.ENDED)) {

                            int offsetLength = call.getDetails().getDuration() - last_length_sent;
                            last_length_sent = call.getDetails().getDuration();

                            DataHelper.updateCallLength(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), currentCallId, offsetLength + "", call.getDetails().getDuration() + "", new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    // A null response or data skips the store, and a missing
                                    // data.credit field only prints the stack trace. Either way
                                    // the drawer and this screen are redrawn from the stored
                                    // credit.
                                    if (response != null && response.getData() != null) {
                                        try {
                                            User.setUserCredit(context, response.getData().getJSONObject("data").getString("credit"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Utils.updateDrawerCreditTV(context);
                                    creditTV.setText(Statics.getNumberWithComma(User.getUserCredit(context) + "") + " ریال");

                                }
                            });

                        }
                        try {
                            // An interrupt from onDestroy ends this sleep early; the exception is
                            // caught and the loop exits on the flag check.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            repeatingThread.start();
        }

        @Override
        protected void onDestroy() {
            // The flag is set before the interrupt, so the woken reporting thread sees it and
            // exits. The one-second loop from onServiceConnected is not interrupted and exits
            // after its current sleep.
            repeatingThreadFinished = true;
            repeatingThread.interrupt();
            super.onDestroy();
        }

        @Override
        public void onServiceConnected() {
            Toast.makeText(context, "در حال برقراری تماس...", Toast.LENGTH_LONG).show();
            // If the id is unknown the activity finishes, but the one-second loop below still
            // starts and runs until onDestroy.
            call = getSinchServiceInterface().getCall(mCallId);
            if (call != null) {
                call.addCallListener(new SinchCallListener());
                callState.setText("در حال برقراری تماس...");
            } else {
                Log.e(TAG, "Started with invalid callId, aborting.");
                finish();
            }
            // Each second, on the UI thread, the isSpeaker and isMute flags are applied to both
            // buttons and to the audio controller. These flags therefore decide the audio state,
            // and a speaker or mute change made elsewhere is overridden within about a second.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!repeatingThreadFinished) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSpeaker) {
                                    speakerBtn.setBackground(context.getResources().getDrawable(R.drawable.speaker_enable));

                                    BaseActivity.mSinchServiceInterface.getClient().getAudioController().enableSpeaker();

                                } else {
                                    speakerBtn.setBackground(context.getResources().getDrawable(R.drawable.speaker));
                                    BaseActivity.mSinchServiceInterface.getClient().getAudioController().disableSpeaker();

                                }
                                if (isMute) {
                                    muteBtn.setBackground(context.getResources().getDrawable(R.drawable.mute_enable));

                                    BaseActivity.mSinchServiceInterface.getClient().getAudioController().mute();
                                } else {
                                    muteBtn.setBackground(context.getResources().getDrawable(R.drawable.mute));
                                    BaseActivity.mSinchServiceInterface.getClient().getAudioController().unmute();
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            t.start();
        }

        @Override
        public void onPause() {
            super.onPause();
            // mTimer and mDurationTask are created in onResume, which always precedes onPause. A
            // cancelled Timer cannot be reused, so a fresh pair is made on each resume.
            mDurationTask.cancel();
            mTimer.cancel();
        }

        @Override
        public void onResume() {
            super.onResume();
            mTimer = new Timer();
            mDurationTask = new UpdateCallDurationTask();
            // No delay and a 500 ms period. The task runs on the Timer's own thread and hops to
            // the UI thread to touch the view.
            mTimer.schedule(mDurationTask, 0, 500);
        }

        @Override
        public void onBackPressed() {
            // User should exit activity by ending call, not by going back.
        }

        /**
         * Called from the decline button and from onCallEnded. It fetches the call again by
         * mCallId rather than using the field, hangs up if found, and always finishes the
         * activity.
         */
        private void endCall() {
            if (isCallEstablished) {
                Toast.makeText(CallScreenActivity.this, "تماس پایان یافت.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CallScreenActivity.this, "تماس برقرار نشد.", Toast.LENGTH_LONG).show();
            }
            mAudioPlayer.stopProgressTone();
            Call call = getSinchServiceInterface().getCall(mCallId);
            if (call != null) {
                call.hangup();
            }
            finish();
        }

        /**
         * Splits into whole minutes and leftover seconds, each padded to at least two digits: 125
         * gives 02:05, and 6000 gives 100:00.
         */
        private String formatTimespan(int timespan) {
            long totalSeconds = timespan;
            long minutes = totalSeconds / 60;
            long seconds = totalSeconds % 60;
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }

        private void updateCallDuration() {
            // Does nothing while the service returns no call for mCallId.
            Call call = getSinchServiceInterface().getCall(mCallId);
            if (call != null) {
                callDuration.setText(formatTimespan(call.getDetails().getDuration()));
            }
        }

        private class UpdateCallDurationTask extends TimerTask {

            @Override
            public void run() {
                CallScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCallDuration();
                    }
                });
            }
        }

        /**
         * Attached in onServiceConnected; its callbacks drive the status text, tone, volume stream
         * and the end of the screen.
         */
        private class SinchCallListener implements CallListener {

            @Override
            public void onCallEnded(Call call) {

                CallEndCause cause = call.getDetails().getEndCause();
                Log.d(TAG, "Call ended. Reason: " + cause.toString());

                // Show call ended message immediately
                callState.setText("پایان تماس");

                mAudioPlayer.stopProgressTone();
                // Returns volume keys to the default stream, undoing the voice-call stream chosen
                // when the call was established.
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

                call.getDetails().toString();
                Toast.makeText(CallScreenActivity.this, "تماس پایان یافت.", Toast.LENGTH_LONG).show();
                endCall();
            }

            @Override
            public void onCallEstablished(Call call) {
                isCallEstablished = true; // The call is successful!
                Log.d(TAG, "Call established");

                mAudioPlayer.stopProgressTone();
                callState.setText("تماس برقرار شده");
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                // Enable automatic audio switching
                AudioController audioController = getSinchServiceInterface().getAudioController();
                audioController.disableSpeaker();
                audioController.enableAutomaticAudioRouting(true, AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO);

            }

            @Override
            public void onCallProgressing(Call call) {
                callState.setText("در حال برقراری تماس...");
                // The tone plays until onCallEstablished or onCallEnded stops it.
                mAudioPlayer.playProgressTone();
            }

            /**
             * Left empty, so no push notification is sent for the call.
             */
            @Override
            public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
            }

        }



}
