package mp4.boxes;

import java.nio.ByteBuffer;

/**
 * A box of an MP4 file: a header, then a body that each box type writes in {@link #write}.
 */
public abstract class Box {
    protected final BoxHeader header;

    protected Box(BoxHeader header) {
        this.header = header;
    }

    /**
     * Writes the body, the bytes after the header.
     */
    protected abstract void write(ByteBuffer out);

    /**
     * Writes the whole box at the buffer's position: the header, whose size then counts the header
     * and the body, then the body.
     */
    public void writeBox(ByteBuffer out) {
        int start = out.position();
        out.position(start + 8);
        write(out);
        header.setSize(out.position() - start);
        ByteBuffer headerBytes = out.duplicate();
        headerBytes.position(start);
        header.write(headerBytes);
    }

    protected void appendDescription(StringBuilder sb) {
        sb.append(header.getType());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendDescription(sb);
        return sb.toString();
    }
}
