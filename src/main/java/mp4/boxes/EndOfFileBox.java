package mp4.boxes;

/**
 * A box of type "enof".
 *
 */
public class EndOfFileBox extends SizedBox {
    /**
     * Default constructor.
     */
    public EndOfFileBox() {
        super(new BoxHeader(boxType()));
    }

    /**
     * Constructor with two values.
     *
     * @param leftTrim first value
     * @param rightTrim second value
     */
    public EndOfFileBox(int leftTrim, int rightTrim) {
        // Both values are handed unchanged to SizedBox along with an "enof" header.
        super(new BoxHeader(boxType()), leftTrim, rightTrim);
    }

    /**
     * Returns the box type.
     *
     * @return box type
     */
    public static String boxType() {
        return "enof";
    }
}
