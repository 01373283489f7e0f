/*
 * Base for screens that talk to SinchService. onCreate binds to the service through the
 * application context and passes a Messenger the service can use to ask this screen to request a
 * runtime permission. On connection, the binder is cast to SinchServiceInterface and stored in a
 * static field shared by every instance and subclass, then the subclass hook onServiceConnected
 * runs. Disconnection clears the field and calls onServiceDisconnected. Because connection is
 * asynchronous, subclasses should use the interface only from their hook or later.
 */
package ir.calvitix.pezikato.third.call;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Public and static, so CallScreenActivity reads it directly. It holds whatever connection
     * arrived last and is null before the first one or after a disconnect.
     */
    public static SinchService.SinchServiceInterface mSinchServiceInterface;

    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 carries the permission name under the key REQUIRED_PESMISSION; it is
            // requested with request code 0.
            if (msg.what == 1) {
                String requiredPermission = msg.getData().getString("REQUIRED_PESMISSION");
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{requiredPermission}, 0);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
            onServiceDisconnected();
        }
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The binding was made through the application context, so it is released there; the
        // service stays for the other screens that still hold theirs.
        getApplicationContext().unbindService(this);
        super.onDestroy();
    }

    protected void onServiceConnected() {
        // for subclasses
    }

    protected void onServiceDisconnected() {
        // for subclasses
    }

    private void bindService() {
        Intent serviceIntent = new Intent(this, SinchService.class);
        serviceIntent.putExtra("MESSENGER", messenger);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        getApplicationContext().bindService(serviceIntent, this, BIND_AUTO_CREATE);
    }

}
