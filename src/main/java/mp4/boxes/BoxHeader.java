package mp4.boxes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The header that starts every box: a 32-bit size, which counts the header too, then the
 * four-character type. A size of 1 means that a 64-bit size follows the type.
 */
public class BoxHeader {
    private final String type;
    private long size;

    public BoxHeader(String type) {
        this(type, 0);
    }

    public BoxHeader(String type, long size) {
        this.type = type;
        this.size = size;
    }

    /**
     * Reads a header at the buffer's position and leaves the position at the box's body.
     */
    public static BoxHeader read(ByteBuffer in) {
        long size = in.getInt() & 0xFFFFFFFFL;
        byte[] type = new byte[4];
        in.get(type);
        if (size == 1) {
            size = in.getLong();
        }
        return new BoxHeader(new String(type, StandardCharsets.ISO_8859_1), size);
    }

    /**
     * Writes the 8-byte header: the size, then the type.
     */
    public void write(ByteBuffer out) {
        out.putInt((int) size);
        out.put(ByteUtils.toBytes(type));
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }
}
