package mp4.boxes;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * This class represents edit list.
 *
 * A box of type "elst": the entry count, then for each edit the segment duration,
 * the media time and the media rate as 16.16 fixed point.
 */
public class EditListBox extends FullBox {
    private List<EditEntry> entries;

    /**
     * Constructor for a list of edits.
     *
     * @param entries Edits
     */
    public EditListBox(List<EditEntry> entries) {
        // entries must be set before write, which calls entries.size(); the other constructors
        // leave it null.
        this();
        this.entries = entries;
    }

    public EditListBox() {
        this(new BoxHeader(boxType()));
    }

    public EditListBox(BoxHeader boxHeader) {
        super(boxHeader);
    }

    /**
     * Returns the box type.
     *
     * @return box type
     */
    public static String boxType() {
        return "elst";
    }

    @Override
    protected void write(ByteBuffer buffer) {
        super.write(buffer);

        // Entry count first, then three 32-bit values per edit, so the payload after the FullBox
        // fields is 4 + 12 × entries bytes.
        buffer.putInt(entries.size());

        for (EditEntry entry : entries) {
            buffer.putInt((int) entry.getSegmentDuration());
            buffer.putInt((int) entry.getMediaTime());
            // 16.16 fixed point: a rate of 1.0 writes 65536, and 0.5 writes 32768.
            buffer.putInt((int) (entry.getMediaRate() * 65536.0F));
        }
    }

    @Override
    protected void appendDescription(StringBuilder sb) {
        super.appendDescription(sb);
        sb.append(": ");
        BoxWriter.appendList(this, sb, "edits");
    }
}
