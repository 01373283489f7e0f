/*
 * Stand-in for the easy file picker dialog library's SupportFile
 * (easyfilepickerdialog.kingfisher.com.library.model): a file extension the picker lists.
 * The list shows plain names, so the icon is not used.
 */
package easyfilepickerdialog.kingfisher.com.library.model;

public class SupportFile {

    private String extension;

    public SupportFile(String extension, int icon) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
