/*
 * Shows an activity whose only work is inflating its advertisement layout, with no further logic
 * of its own.
 */
package ir.calvitix.pezikato.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.calvitix.pezikato.R;

public class AdvertisementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
    }
}
