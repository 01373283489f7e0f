/*
 * Shown while the device has no network. A background thread polls the connection and, once it is
 * back and the screen is in the foreground, moves on to RootRegisterActivity. The buttons open
 * Wi-Fi settings or the mobile data usage screen, or, for a logged-in user, RootMainActivity.
 * onPause and onResume write isAppClosed on the main thread, and the polling thread reads it; that
 * is how navigation is held until the user returns.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.User;

public class NoConnectionAct extends Activity {
    Context context;
    /**
     * exit_click stays true for two seconds after an exit press; isAppClosed is true while the
     * screen is paused.
     */
    private boolean exit_click, isAppClosed;
    Button offlineBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        context = this;

        offlineBtn = (Button) findViewById(R.id.offlineBtn);
        // The offline button is hidden unless a user is logged in.
        if (!User.isLogedIn(context)) {
            offlineBtn.setVisibility(View.GONE);
        }

        isAppClosed = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms. While the screen is paused the loop keeps waiting even when
                // connected, so navigation happens only in the foreground. The thread ends after
                // navigating, or without navigating once the screen is destroyed.
                while (isAppClosed || !Statics.haveNetworkConnection(context)) {
                    if (isDestroyed())
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Statics.gotoActivity(context, RootRegisterActivity.class, true);
            }
        }).start();
    }

    public void wifiBtnClick(View v) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void mobileDataBtnClick(View v) {
        // Opens the settings app's data usage screen by explicit class name. If a device's
        // settings app has no such class, startActivity throws ActivityNotFoundException.
        Intent intent
                = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(
                "com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        isAppClosed = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isAppClosed = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity, available from API 16, finishes this and the activities below it in the
        // same task. Older versions finish only this screen and then end the process with
        // System.exit.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            ((Activity) context).finish();
            System.exit(0);
        }

    }

    public void exit() {

        // A second press within two seconds opens RootRegisterActivity with CLEAR_TOP and the EXIT
        // extra, then closes this screen. A first press only shows the toast.
        if (exit_click) {
            Intent intent = new Intent(this.getApplicationContext(), RootRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(context, "جهت خروج ، یکبار دیگر بازگشت را فشار دهید", Toast.LENGTH_SHORT).show();
        }
        // Set after either branch. The delayed reset clears it after 2000 ms, so each press opens
        // a new two-second window.
        exit_click = true;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                exit_click = false;
            }
        }, 2000);
    }

    public void offlineBtnClick(View view) {
        Intent intent = new Intent(this.getApplicationContext(), RootMainActivity.class);
        // CLEAR_TOP removes activities above an existing RootMainActivity in the task; the EXIT
        // extra is left for that activity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        finish();
    }
}
