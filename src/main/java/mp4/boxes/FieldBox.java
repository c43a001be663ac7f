package mp4.boxes;

import java.nio.ByteBuffer;

/**
 * This class represents a field box.
 *
 * A box of type "fiel" holding two bytes: the field count and the field ordering.
 */
public class FieldBox extends Box {
    private int firstByte;
    private int secondByte;

    /**
     * Default constructor.
     */
    protected FieldBox() {
        super(new BoxHeader(boxType()));
    }

    /**
     * Returns the box type.
     *
     * @return box type
     */
    public static String boxType() {
        return "fiel";
    }

    @Override
    public void write(ByteBuffer out) {
        // Each value is cast to a byte, so only its low 8 bits are written, the field count first
        // and then the ordering.
        out.put((byte) firstByte);
        out.put((byte) secondByte);
    }
}
