/*
 * Closes streams without throwing checked exceptions.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * null is ignored and an IOException from close is swallowed. Unchecked exceptions still
     * propagate.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
