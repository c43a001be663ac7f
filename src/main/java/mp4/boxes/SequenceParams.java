package mp4.boxes;

/**
 * The sequence parameter set (SPS) of an H.264 stream, as a slice's decoding state refers to it.
 */
public class SequenceParams {
}
