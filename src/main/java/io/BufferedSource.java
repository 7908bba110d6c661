/*
 * Read interface combining Source with ReadableByteChannel. It reads bytes, strings and numbers,
 * skips data, compares ranges, selects among Options and exposes its Buffer or an InputStream.
 * Fixed-size reads such as readInt, readLong and readBytes declare EOFException, while readText,
 * readByteArray and exhausted do not.
 */
package io;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {

    int select(Options options);

    long readLong() throws EOFException;

    InputStream inputStream();

    String readText();

    byte[] readBytes(long byteCount) throws EOFException;

    boolean rangeEquals(long offset, ByteString bytes);

    void skipBytes(long byteCount) throws EOFException;

    long readAllTo(Sink sink);

    ByteString readByteString(long byteCount) throws EOFException;

    byte[] readByteArray();

    String readUtf8Count(long byteCount);

    boolean exhausted();

    long readDecimalLong() throws EOFException;

    byte readByte() throws EOFException;

    int readInt() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount);

    Buffer buffer();

    String readString(Charset charset);
}
