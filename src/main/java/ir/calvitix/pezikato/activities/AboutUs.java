/*
 * Shows an about screen. It sets up the shared drawer, back button and toolbar title, then reads
 * this app's own package info and writes its version name and version code into versionTv. If the
 * package lookup fails, the stack trace is printed and the text view keeps its layout text.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.utils.Utils;

public class AboutUs extends Activity {

    Context context;
    int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        context = this;
        Utils.instantiateDrawer(AboutUs.this);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "درباره پزیکاتو");
        TextView versionTv = findViewById(R.id.versionTv);

        try {
            PackageInfo pInfo = getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pInfo.versionCode;
            String versionName = pInfo.versionName;
            // Name and code are joined with a dot: versionName "1.2" and versionCode 7 give a
            // label ending in "1.2.7".
            versionTv.setText("نسخه فعلی : " + versionName + "." + versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
