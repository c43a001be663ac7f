package app.qr.matrix;

/**
 * Scores a module grid for mask selection, where 1 is dark and 0 is light. Higher totals are
 * worse.
 */
final class MaskEvaluator {

    static int getRunPenalty(ByteMatrix matrix) {
        return getRunPenaltyAxis(matrix, true) + getRunPenaltyAxis(matrix, false);
    }

    static int getBlockPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Every 2x2 block of one value counts once, and blocks may overlap. A 3x3 dark area holds
        // 4 blocks and scores 12.
        for (int y = 0, yOffset = 0; y < height - 1; y++, yOffset++) {
            byte[] bytesYOffset = bytes[yOffset];
            byte[] bytesYOffset2 = bytes[yOffset + 1];
            for (int x = 0; x < width - 1; x++) {
                int value = bytesYOffset[x];
                if (value == bytesYOffset[x + 1] && value == bytesYOffset2[x] && value == bytesYOffset2[x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    static int getFinderPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; x++) {
                // Matches the 1:0:1:1:1:0:1 pattern along a row and needs four non-dark cells on
                // at least one side. The range check clamps at the edge, so a side that runs off
                // the grid counts as clear.
                if (x + 6 < width &&
                        bytesY[x] == 1 &&
                        bytesY[x + 1] == 0 &&
                        bytesY[x + 2] == 1 &&
                        bytesY[x + 3] == 1 &&
                        bytesY[x + 4] == 1 &&
                        bytesY[x + 5] == 0 &&
                        bytesY[x + 6] == 1 &&
                        (isRangeClear(bytesY, x - 4, x) ||
                                isRangeClear(bytesY, x + 7, x + 11))) {
                    penalty++;
                }
                // Same test down a column.
                if (y + 6 < height &&
                        bytes[y][x] == 1 &&
                        bytes[y + 1][x] == 0 &&
                        bytes[y + 2][x] == 1 &&
                        bytes[y + 3][x] == 1 &&
                        bytes[y + 4][x] == 1 &&
                        bytes[y + 5][x] == 0 &&
                        bytes[y + 6][x] == 1 &&
                        (isColumnRangeClear(bytes, x, y - 4, y) ||
                                isColumnRangeClear(bytes, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        return 40 * penalty;
    }

    static int getDarkPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int blackCount = 0;
        for (int y = 0; y < height; y++) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; x++) {
                if (bytesY[x] == 1) {
                    blackCount++;
                }
            }
        }
        int totalCount = matrix.getHeight() * matrix.getWidth();
        // Adds 10 points for each full 5% step away from half dark. For example, 441 cells with
        // 270 dark give |540 - 441| = 99, then 990 / 441 = 2, then 20. An empty matrix divides by
        // zero.
        return 10 * (10 * Math.abs((blackCount << 1) - totalCount) / totalCount);
    }

    /**
     * Checks the half-open range [from, to) after clamping it to the array. An empty range counts
     * as clear.
     */
    private static boolean isRangeClear(byte[] a, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, a.length);
        while (from < to) {
            if (a[from] == 1) {
                return false;
            }
            from++;
        }
        return true;
    }

    private static boolean isColumnRangeClear(byte[][] bytes, int x, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, bytes.length);
        while (from < to) {
            if (bytes[from][x] == 1) {
                return false;
            }
            from++;
        }
        return true;
    }

    /**
     * Returns true where mask pattern maskPatternId applies at column x, row y. Ids outside 0..7
     * throw.
     */
    static boolean matchesMask(int maskPatternId, int x, int y) {
        int condition;
        switch (maskPatternId) {
            case 0: {
                condition = ((x + y) & 1);
                break;
            }
            case 1: {
                condition = (y & 1);
                break;
            }
            case 2: {
                condition = (x % 3);
                break;
            }
            case 3: {
                condition = ((x + y) % 3);
                break;
            }
            case 4: {
                condition = (((x / 3) + (y / 2)) & 1);
                break;
            }
            case 5: {
                // The sum is zero only when x*y is divisible by both 3 and 2.
                condition = ((x * y) % 3 + ((x * y) & 1));
                break;
            }
            case 6: {
                condition = (((x * y) % 3 + ((x * y) & 1)) & 1);
                break;
            }
            case 7: {
                condition = (((x * y) % 3 + ((x + y) & 1)) & 1);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPatternId);
        }
        return condition == 0;
    }

    /**
     * A run of n equal cells with n >= 5 scores 3 + (n - 5), so a run of 7 scores 5. Starting with
     * colour -1 and length 0 gives the first cell a length of 1 whatever its value.
     */
    private static int getRunPenaltyAxis(ByteMatrix matrix, boolean horizontal) {
        int fixed1 = horizontal ? matrix.getHeight() : matrix.getWidth();
        int fixed2 = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bytes = matrix.getBytes();
        int penalty = 0;
        for (int i = 0; i < fixed1; i++) {
            int runLength = 0;
            int runColor = -1;
            for (int j = 0; j < fixed2; j++) {
                int color = horizontal ? bytes[i][j] : bytes[j][i];
                if (color == runColor) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        penalty += 3 + (runLength - 5);
                    }
                    runColor = color;
                    runLength = 1;
                }
            }
            // Scores the run that reaches the end of the line, which no colour change closes.
            if (runLength >= 5) {
                penalty += 3 + (runLength - 5);
            }
        }
        return penalty;
    }

}
