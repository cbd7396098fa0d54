package com.zenrirex.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copying and closing. */
public final class StreamUtils {

    /** Told the running byte count after each chunk. */
    public interface ProgressListener {
        void onProgress(long bytesCopied);
    }

    private StreamUtils() {
    }

    /** Copies in to out until end of input; listener may be null. Returns the bytes copied. */
    public static long copy(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        // Copies in 8 KB chunks, so the listener fires once per chunk, not once per byte.
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // Only -1 ends the loop. Neither stream is closed here; the caller owns both.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
            if (listener != null) {
                listener.onProgress(total);
            }
        }
        return total;
    }

    /**
     * Accepts null. Any IOException from close is dropped.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
