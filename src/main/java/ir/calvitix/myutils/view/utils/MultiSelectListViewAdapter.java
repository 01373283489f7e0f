/*
 * Renders MultiSelectDialog.Item rows as a label with a checkbox and keeps each Item's selection
 * flag in step with its checkbox. Rows are recycled through convertView. Listeners are attached
 * again for the current item on every bind, so a reused view never writes to the item it showed
 * before.
 */
package ir.calvitix.myutils.view.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import ir.calvitix.myutils.R;

import java.util.List;

public class MultiSelectListViewAdapter extends ArrayAdapter<MultiSelectDialog.Item> {

    public MultiSelectListViewAdapter(Context context, int textViewResourceId, List<MultiSelectDialog.Item> values) {
        super(context, textViewResourceId, values);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;

        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Always inflates row_multiselect, not the resource id passed to the constructor.
            v = vi.inflate(R.layout.row_multiselect, null);
        } else {
            v = convertView;
        }

        final MultiSelectDialog.Item item = getItem(position);
        if (item != null) {

            TextView nameTv = v.findViewById(R.id.nameTv);
            final AppCompatCheckBox checkBox = v.findViewById(R.id.checkBox);
            RelativeLayout container = v.findViewById(R.id.container);

            // The listener is replaced before setChecked. If setChecked ran first, the recycled
            // checkbox would fire its old listener and change the previous row's item.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                }
            });
            checkBox.setChecked(item.isSelected());

            nameTv.setText(item.getName());
            // A tap anywhere on the row toggles the checkbox and the item's flag together.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        item.setSelected(false);
                        checkBox.setChecked(false);
                    } else {
                        item.setSelected(true);
                        checkBox.setChecked(true);
                    }
                }
            });
        }

        return v;
    }

}
