package ir.calvitix.myutils.utils;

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

/**
 * `ArrayAdapter` that binds each `MultiSelectDialog.Item` to a row with a name label and a
 * checkbox. It keeps the item's selection flag in step with the checkbox, whether the box itself
 * or the whole row is tapped.
 */
public class MultiSelectListViewAdapter extends ArrayAdapter<MultiSelectDialog.Item> {

    public List<MultiSelectDialog.Item> items;

    public MultiSelectListViewAdapter(Context context, int resource, List<MultiSelectDialog.Item> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Recycled rows are reused, so every binding step below must reset state left over
            // from the row's previous item.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_multiselect, null);
        }

        final MultiSelectDialog.Item item = getItem(position);

        if (item != null) {
            TextView name = (TextView) convertView.findViewById(R.id.nameTv);
            final AppCompatCheckBox checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkBox);
            RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.container);

            // The listener is replaced before `setChecked` is called. Otherwise a recycled row's
            // old listener would fire on that call and write this item's state into the previous
            // item. The new listener fires too and just writes back the same value.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.setSelected(b);
                }
            });
            if (items.get(position).isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            name.setText(item.getName());

            // Tapping anywhere on the row toggles both the item flag and the checkbox; the
            // checkbox listener then sets the same flag again, with no other effect.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

        return convertView;
    }

}
