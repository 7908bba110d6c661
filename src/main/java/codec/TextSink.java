/*
 * Callback interface for writing characters, strings and long values to a text output.
 */
package codec;

public interface TextSink {

    void writeChar(char ch);

    void writeString(String s);

    void writeLong(long l);

    void write(String value);
}
