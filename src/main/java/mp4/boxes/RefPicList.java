package mp4.boxes;

/**
 * The reference picture lists of an H.264 slice.
 */
public class RefPicList {
}
