/*
 * Static facade of factory functions for Sink, Source and their buffered forms. Every method
 * passes its arguments to JvmIoKt or CommonIoKt and returns that result unchanged. The File,
 * OutputStream and Socket variants build sinks, the File, InputStream and Socket variants build
 * sources, and buffer wraps a raw Sink or Source. Only the Socket overloads declare IOException.
 */
package io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class IoKt {

    public static final Sink sink(File file) {
        return JvmIoKt.sink(file);
    }

    public static final Sink blackhole() {
        return CommonIoKt.blackhole();
    }

    public static final BufferedSink buffer(Sink sink) {
        return CommonIoKt.buffer(sink);
    }

    public static final BufferedSource buffer(Source source) {
        return CommonIoKt.buffer(source);
    }

    public static final boolean isAndroidGetsocketError(AssertionError error) {
        return JvmIoKt.isAndroidGetsocketError(error);
    }

    public static final Sink appendingSink(File file, boolean append) {
        return JvmIoKt.appendingSink(file, append);
    }

    public static final Sink sink(OutputStream stream) {
        return JvmIoKt.sink(stream);
    }

    public static final Sink sink(Socket socket) throws IOException {
        return JvmIoKt.sink(socket);
    }

    /**
     * mask and marker go to JvmIoKt unchanged; this class does not interpret them.
     */
    public static Sink appendingSinkWithDefaults(File file, boolean append, int mask, Object marker) {
        return JvmIoKt.appendingSinkWithDefaults(file, append, mask, marker);
    }

    public static final Source source(File file) {
        return JvmIoKt.source(file);
    }

    public static final Source source(InputStream stream) {
        return JvmIoKt.source(stream);
    }

    public static final Source source(Socket socket) throws IOException {
        return JvmIoKt.source(socket);
    }
}
