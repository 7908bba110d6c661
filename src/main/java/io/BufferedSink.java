/*
 * Write interface combining Sink with WritableByteChannel. Its methods for bytes, strings and
 * numbers return BufferedSink so calls can be chained, and buffer() exposes the Buffer behind it.
 */
package io;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {

    BufferedSink emit();

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink writeUtf8(String string);

    BufferedSink writeBytes(byte[] bytes);

    long writeAll(Source source);

    BufferedSink writeBytesRange(byte[] bytes, int offset, int byteCount);

    BufferedSink writeDecimalLong(long l);

    @Override
    void flush();

    BufferedSink writeIntValue(int bits);

    BufferedSink writeShortValue(int bits);

    Buffer buffer();

    BufferedSink writeByteValue(int bits);

    BufferedSink writeHexLong(long bits);
}
