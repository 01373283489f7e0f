/*
 * Stand-in for the easy file picker dialog library's FilePickerDialogFragment
 * (easyfilepickerdialog.kingfisher.com.library.view): a plain list dialog of the files directly
 * in the configured folder whose names end with one of the supported extensions, sorted by name.
 * Tapping one reports it (as a one-file list) and closes the dialog.
 */
package easyfilepickerdialog.kingfisher.com.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import easyfilepickerdialog.kingfisher.com.library.model.DialogConfig;
import easyfilepickerdialog.kingfisher.com.library.model.SupportFile;

public class FilePickerDialogFragment extends DialogFragment {

    public interface OnFilesSelectedListener {
        void onFileSelected(List<File> files);
    }

    private DialogConfig config;
    private OnFilesSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<File> files = new ArrayList<>();
        File[] all = new File(config.getInitialDirectory()).listFiles();
        if (all != null) {
            for (File file : all) {
                for (SupportFile support : config.getSupportFiles()) {
                    if (file.isFile() && file.getName().toLowerCase().endsWith(support.getExtension())) {
                        files.add(file);
                        break;
                    }
                }
            }
        }
        Collections.sort(files);
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(config.getInitialDirectory())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list dialog closes itself after a tap.
                        listener.onFileSelected(Collections.singletonList(files.get(which)));
                    }
                })
                .create();
    }

    public static class Builder {

        private FilePickerDialogFragment fragment = new FilePickerDialogFragment();

        public Builder configs(DialogConfig config) {
            fragment.config = config;
            return this;
        }

        public Builder onFilesSelected(OnFilesSelectedListener listener) {
            fragment.listener = listener;
            return this;
        }

        public FilePickerDialogFragment build() {
            return fragment;
        }
    }
}
