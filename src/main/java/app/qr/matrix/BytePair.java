package app.qr.matrix;

/**
 * Pairs two byte arrays; the constructor stores them and the getters return those same references.
 */
final class BytePair {
    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
