package mp4.boxes;

/**
 * This class represents a slice type.
 */
public enum SliceType {
    /**
     * A slice that may use inter prediction with one motion vector and reference index per block.
     */
    P,

    /**
     * A slice that may use inter prediction with two motion vectors and reference indexes per block.
     */
    B,

    /**
     * A slice that is decoded using intra prediction only.
     */
    I,

    /**
     * A switching P slice.
     */
    SP,

    /**
     * A switching I slice.
     */
    SI;

    /**
     * Helper method for inter coded flag.
     *
     * @return true if inter coded
     */
    public boolean isInterCoded() {
        return this != I && this != SI;
    }

    /**
     * Returns slice type for given ordinal.
     *
     * @param ordinal slice type ordinal
     * @return slice type, or null if the ordinal is not valid
     */
    public static SliceType fromOrdinal(int ordinal) {
        // Ordinals follow declaration order, so reordering the constants changes what each number
        // maps to.
        for (SliceType sliceType : SliceType.values()) {
            if (sliceType.ordinal() == ordinal) {
                return sliceType;
            }
        }
        // Any ordinal outside 0 to 4, such as -1 or 5, gives null, so callers must check.
        return null;
    }
}
