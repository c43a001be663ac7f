package mp4.boxes;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedList;

/**
 * This class represents the file type box.
 *
 * A box of type "ftyp": the major brand, the minor version and the compatible brands.
 */
public class FileTypeBox extends Box {
    private String majorBrand;
    private int minorVersion;
    private Collection<String> compatibleBrands;

    /**
     * Constructs a file type box.
     *
     * @param majorBrand       The major brand
     * @param minorVersion     The minor version of the major brand
     * @param compatibleBrands The compatible brands
     */
    public FileTypeBox(String majorBrand, int minorVersion, Collection<String> compatibleBrands) {
        super(new BoxHeader(boxType()));
        this.compatibleBrands = new LinkedList<>();
        this.majorBrand = majorBrand;
        this.minorVersion = minorVersion;
        // The caller's collection itself is stored, so later changes to it show up in write; it
        // must not be null.
        this.compatibleBrands = compatibleBrands;
    }

    /**
     * Returns the box type.
     *
     * @return box type
     */
    public static String boxType() {
        return "ftyp";
    }

    @Override
    public void write(ByteBuffer out) {
        // Written in order: the major brand, the minor version as a 32-bit int, then each
        // compatible brand in the collection's iteration order.
        out.put(ByteUtils.toBytes(majorBrand));
        out.putInt(minorVersion);
        for (String b : compatibleBrands) {
            out.put(ByteUtils.toBytes(b));
        }
    }
}
