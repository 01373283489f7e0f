/*
 * Maps a chat attachment URL to a local file in a fixed folder on external storage, reports
 * whether that file is present, decodes it as a bitmap, and downloads it on a background thread.
 * Every path is built from the folder plus getFileName, which keeps the URL's last segment with
 * its leading slash. saveAttachment creates an empty file first. A worker thread then streams the
 * response into it and reports progress and the result to a DownloadListener.
 * isAttachmentDownloaded counts a file only when it is non-empty, which the fresh placeholder is
 * not.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import ir.calvitix.myutils.utils.DbHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChatAttachmentUtility {


    /**
     * onPreDownload runs on the caller's thread before any file work, and the other two run on the
     * worker thread. Progress is a percentage, sent only when the server gives a length. Once the
     * worker starts, completion comes once, with the file, or with null when the request fails.
     */
    public interface DownloadListener {
        void onPreDownload();

        void onDownlodProgress(int progress);

        void onDownloadComplete(File downloadedFile);
    }

    /**
     * Root of every attachment path; getFileName supplies the rest, leading slash included.
     */
    String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/messages";
    DbHandler dbHandler;
    Context context;

    public ChatAttachmentUtility(Context context) {
        this.context = context;
        dbHandler = new DbHandler(context);
    }

    public Bitmap getDownloadedImgBitmap(String url) {
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, so
        // an absent attachment yields null here.
        File file = new File(folder + "/" + getFileName(url));
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Only builds the path; the file may not exist yet.
     */
    public File getDownloadedFile(String url) {
        return new File(folder + "/" + getFileName(url));
    }

    public boolean isAttachmentImage(String url) {
        // Only png, jpg and jpeg count, compared after getMimeType has lowercased the type.
        return getMimeType(url).equals("image/png") || getMimeType(url).equals("image/jpg") || getMimeType(url).equals("image/jpeg");
    }

    public boolean isAttachmentDownloaded(String url) {
        Log.d("attachmentUrl", url);
        // The literal "null" string, an empty URL and an extensionless last segment all count as
        // not downloaded. The non-short-circuit "|" evaluates all three tests.
        if (url.equals("null") | url.length() == 0 | url.lastIndexOf(".") < url.lastIndexOf("/"))
            return false;
        File file = new File(folder + "/" + getFileName(url));
        // The length test keeps the empty file that saveAttachment creates before downloading from
        // counting as downloaded.
        return file.exists() && file.length() > 0;
    }

    public void saveAttachment(final String urlString, final DownloadListener listener) {

        // Called before any file work, on the caller's thread.
        listener.onPreDownload();

        // getFileName already starts with a slash, so no separator is added here; the other
        // methods add one, and File collapses the doubled slash.
        File file = new File(folder + getFileName(urlString));
        try {

            // Creates the folder on first use. An IOException here is only printed, and opening
            // the stream below decides whether the download starts.
            getFileDir(file).mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        final File finalFile = file;
        try {
            // The stream is opened on the caller's thread; if that fails, no thread starts and the
            // listener gets no completion call.
            final OutputStream fos = new FileOutputStream(file);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Waits 300 ms before connecting.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    URL url = null;
                    InputStream input = null;
                    HttpURLConnection urlConnection = null;
                    boolean completed = false;

                    try {
                        url = new URL(urlString);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();

                        // Any status other than 200 goes to the catch below, just like a network
                        // error.
                        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + urlConnection.getResponseCode());
                        }
                        // Returns -1 when the server sends no length, which turns off progress
                        // reports.
                        int fileLength = urlConnection.getContentLength();

                        // download the file
                        input = urlConnection.getInputStream();

                        byte data[] = new byte[4096];
                        long total = 0;
                        int count;
                        // Reads up to 4096 bytes at a time until the stream ends.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0) {
                                // total is a long, so total * 100 can't overflow an int. For
                                // example, 2048 of 8192 bytes gives 25, and the last chunk gives
                                // 100.
                                listener.onDownlodProgress((int) (total * 100 / fileLength));
                            }

                            fos.write(data, 0, count);
                        }
                        // Set only after the whole body is written; the finally block reads it to
                        // decide on the success call.
                        completed = true;

                    } catch (Exception e) {
                        // A refused or broken download leaves no file, so it is not taken as
                        // downloaded, and the listener hears of it once, with null.
                        finalFile.delete();
                        listener.onDownloadComplete(null);
                    } finally {

                        try {
                            // Streams are closed before the success call, so the listener receives
                            // a complete file.
                            if (fos != null) fos.close();
                            if (input != null) input.close();
                        } catch (IOException ignored) {
                        }

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                            // Both branches report success the same way; only the connection
                            // release depends on one having been opened.
                            if (completed) listener.onDownloadComplete(finalFile);
                        } else {
                            if (completed) listener.onDownloadComplete(finalFile);
                        }
                    }
                }
            }).start();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private File getFileDir(File file) {
        // Keeps everything before the last slash, which is the parent directory.
        return new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/")));
    }


    public static String getFileName(String urlString) {
        // A last segment without an extension is taken whole.
        if (urlString.lastIndexOf(".") < urlString.lastIndexOf("/"))
            return urlString.substring(urlString.lastIndexOf("/"));
        return urlString.substring(urlString.lastIndexOf("/"), urlString.lastIndexOf(".")) + getFileSuffix(urlString);
    }

    public static String getFileSuffix(String urlString) {
        // The suffix keeps its dot: '.jpg' for '.../a.jpg'.
        return urlString.substring(urlString.lastIndexOf("."), urlString.length());
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // An extension Android doesn't know returns the literal string "null" rather than a
            // null reference, so isAttachmentImage simply finds no match.
            if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) == null)
                return "null";
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension).toLowerCase();
        }
        return type;
    }

}
