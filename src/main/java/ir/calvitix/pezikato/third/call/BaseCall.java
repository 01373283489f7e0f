/*
 * Gives code outside an activity the same SinchService binding as BaseActivity. The constructor
 * binds at once on the UI thread and hands over a Messenger for permission requests. The
 * connection callbacks store or clear a static interface private to this class before calling the
 * subclass hooks. The constructor's context must be an Activity, since it is cast for
 * runOnUiThread and for permission requests. Its owner must forward permission results to
 * onRequestPermissionsResult.
 */
package ir.calvitix.pezikato.third.call;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class BaseCall implements ServiceConnection{


    public Context context;
    private static SinchService.SinchServiceInterface mSinchServiceInterface;

    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String requiredPermission = msg.getData().getString("REQUIRED_PESMISSION");
                ActivityCompat.requestPermissions((Activity) context, new String[]{requiredPermission}, 0);
            }
        }
    });

    public BaseCall(Context context) {
        this.context = context;
        bindService();
    }



    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {

        Log.d("siiiinch","connect !!");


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



    public SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    /**
     * Requires a connected service, since the static interface is used without a null check to
     * retry the start once the permission dialog returns.
     */
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        for (int result : grantResults) {
        }
        mSinchServiceInterface.retryStartAfterPermissionGranted();

    }



    private void bindService() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(context, SinchService.class);
                serviceIntent.putExtra("MESSENGER", messenger);
                // Without BIND_AUTO_CREATE this binding does not create the service, so
                // onServiceConnected arrives only once the service exists through another start or
                // binding.
                context.bindService(serviceIntent, BaseCall.this, Context.BIND_IMPORTANT);
            }
        });

    }

    protected void onServiceConnected() {
        // for subclasses
    }

    protected void onServiceDisconnected() {
        // for subclasses
    }

}
