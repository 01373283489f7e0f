/*
 * Shows CenterType items in a spinner, labelled by their name; layout, the prompt header and
 * colouring all come from LabelSpinnerAdapter.
 */
package ir.calvitix.pezikato.view;

import android.content.Context;
import android.widget.Spinner;

import ir.calvitix.pezikato.models.CenterType;

import java.util.ArrayList;

public class CenterTypeSpinnerAdapter extends LabelSpinnerAdapter<CenterType> {

    public CenterTypeSpinnerAdapter(Context context, int textViewId, ArrayList<CenterType> items, Spinner spinner) {
        super(context, textViewId, items, spinner);
    }

    @Override
    protected String getLabel(CenterType item) {
        return item.getName();
    }
}
