package app.qr.matrix;

import java.util.Arrays;

/**
 * Grid of byte cells stored row-major as bytes[y][x], while get and set take x before y.
 */
public final class ByteMatrix {

    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        final int width = this.width;
        final int height = this.height;
        // This is only the starting capacity. Each cell prints as two characters and each row ends
        // in a newline, and the builder grows if it needs more.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; ++x) {
                switch (bytesY[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1, such as a clear marker, prints as two blanks.
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * Returns the live array, so writes through it change this matrix.
     */
    public byte[][] getBytes() {
        return bytes;
    }

    public void setValue(int x, int y, int value) {
        bytes[y][x] = (byte) value;
    }

    public void setFlag(int x, int y, boolean flag) {
        bytes[y][x] = flag ? (byte) 1 : (byte) 0;
    }

    public void clear(byte clearValue) {
        for (byte[] row : bytes) {
            Arrays.fill(row, clearValue);
        }
    }

}
