/*
 * ArrayAdapter's own getView and getDropDownView inflate or reuse the row and fill textViewId with
 * the item's toString. bind then overwrites that text with getLabel and sets the colour, so
 * subclasses only choose the label. The Spinner reference is used only to learn the current
 * selection when colouring the open list.
 */
package ir.calvitix.pezikato.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;

import java.util.ArrayList;

/**
 * The spinner adapters' shared logic: rows from layout spinner_item, the label written into the
 * given TextView id. The caller's list is kept, so adding to it and calling notifyDataSetChanged
 * shows the new items. Unless setHasHeader(false), row 0 is a grey prompt that cannot be picked.
 */
public abstract class LabelSpinnerAdapter<T> extends ArrayAdapter<T> {
    private final int textViewId;
    private final Spinner spinner;
    /**
     * Defaults to true, so the caller's list must begin with the prompt item unless this is turned
     * off.
     */
    private boolean hasHeader = true;

    public LabelSpinnerAdapter(Context context, int textViewId, ArrayList<T> items, Spinner spinner) {
        super(context, R.layout.spinner_item, textViewId, items);
        this.textViewId = textViewId;
        this.spinner = spinner;
    }

    protected abstract String getLabel(T item);

    public void setHasHeader(boolean hasHeader) {
        // Rows already drawn keep their old colour and enabled state until they are drawn again.
        this.hasHeader = hasHeader;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 cannot be tapped in the open list, but as the default selection it still shows in
        // the closed spinner.
        return !(hasHeader && position == 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position, true);
    }

    /**
     * In the open list the current choice is drawn in the theme colour.
     */
    private View bind(View row, int position, boolean dropDown) {
        // textViewId must name a TextView inside spinner_item; otherwise tv is null and setText
        // throws.
        TextView tv = (TextView) row.findViewById(textViewId);
        tv.setText(getLabel(getItem(position)));
        // Every branch sets a colour, because a recycled row keeps the colour of the item it
        // showed before. The header stays grey even while it is the selection.
        if (hasHeader && position == 0)
            tv.setTextColor(Color.GRAY);
        else if (dropDown && position == spinner.getSelectedItemPosition())
            tv.setTextColor(Statics.getColor(getContext(), R.color.colorPrimary));
        else
            tv.setTextColor(Color.BLACK);
        return row;
    }
}
