/*
 * Supplies the Google Maps info window for a marker, building it from the marker's tag and the
 * JSON in its snippet. A "center" tag gives a name, category and picture. A "free_insurance" tag
 * gives a name and a description cut to 50 characters. The map draws the window as a still image,
 * so a picture that arrives later is written into the center, saved back into the snippet as JSON,
 * and shown by calling showInfoWindow again.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Center;
import ir.calvitix.pezikato.models.MinimalFreeInsurance;
import ir.calvitix.pezikato.view.CircleImageView;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Replaced from the marker tag on every render, so the initial value is never read.
     */
    String type = "doctor";
    /**
     * Shared by every marker's download. It is reset when a download starts and set after the
     * first usable bitmap, so one download redraws the window at most once.
     */
    boolean imgDownloaded = false;

    private Context mContext;

    /**
     * Inflated once with no parent and reused for every marker. Each branch therefore sets every
     * field it shows, or the previous marker's values stay.
     */
    private final View mWindow;

    public CustomInfoWindowAdapter(Context context) {
        mContext = context;
        mWindow = LayoutInflater.from(context).inflate(R.layout.map_info_window, null);
    }

    private void renderWindow(final Marker marker, final View view) {
        // Every marker passed to this adapter needs a tag, or toString throws on null. A tag other
        // than the two handled here leaves the view as the last marker left it.
        type = marker.getTag().toString();
        if (type.equals("center")) {
            // A new Center is parsed from the snippet on each render. A downloaded bitmap is
            // reused only if it survives that JSON round trip.
            final Center center = Utils.getGsonParser().fromJson(marker.getSnippet(), Center.class);

            CircleImageView image = view.findViewById(R.id.image);
            TextView name = view.findViewById((R.id.name));
            TextView special = view.findViewById((R.id.special));


            // A type_flag of "0" shows the single name. Any other value shows first and last name
            // joined by a space.
            if (center.getType_flag().equals("0")) name.setText(center.getName());
            else name.setText(center.getF_name() + " " + center.getL_name());
            special.setText(center.getMainCat());
            image.setImageResource(R.drawable.doctor_avatar);
            if (center.getImage_url().length() > 0) {
                if (center.getImgBmp() != null) {
                    image.setImageBitmap(center.getImgBmp());
                } else {

                    Statics.getImageFromUrl(mContext, center.getImage_url(), new Statics.onImgDownload() {
                        @Override
                        public void onPreDownload() {
                            imgDownloaded = false;
                        }

                        @Override
                        public void onDownload(Bitmap bmp) {
                            // Store the image in the snippet and redraw the window once
                            if (!imgDownloaded && bmp != null) {
                                center.setImgBmp(bmp);
                                imgDownloaded = true;
                                marker.setSnippet(Utils.getGsonParser().toJson(center));
                                marker.showInfoWindow();
                            }
                        }
                    });
                }
            }

        } else if (type.equals("free_insurance")) {
            final MinimalFreeInsurance insur = Utils.getGsonParser().fromJson(marker.getSnippet(), MinimalFreeInsurance.class);

            CircleImageView image = view.findViewById(R.id.image);
            TextView name = view.findViewById((R.id.name));
            TextView special = view.findViewById((R.id.special));
            String desc = insur.getDiscription();
            // Example: an 80-character description becomes its first 50 characters plus "...", 53
            // in all. One of 50 or fewer is kept whole.
            if (desc != null && desc.length() > 50) desc = desc.substring(0, 50) + "...";


            name.setText(insur.getName());
            // Without a description the line is emptied, so the reused view doesn't keep the
            // previous marker's text.
            if (desc != null && desc.length() != 0 && !desc.equals("null")) {
                special.setText(desc);
            } else {
                special.setText("");
            }
            image.setImageResource(R.drawable.img_insurance_colored);


        }

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // This never returns null, so the map uses this view as the whole window and does not call
        // getInfoContents. That method renders the same view in the same way.
        renderWindow(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        renderWindow(marker, mWindow);
        return mWindow;
    }
}
