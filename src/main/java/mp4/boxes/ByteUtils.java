package mp4.boxes;

import java.nio.charset.StandardCharsets;

public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Returns the bytes of a four-character code such as a box type or a brand, one byte a
     * character.
     */
    public static byte[] toBytes(String fourcc) {
        return fourcc.getBytes(StandardCharsets.ISO_8859_1);
    }
}
