package mp4.boxes;

/**
 * What an H.264 decoder keeps about the macroblocks of a slice.
 */
public class MacroblockInfo {
}
