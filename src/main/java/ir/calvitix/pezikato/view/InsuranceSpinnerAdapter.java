/*
 * Shows Insurance items in a spinner, labelled by their name; layout, the prompt header and
 * colouring all come from LabelSpinnerAdapter.
 */
package ir.calvitix.pezikato.view;

import android.content.Context;
import android.widget.Spinner;

import ir.calvitix.pezikato.models.Insurance;

import java.util.ArrayList;

public class InsuranceSpinnerAdapter extends LabelSpinnerAdapter<Insurance> {

    public InsuranceSpinnerAdapter(Context context, int textViewId, ArrayList<Insurance> items, Spinner spinner) {
        super(context, textViewId, items, spinner);
    }

    @Override
    protected String getLabel(Insurance item) {
        return item.getName();
    }
}
