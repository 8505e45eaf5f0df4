package io.privonor.core.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the bodies of the backend's HTTP connections.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Writes the request body, if there is one, as UTF-8.
     */
    public static void prepareBody(HttpRequest request, HttpURLConnection connection) throws IOException {
        if (request.body == null) {
            return;
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The stream's text as UTF-8; a null stream gives "".
     */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
