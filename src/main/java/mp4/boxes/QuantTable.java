package mp4.boxes;

/**
 * The quantisation (scaling) tables of an H.264 stream, as a slice's decoding state refers to
 * them.
 */
public class QuantTable {
}
