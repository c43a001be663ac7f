package mp4.boxes;

/**
 * One edit of an edit list: how long the segment plays, where it starts in the media, and at what
 * rate.
 */
public class EditEntry {
    private final long segmentDuration;
    private final long mediaTime;
    private final float mediaRate;

    public EditEntry(long segmentDuration, long mediaTime, float mediaRate) {
        this.segmentDuration = segmentDuration;
        this.mediaTime = mediaTime;
        this.mediaRate = mediaRate;
    }

    public long getSegmentDuration() {
        return segmentDuration;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public float getMediaRate() {
        return mediaRate;
    }

    @Override
    public String toString() {
        return segmentDuration + "@" + mediaTime + "x" + mediaRate;
    }
}
