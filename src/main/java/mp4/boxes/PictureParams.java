package mp4.boxes;

/**
 * The picture parameter set (PPS) of an H.264 stream, as a slice's decoding state refers to it.
 */
public class PictureParams {
}
