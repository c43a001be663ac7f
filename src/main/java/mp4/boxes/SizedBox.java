package mp4.boxes;

import java.nio.ByteBuffer;

/**
 * A full box that holds a width and a height, each written as 16.16 fixed point, as the track
 * aperture dimension boxes ("enof" and the like) do.
 */
public class SizedBox extends FullBox {
    private int width;
    private int height;

    public SizedBox(BoxHeader header) {
        super(header);
    }

    public SizedBox(BoxHeader header, int width, int height) {
        super(header);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void write(ByteBuffer out) {
        super.write(out);
        out.putInt(width << 16);
        out.putInt(height << 16);
    }
}
