/*
 * Builds a multipart/form-data POST body by hand and sends it over one HttpURLConnection. The
 * constructor opens the connection and its output stream right away. Each add method then writes a
 * boundary line, the part headers, a blank line and the content. Text goes through a PrintWriter
 * in the given charset, but file bytes go straight to the underlying stream, so every text write
 * is flushed before raw bytes follow. finish must come last: it writes the closing boundary,
 * closes the writer and reads the reply.
 */
package ir.calvitix.myutils.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection. Parts are written in the order they are added;
 * finish() ends the body and returns the reply.
 */
public class MultipartUtility {
    /**
     * Multipart lines must end in CRLF on every platform, so lines are ended by appending this
     * rather than by println.
     */
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is the current milliseconds between "===" marks, such as ===<millis>===,
        // and it must not occur inside any part's content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects and fixes the request headers, so every setRequestProperty call
        // has to come before it.
        outputStream = httpConn.getOutputStream();
        // Autoflush only acts on println, printf and format, so the append calls here still need
        // the explicit flush calls.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // The flush pushes the encoded text into the connection stream, so it lands in order
        // before anything written to outputStream directly.
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type is guessed from the file extension only, and it is null when the extension is
        // unknown.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // This flush is required because the file bytes below bypass the writer's buffer and would
        // otherwise land before these headers.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // read may return fewer than 4096 bytes and returns -1 at end of file, so only bytesRead
        // bytes are copied each time.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // The CRLF after the content ends the part, and the next boundary line follows it.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the reply's lines joined without newlines (the error body for a
     * non-2xx status).
     */
    public String finish() throws IOException {
        // The closing delimiter is the boundary with a trailing "--".
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the connection's output stream, which ends the request
        // body before the response is read.
        writer.close();

        // getResponseCode blocks until the status line arrives.
        int code = httpConn.getResponseCode();
        // getErrorStream can return null, for example when the error reply has no body, which the
        // null check below handles.
        InputStream is = (code >= 200 && code <= 299) ? httpConn.getInputStream() : httpConn.getErrorStream();
        StringBuilder response = new StringBuilder();
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a reply "a\nb" comes back as "ab".
                response.append(line);
            }
            reader.close();
        }
        httpConn.disconnect();
        return response.toString();
    }
}
