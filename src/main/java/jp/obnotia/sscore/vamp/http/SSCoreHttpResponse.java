/*
 * Keeps an HTTP status code together with the whole response body, read into memory up front, and
 * offers text and JSON views of that body. The constructor drains the given stream once.
 * bufferStream copies it into a ByteArrayInputStream, and readAllBytes copies that buffer into a
 * byte array and closes the buffer. readText and parseJson decode the stored bytes again on each
 * call, and return an empty Optional when there is no body or decoding fails.
 */
package jp.obnotia.sscore.vamp.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import jp.obnotia.sscore.vamp.type.Optional;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"RedundantSuppression", "unused", "WeakerAccess"})
public final class SSCoreHttpResponse {
    // Stored exactly as passed in, with no range check.
    public final int statusCode;
    // Empty only when the constructor got a null stream; a stream with no bytes gives a present
    // zero-length array.
    public final Optional<byte[]> body;

    public SSCoreHttpResponse(final int statusCode, final InputStream inputStream) throws IOException {
        this.statusCode = statusCode;

        // The whole stream is read here, so the constructor blocks until the source reaches end of
        // stream, and IOException reaches the caller.
        if (inputStream != null) {
            final ByteArrayInputStream binaryStream = bufferStream(inputStream);
            final byte[] data = readAllBytes(binaryStream);
            this.body = Optional.of(data);
        } else {
            this.body = Optional.empty();
        }
    }

    // Copies in 1024-byte chunks until read returns -1, writing only the byteSize bytes actually
    // read; 2500 bytes arrive as 1024, 1024 and 452. The source stream is left open for the caller
    // to close.
    public static ByteArrayInputStream bufferStream(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] byteData = new byte[1024];
        int byteSize;

        while ((byteSize = inputStream.read(byteData)) > -1) {
            outputStream.write(byteData, 0, byteSize);
        }
        outputStream.flush();

        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    // Uses the same chunked copy as bufferStream, then closes the given stream, so it must not be
    // reused after this call.
    public static byte[] readAllBytes(final ByteArrayInputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] byteData = new byte[1024];
        int byteSize;

        while ((byteSize = inputStream.read(byteData)) > -1) {
            outputStream.write(byteData, 0, byteSize);
        }
        outputStream.flush();
        inputStream.close();

        return outputStream.toByteArray();
    }

    // Decodes with the platform default charset, since InputStreamReader is given none. A missing
    // body or a read failure gives an empty Optional rather than an exception.
    public final Optional<String> readText() {
        try {
            final InputStream byteInputStream = new ByteArrayInputStream(this.body.getOrThrow());
            final Reader reader = new InputStreamReader(byteInputStream);
            final StringBuilder stringBuilder = new StringBuilder();

            final char[] buffer = new char[1024];
            int length;

            // read returns -1 only at end of input, so a zero-length read does not end the loop.
            while ((length = reader.read(buffer)) >= 0) {
                stringBuilder.append(buffer, 0, length);
            }

            byteInputStream.close();

            return Optional.of(stringBuilder.toString());
        } catch (Optional.NotPresentException | IOException e) {
            return Optional.empty();
        }
    }

    // Decodes the body the same way readText does, then parses it. Text that is not a JSON object,
    // for example a top-level array, makes JSONObject throw JSONException, which turns into an
    // empty Optional.
    public final Optional<JSONObject> parseJson() {
        try {
            final InputStream byteInputStream = new ByteArrayInputStream(this.body.getOrThrow());
            final Reader reader = new InputStreamReader(byteInputStream);
            final StringBuilder stringBuilder = new StringBuilder();

            final char[] buffer = new char[1024];
            int length;

            while ((length = reader.read(buffer)) >= 0) {
                stringBuilder.append(buffer, 0, length);
            }

            byteInputStream.close();

            final String json = stringBuilder.toString();
            final JSONObject jsonObject = new JSONObject(json);

            return Optional.of(jsonObject);
        } catch (Optional.NotPresentException | JSONException | IOException e) {
            return Optional.empty();
        }
    }
}
