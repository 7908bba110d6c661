/*
 * Closeable producer that reads bytes into a Buffer and has a Timeout.
 */
package io;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {

    long read(Buffer sink, long byteCount);

    @Override
    void close() throws IOException;

    Timeout timeout();
}
