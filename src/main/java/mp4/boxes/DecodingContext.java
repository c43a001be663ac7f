/*
 * Mutable holder of decoding state shared between decoding steps. It covers the active sequence,
 * picture and quantisation parameters, the slice identity, the macroblock geometry and counters,
 * and the quantiser values. It has no logic.
 */
package mp4.boxes;

public class DecodingContext {
    public SequenceParams spsInfo;
    public PictureParams ppsInfo;
    public QuantTable quantInfo;

    public int frameNum;
    public int poc;
    public SliceType sliceType;
    public boolean isIdr;
    public int mbWidth;
    public int mbHeight;
    public int mbCount;
    public int qp;
    public int lastDqp;
    public boolean isMbaff;
    public boolean isField;
    public MacroblockInfo mbInfo;
    public int sliceCount;
    public int numRef;
    public RefPicList refList;
    public int lastQp;
    public int[][][] coefficients;
    public boolean flag;
    public int bits;
    public int blockCount;
    public boolean hasResidual;
    /**
     * Starts as a two-element array, while coefficients and mvd stay null until assigned.
     */
    public int[] bitCounts = new int[2];
    public boolean isSkipped;
    public int refIdx;
    public int count;
    public int[] mvd;
}
