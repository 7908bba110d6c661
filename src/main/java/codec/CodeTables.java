package codec;

public abstract class CodeTables {

    public static final byte byteForChar(char lookupChar) {
        if (lookupChar < '~') {
            return CharTables.charToByte[lookupChar];
        }
        return (byte) 0;
    }

    public static final char charForIndex(int index) {
        return index < 117 ? CharTables.indexToChar[index] : '\u0000';
    }
}
