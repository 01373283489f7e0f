/*
 * Decides on every start which screen comes next and shows no layout of its own. The checks run in
 * order: connectivity first, then the stored login flag. An offline user therefore reaches
 * NoConnectionAct even when logged in.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.os.Bundle;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;

/**
 * The launcher, and the screen that login, registration and every "retry" restart. It routes:
 * offline to NoConnectionAct, nobody logged in to RootRegisterActivity, otherwise it refreshes
 * the cached general_info from the server and opens RootMainActivity.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Statics.haveNetworkConnection(this)) {
            Statics.gotoActivity(this, NoConnectionAct.class, true);
        } else if (!User.isLogedIn(this)) {
            Statics.gotoActivity(this, RootRegisterActivity.class, true);
        } else {
            // RootMainActivity only reads the cache, so it is filled before it opens. A failed
            // refresh keeps the previous copy.
            DataHelper.updateGeneralInfo(this, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                }

                @Override
                public void onDataGet(Response res) {
                    // The main screen opens whatever the result, and only after the update reports
                    // back, because res is not inspected.
                    Statics.gotoActivity(Splash.this, RootMainActivity.class, true);
                }
            });
        }
    }
}
