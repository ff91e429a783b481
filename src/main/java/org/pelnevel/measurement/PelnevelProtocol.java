/*
 * Frames JSON messages on a byte stream: each message is the header line, the JSON text and a
 * blank line. send composes and writes one message, and get reads until the blank-line terminator,
 * then parse checks the header and returns the JSON object.
 */
package org.pelnevel.measurement;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

class PelnevelProtocol {

    private static final String TAG = PelnevelProtocol.class.getSimpleName();

    final static String HEADER_LINE = "PELNEVEL MEASUREMENT PROTOCOL 2";

    static String read(InputStream stream) throws IOException {
        // Reads take at most 4096 bytes, so the buffer is never filled to its 6144-byte size.
        byte[] buffer = new byte[6144];
        // Every byte read so far, decoded together, so a character split between reads stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int recieved = 0;
        String input = "";
        // The loop ends at the first "\n\n" or at end of stream, so a stream that closes early
        // yields a partial message, which parse then rejects as incomplete.
        while (!input.contains("\n\n")) {
            int nread = stream.read(buffer, 0, 4096);
            if (nread == -1) break;
            recieved += nread;
            bytes.write(buffer, 0, nread);
            input = bytes.toString();
        }
        return input;
    }

    static void write(OutputStream stream, String text) throws IOException {
        stream.write(text.getBytes());
    }

    static JSONObject parse(String message) throws JSONException {
        String lines[] = message.split("\n");
        if (!message.contains("\n\n")) {
            throw new JSONException("Incomplete message.\n" + message);
        }
        if (!lines[0].equals(HEADER_LINE)) {
            throw new JSONException("Incorrect message.\n" + message);
        }
        // Removes the header and keeps the text before the first blank line; for example
        // "HEADER\n{"a":1}\n\n" becomes "\n{"a":1}", and JSONObject skips the leading newline.
        String jsonString = message.replace(HEADER_LINE, "").split("\n\n")[0];
        return new JSONObject( jsonString );
    }

    static String compose(JSONObject json) {
        return HEADER_LINE + "\n" + json.toString() + "\n\n";
    }

    static void send(OutputStream stream, JSONObject message) throws IOException {
        // The composed text is logged and then composed again for the write; both copies are
        // identical.
        String out = PelnevelProtocol.compose(message); 
        Log.d(TAG, out);
        PelnevelProtocol.write(stream, compose(message));
    }

    static JSONObject get(InputStream stream) throws IOException, JSONException {
        String result = PelnevelProtocol.read(stream);
        Log.d(TAG, result);
        return PelnevelProtocol.parse(result);
    }
}
