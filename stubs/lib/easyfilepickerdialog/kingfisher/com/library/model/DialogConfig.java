/*
 * Stand-in for the easy file picker dialog library's DialogConfig
 * (easyfilepickerdialog.kingfisher.com.library.model): the folder the picker lists and the file
 * extensions it shows. This stand-in always picks one file and never a folder, so those two
 * switches change nothing.
 */
package easyfilepickerdialog.kingfisher.com.library.model;

public class DialogConfig {

    private String initialDirectory;
    private SupportFile[] supportFiles = new SupportFile[0];

    public String getInitialDirectory() {
        return initialDirectory;
    }

    public SupportFile[] getSupportFiles() {
        return supportFiles;
    }

    public static class Builder {

        private DialogConfig config = new DialogConfig();

        public Builder enableMultipleSelect(boolean enable) {
            return this;
        }

        public Builder enableFolderSelect(boolean enable) {
            return this;
        }

        public Builder initialDirectory(String path) {
            config.initialDirectory = path;
            return this;
        }

        public Builder supportFiles(SupportFile... files) {
            config.supportFiles = files;
            return this;
        }

        public DialogConfig build() {
            return config;
        }
    }
}
