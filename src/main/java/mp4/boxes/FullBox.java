package mp4.boxes;

import java.nio.ByteBuffer;

/**
 * A box whose body starts with a version byte and 24 bits of flags.
 */
public abstract class FullBox extends Box {
    protected byte version;
    protected int flags;

    protected FullBox(BoxHeader header) {
        super(header);
    }

    @Override
    protected void write(ByteBuffer out) {
        out.putInt((version << 24) | (flags & 0xFFFFFF));
    }
}
