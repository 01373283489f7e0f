/*
 * Lists Special items in a spinner through LabelSpinnerAdapter, with the constructor arguments
 * passed straight up and getLabel giving each entry's text, here the item's name alone.
 */
package ir.calvitix.pezikato.view;

import android.content.Context;
import android.widget.Spinner;

import ir.calvitix.pezikato.models.Special;

import java.util.ArrayList;

public class SpecialSpinnerAdapter extends LabelSpinnerAdapter<Special> {

    public SpecialSpinnerAdapter(Context context, int textViewId, ArrayList<Special> items, Spinner spinner) {
        super(context, textViewId, items, spinner);
    }

    @Override
    protected String getLabel(Special item) {
        return item.getName();
    }
}
