/*
 * Shows plain strings in a spinner, each string serving as its own label, with the header and
 * colouring rules of LabelSpinnerAdapter.
 */
package ir.calvitix.pezikato.view;

import android.content.Context;
import android.widget.Spinner;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends LabelSpinnerAdapter<String> {

    public CustomSpinnerAdapter(Context context, int textViewId, ArrayList<String> items, Spinner spinner) {
        super(context, textViewId, items, spinner);
    }

    @Override
    protected String getLabel(String item) {
        return item;
    }
}
