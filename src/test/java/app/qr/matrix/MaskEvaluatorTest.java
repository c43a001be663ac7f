package app.qr.matrix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskEvaluatorTest {

    /**
     * Scored by hand from the four rules, on a grid 7 wide and 3 high:
     * <pre>
     *  1 0 1 1 1 0 1
     *  0 0 0 0 0 0 0
     *  0 0 0 0 0 1 1
     * </pre>
     * Runs: 7 light in row 1 (3 + 2) and 5 light in row 2 (3); columns are too short: 8.
     * Blocks: rows 1-2 share light 2x2 blocks at x = 0..3, rows 0-1 none: 4 x 3 = 12.
     * Finder: row 0 is 1:0:1:1:1:0:1 with nothing left of it (off the grid counts as light): 40.
     * Dark: 7 of 21, |14 - 21| x 10 / 21 = 3 steps of 5%: 30.
     */
    @Test
    public void penaltyOfSmallMatrixMatchesHandScore() {
        int[][] rows = {
                {1, 0, 1, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 1, 1},
        };
        ByteMatrix matrix = new ByteMatrix(7, 3);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                matrix.setValue(x, y, rows[y][x]);
            }
        }

        assertEquals(8, MaskEvaluator.getRunPenalty(matrix));
        assertEquals(12, MaskEvaluator.getBlockPenalty(matrix));
        assertEquals(40, MaskEvaluator.getFinderPenalty(matrix));
        assertEquals(30, MaskEvaluator.getDarkPenalty(matrix));
    }
}
