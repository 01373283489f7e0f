/*
 * Shows a dialog with a title, a checkbox list of Item objects and OK and close buttons, and
 * reports the items the user picked. MultiSelectListViewAdapter writes each checkbox state
 * straight into the Item it shows, so getSelectedItems only filters the list the adapter holds.
 * The caller's onOkClick runs for OK, close and dismissal alike. It receives a null view when
 * called for dismissal or through callOnClick.
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.calvitix.myutils.R;

import java.util.ArrayList;

public class MultiSelectDialog {
    Dialog dial;
    ListView listView;
    View.OnClickListener onOkClick;
    MultiSelectListViewAdapter adapter;
    /**
     * The constructor and setData replace this list. It must be the list given to the adapter, or
     * selections made in the list are never seen by getSelectedItems.
     */
    ArrayList<Item> items = new ArrayList<>();
    Context context;

    public MultiSelectDialog(Context c, String title, ArrayList<Item> items, View.OnClickListener onOkClick) {
        this.items = items;
        this.onOkClick = onOkClick;
        this.context = c;
        dial = Statics.getCleanDialog(c, R.layout.dialog_multi_select);
        TextView titleTv = (TextView) dial.findViewById(R.id.title);
        Button okBtn = (Button) dial.findViewById(R.id.okBtn);
        listView = (ListView) dial.findViewById(R.id.listView);
        ImageView btnClose = (ImageView) dial.findViewById(R.id.btnClose);
        titleTv.setText(title);
        okBtn.setOnClickListener(onOkClick);
        btnClose.setOnClickListener(onOkClick);
        // Any dismissal, including one through hide(), also runs onOkClick with a null view, so
        // the listener must not rely on its View argument.
        dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onOkClick.onClick(null);
            }
        });


        adapter = new MultiSelectListViewAdapter(c, R.layout.row_multiselect, items);
        listView.setAdapter(adapter);
    }

    /**
     * Swaps in a new list and a new adapter; selections on the old list are no longer read.
     */
    public void setData(ArrayList<Item> items) {
        this.items = items;
        adapter = new MultiSelectListViewAdapter(context, R.layout.row_multiselect, items);
        listView.setAdapter(adapter);
    }

    public void callOnClick() {
        onOkClick.onClick(null);
    }

    public void show() {
        if (dial != null) {
            dial.show();
        }
    }

    public void hide() {
        if (dial != null) {
            dial.dismiss();
        }
    }

    /**
     * Returns a new list of the items whose flag is set, in list order, or an empty list when none
     * are set.
     */
    public ArrayList<Item> getSelectedItems() {
        ArrayList<Item> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    /**
     * Holds one row's label, numeric id and selection flag; the adapter changes the flag as
     * checkboxes change.
     */
    public static class Item {
        private String name;
        private boolean isSelected;
        private int id;

        public Item(String name, int id, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
