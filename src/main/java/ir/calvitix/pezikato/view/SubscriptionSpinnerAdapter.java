/*
 * Lists Subscription plans in a spinner through LabelSpinnerAdapter, with the constructor
 * arguments passed straight up and getLabel giving each entry's text.
 */
package ir.calvitix.pezikato.view;

import android.content.Context;
import android.widget.Spinner;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.models.Subscription;

import java.util.ArrayList;

public class SubscriptionSpinnerAdapter extends LabelSpinnerAdapter<Subscription> {

    public SubscriptionSpinnerAdapter(Context context, int textViewId, ArrayList<Subscription> items, Spinner spinner) {
        super(context, textViewId, items, spinner);
    }

    /**
     * A paid plan shows its price after the name.
     */
    @Override
    protected String getLabel(Subscription item) {
        // A price above zero is turned into a string for Statics.getNumberWithComma, and the
        // currency word follows it; a price of zero or below leaves the bare name.
        if (item.getPrice() > 0)
            return item.getName() + " - " + Statics.getNumberWithComma(item.getPrice() + "") + " ریال";
        return item.getName();
    }
}
