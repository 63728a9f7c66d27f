/*
 * Streams a multipart/form-data request body straight into an HttpURLConnection, so nothing is
 * buffered in memory. The constructor opens the connection and its output stream. add and addFile
 * each append one complete part and flush it. build writes the closing delimiter, sends the
 * request and reads the reply. Calls must follow that order, and build may be called only once,
 * because it closes the writer and with it the body.
 */
package com.TalraVio.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST. The connection is opened by the constructor, each part is written
 * as it is added, and build() ends the body and returns the server's reply. An empty file path
 * ("no picture chosen" in the callers) sends the file part without content, as a browser form does.
 */
public class FormPostBuilder {

    /**
     * Multipart headers and delimiters are CRLF-terminated, whatever the platform's line separator
     * is.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public FormPostBuilder(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        // The boundary is derived from the current time in milliseconds, so two builders created
        // in different milliseconds use different boundaries.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestUrl).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request property has to be set above this
        // line.
        outputStream = httpConn.getOutputStream();
        // PrintWriter auto-flushes only on println, printf and format, never on append, which is
        // why each method flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void add(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The value is written as-is after the blank line that ends the part's headers, encoded in
        // the builder's charset.
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFile(String fieldName, String filePath) throws IOException {
        File uploadFile = new File(filePath);
        String fileName = uploadFile.getName();
        // The type is guessed from the file name only, e.g. "photo.jpg" gives image/jpeg; an
        // unknown extension or an empty path gives null, which falls back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The headers must be flushed from the writer before raw file bytes go to the underlying
        // stream, or the bytes would land ahead of them.
        writer.flush();

        // A path that cannot be opened throws FileNotFoundException after this part's headers have
        // already been sent.
        if (!filePath.isEmpty()) try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        // The CRLF after the content ends the part before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String build() throws IOException {
        // The final delimiter is the boundary with a trailing "--"; closing the writer also closes
        // the connection's output stream.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        // Any status other than 200, including other 2xx codes, is reported as an IOException
        // after disconnecting.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        StringBuilder response = new StringBuilder();
        // Lines are re-terminated with "\n", so CRLF endings become LF and a last line without a
        // terminator gains one.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null)
                response.append(line).append("\n");
        }
        httpConn.disconnect();
        return response.toString();
    }
}
