/*
 * Compresses and decompresses byte data in the zlib format with java.util.zip. compress and the
 * byte-array decompress work fully in memory. The stream decompress reads its input to the end and
 * returns all the inflated bytes. Each method creates its own Deflater or Inflater and ends it
 * before returning, so no state is shared between calls.
 */
package com.sylalin.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * zlib (RFC 1950) deflate/inflate. Data that is not zlib makes decompress throw.
 */
public class ZlibUtils {
    /**
     * Uses the default compression level; the input array must be non-null.
     */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish marks the input as complete, so the loop below ends once the whole stream and its
        // trailer are written.
        deflater.finish();
        // The input length is only the starting capacity; the buffer grows if the output is
        // larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // end frees the native zlib memory at once instead of waiting for finalization.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Throws DataFormatException when the header or data is not valid zlib.
     */
    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // A zero-byte result while the inflater wants more input means the data ended
                // before the zlib stream did, as with empty input; without this check the loop
                // would spin forever. A preset dictionary is never supplied, so needing one is
                // treated the same way.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated zlib data");
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // finally ends the Inflater on success and on failure alike.
            inflater.end();
        }
    }

    /**
     * Reads in until end of stream. Bad or truncated data surfaces as an IOException from
     * InflaterInputStream. The caller keeps ownership of in and closes it.
     */
    public static byte[] decompress(InputStream in) throws IOException {
        Inflater inflater = new Inflater();
        try {
            InflaterInputStream zin = new InflaterInputStream(in, inflater);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = zin.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // InflaterInputStream does not end an Inflater it was given, so it is ended here.
            inflater.end();
        }
    }
}
