/*
 * Encodes bytes into a QR symbol matrix in a fixed pipeline. calQrcode picks the version, then
 * builds data codewords from the byte-mode header, data, terminator and pad bytes. Those are split
 * into Reed-Solomon blocks and interleaved with their ECC. Function patterns are drawn, the
 * codeword bits placed in zigzag order, and all eight masks are tried, keeping the lowest penalty.
 * The matrix and the function-module map are instance fields shared by the drawing helpers, so
 * calQrcode is synchronized and clears them before returning.
 */
package com.fr.code.qr;

import java.util.ArrayList;
import java.util.List;

/**
 * QR码编码器(ISO/IEC 18004), 把字节数据编码成模块矩阵.
 *
 * 数据以8位字节模式编码. 纠错等级为 L/M/Q/H; 版本1-40, 为0时自动选择能容纳数据的最小版本.
 * 指定的版本容纳不下数据时 calQrcode 抛出 IllegalArgumentException.
 * 掩码按规范的四条罚分规则选择罚分最低的一个.
 */
public class QRCode {

    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 40;

    /**
     * 各纠错等级(L, M, Q, H)在各版本下每块的纠错码字数, 下标0不用
     */
    private static final int[][] ECC_CODEWORDS_PER_BLOCK = {
            {-1, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28, 28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            {-1, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26, 26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
            {-1, 13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30, 28, 30, 30, 30, 30, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            {-1, 17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28, 30, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}
    };

    /**
     * 各纠错等级(L, M, Q, H)在各版本下的纠错块数, 下标0不用
     */
    private static final int[][] NUM_ERROR_CORRECTION_BLOCKS = {
            {-1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25},
            {-1, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16, 17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49},
            {-1, 1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20, 23, 23, 25, 27, 29, 34, 34, 35, 38, 40, 43, 45, 48, 51, 53, 56, 59, 62, 65, 68},
            {-1, 1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25, 25, 34, 30, 32, 35, 37, 40, 42, 45, 48, 51, 54, 57, 60, 63, 66, 70, 74, 77, 81}
    };

    /**
     * 各纠错等级(L, M, Q, H)在格式信息中的两位
     */
    private static final int[] FORMAT_BITS = {1, 0, 3, 2};

    /**
     * Weights of the four penalty rules: N1 is the base for long runs, N2 is per 2x2 block, N3 is
     * per finder-like pattern, and N4 is per 5% step of dark/light imbalance.
     */
    private static final int PENALTY_N1 = 3;
    private static final int PENALTY_N2 = 3;
    private static final int PENALTY_N3 = 40;
    private static final int PENALTY_N4 = 10;

    private char qrcodeErrorCorrect = 'M';
    private char qrcodeEncodeMode = 'B';
    private int qrcodeVersion = 0;

    // 编码过程中的状态
    private int size;
    /**
     * Working matrix indexed [y][x], set only while calQrcode runs.
     */
    private boolean[][] modules;
    /**
     * Marks modules owned by fixed patterns; codeword placement skips them and masks leave them
     * untouched.
     */
    private boolean[][] isFunction;

    public QRCode() {
    }

    /**
     * @param errorCorrect L, M, Q 或 H, 其他值按 M
     */
    public void setQrcodeErrorCorrect(char errorCorrect) {
        this.qrcodeErrorCorrect = errorCorrect;
    }

    /**
     * 编码模式. 数据总是以8位字节模式('B')编码, 任何字节都能表示
     */
    public void setQrcodeEncodeMode(char encodeMode) {
        this.qrcodeEncodeMode = encodeMode;
    }

    /**
     * @param version 1-40, 0为自动
     */
    public void setQrcodeVersion(int version) {
        this.qrcodeVersion = version;
    }

    /**
     * 编码数据
     *
     * @param data 数据
     * @return 模块矩阵, 以[x][y]索引, true为深色; 不含四周的空白区
     * @throws IllegalArgumentException 版本不合法或容纳不下数据
     */
    public synchronized boolean[][] calQrcode(byte[] data) {
        // Null is encoded as empty data, which still needs the byte-mode header and fits the
        // smallest version.
        if (data == null) {
            data = new byte[0];
        }
        int ecl = eclIndex(qrcodeErrorCorrect);
        // Version is chosen before anything is drawn, because size, block layout and capacity all
        // depend on it.
        int version = chooseVersion(data.length, ecl);
        byte[] dataCodewords = createDataCodewords(data, version, ecl);
        byte[] allCodewords = addEccAndInterleave(dataCodewords, version, ecl);

        // Size grows by 4 per version: version 1 is 21x21 and version 40 is 177x177.
        size = version * 4 + 17;
        modules = new boolean[size][size];
        isFunction = new boolean[size][size];
        // Function patterns go first, so drawCodewords can steer around them through isFunction.
        drawFunctionPatterns(version, ecl);
        drawCodewords(allCodewords);

        int bestMask = 0;
        int minPenalty = Integer.MAX_VALUE;
        // Each mask is applied, its format bits drawn and the result scored. Applying the same
        // mask again XORs it back off, leaving the unmasked matrix for the next try.
        for (int mask = 0; mask < 8; mask++) {
            applyMask(mask);
            drawFormatBits(ecl, mask);
            int penalty = getPenaltyScore();
            // Strict less-than keeps the lowest-numbered mask when penalties tie.
            if (penalty < minPenalty) {
                bestMask = mask;
                minPenalty = penalty;
            }
            applyMask(mask);
        }
        applyMask(bestMask);
        drawFormatBits(ecl, bestMask);

        boolean[][] result = new boolean[size][size];
        // The matrix is transposed so callers index result[x][y].
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                result[x][y] = modules[y][x];
            }
        }
        // The working arrays are released, so the instance holds no matrix between calls.
        modules = null;
        isFunction = null;
        return result;
    }

    /**
     * Lowercase letters are accepted, and any letter other than L, Q or H falls back to M (index
     * 1).
     */
    private static int eclIndex(char errorCorrect) {
        switch (Character.toUpperCase(errorCorrect)) {
            case 'L':
                return 0;
            case 'Q':
                return 2;
            case 'H':
                return 3;
            default:
                return 1;
        }
    }

    private int chooseVersion(int dataLength, int ecl) {
        // A version above 40 is rejected. 0 or any negative value falls through to automatic
        // selection.
        if (qrcodeVersion > MAX_VERSION) {
            throw new IllegalArgumentException("QR code version " + qrcodeVersion + " is out of range.");
        }
        if (qrcodeVersion >= MIN_VERSION) {
            if (!fits(dataLength, qrcodeVersion, ecl)) {
                throw new IllegalArgumentException("Data too long for QR code version " + qrcodeVersion + ".");
            }
            return qrcodeVersion;
        }
        // Automatic mode takes the first version that fits, which is the smallest.
        for (int version = MIN_VERSION; version <= MAX_VERSION; version++) {
            if (fits(dataLength, version, ecl)) {
                return version;
            }
        }
        throw new IllegalArgumentException("Data too long for a QR code.");
    }

    private static boolean fits(int dataLength, int version, int ecl) {
        // Bits needed are 4 mode bits, the length field and 8 per byte. Example: with 16 data
        // codewords (128 bits) and an 8-bit length field, 14 bytes fit because 4 + 8 + 8*14 = 124.
        long bits = 4L + charCountBits(version) + 8L * dataLength;
        // The byte count must also be representable in the length field, so it must be below 256
        // when the field has 8 bits.
        return dataLength < (1 << charCountBits(version)) && bits <= getNumDataCodewords(version, ecl) * 8L;
    }

    private static int charCountBits(int version) {
        // Length field width in byte mode: 8 bits up to version 9 and 16 bits from version 10.
        return version <= 9 ? 8 : 16;
    }

    private static byte[] createDataCodewords(byte[] data, int version, int ecl) {
        BitBuffer bb = new BitBuffer();
        // 字节模式
        bb.appendBits(0x4, 4);
        // The value 0x4 written just before is the four-bit byte-mode indicator; the length
        // follows in the width the version requires.
        bb.appendBits(data.length, charCountBits(version));
        for (byte b : data) {
            bb.appendBits(b & 0xFF, 8);
        }
        // The data is followed by a zero terminator of up to four bits, fewer if capacity leaves
        // less room.
        int capacityBits = getNumDataCodewords(version, ecl) * 8;
        // 终止符与补齐
        bb.appendBits(0, Math.min(4, capacityBits - bb.length()));
        // Zero-fill to a byte boundary. Example: 124 bits get 4 more to reach 128.
        bb.appendBits(0, (8 - bb.length() % 8) % 8);
        // Pad bytes alternate 0xEC and 0x11, because XORing with 0xEC^0x11 turns each one into the
        // other.
        for (int pad = 0xEC; bb.length() < capacityBits; pad ^= 0xEC ^ 0x11) {
            bb.appendBits(pad, 8);
        }
        // The length is now exactly capacityBits, a multiple of 8, so toBytes drops nothing.
        return bb.toBytes();
    }

    private static byte[] addEccAndInterleave(byte[] data, int version, int ecl) {
        int numBlocks = NUM_ERROR_CORRECTION_BLOCKS[ecl][version];
        int blockEccLen = ECC_CODEWORDS_PER_BLOCK[ecl][version];
        // Total codewords the symbol holds, data plus ECC.
        int rawCodewords = getNumRawDataModules(version) / 8;
        // Blocks differ by at most one data codeword, and the first numShortBlocks are the shorter
        // ones. Example: 134 codewords in 4 blocks gives numShortBlocks = 4 - 134 % 4 = 2 and
        // shortBlockLen = 33.
        int numShortBlocks = numBlocks - rawCodewords % numBlocks;
        int shortBlockLen = rawCodewords / numBlocks;

        byte[][] blocks = new byte[numBlocks][];
        byte[] divisor = reedSolomonComputeDivisor(blockEccLen);
        for (int i = 0, k = 0; i < numBlocks; i++) {
            // Data length is the block length minus ECC, plus one for long blocks. k walks through
            // the data codewords in order.
            int datLen = shortBlockLen - blockEccLen + (i < numShortBlocks ? 0 : 1);
            byte[] dat = new byte[datLen];
            System.arraycopy(data, k, dat, 0, datLen);
            k += datLen;
            // Every block is allocated at long-block size with its ECC at the end, so a short
            // block leaves one unused slot just before its ECC.
            byte[] block = new byte[shortBlockLen + 1];
            System.arraycopy(dat, 0, block, 0, datLen);
            byte[] ecc = reedSolomonComputeRemainder(dat, divisor);
            System.arraycopy(ecc, 0, block, block.length - blockEccLen, blockEccLen);
            blocks[i] = block;
        }

        byte[] result = new byte[rawCodewords];
        // Interleaving goes position by position: byte i of every block in turn.
        for (int i = 0, k = 0; i < blocks[0].length; i++) {
            for (int j = 0; j < blocks.length; j++) {
                // 短块在该位置没有数据码字
                if (i != shortBlockLen - blockEccLen || j >= numShortBlocks) {
                    // The unused slot of short blocks at index shortBlockLen - blockEccLen is
                    // skipped, so exactly rawCodewords bytes are written.
                    result[k] = blocks[j][i];
                    k++;
                }
            }
        }
        return result;
    }

    private void drawFunctionPatterns(int version, int ecl) {
        // Timing patterns alternate along row 6 and column 6, dark at even positions; the finders
        // drawn next overwrite where they cross.
        for (int i = 0; i < size; i++) {
            setFunctionModule(6, i, i % 2 == 0);
            setFunctionModule(i, 6, i % 2 == 0);
        }
        // Finder centres sit 3 modules in from three corners; the bottom-right corner has none.
        drawFinderPattern(3, 3);
        drawFinderPattern(size - 4, 3);
        drawFinderPattern(3, size - 4);

        int[] alignPositions = getAlignmentPatternPositions(version);
        int numAlign = alignPositions.length;
        for (int i = 0; i < numAlign; i++) {
            for (int j = 0; j < numAlign; j++) {
                // An alignment pattern goes at every pair of listed positions except the three
                // pairs that fall on finders.
                if (!(i == 0 && j == 0 || i == 0 && j == numAlign - 1 || i == numAlign - 1 && j == 0)) {
                    drawAlignmentPattern(alignPositions[i], alignPositions[j]);
                }
            }
        }
        // 先占位, 选定掩码后再写入
        drawFormatBits(ecl, 0);
        // Version information exists only from version 7 on; drawVersion returns early below that.
        drawVersion(version);
    }

    private void drawFormatBits(int ecl, int mask) {
        // Five data bits: two for the level and three for the mask.
        int data = FORMAT_BITS[ecl] << 3 | mask;
        int rem = data;
        // Ten shift-and-reduce steps leave the 10-bit remainder of data times x^10 modulo the
        // generator 0x537.
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        // The 15 bits are the data above the remainder, XORed with the fixed pattern of the
        // standard.
        int bits = (data << 10 | rem) ^ 0x5412;

        // The first copy wraps around the top-left finder; positions (8, 6) and (6, 8) are skipped
        // because the timing pattern occupies them.
        for (int i = 0; i <= 5; i++) {
            setFunctionModule(8, i, getBit(bits, i));
        }
        setFunctionModule(8, 7, getBit(bits, 6));
        setFunctionModule(8, 8, getBit(bits, 7));
        setFunctionModule(7, 8, getBit(bits, 8));
        for (int i = 9; i < 15; i++) {
            setFunctionModule(14 - i, 8, getBit(bits, i));
        }

        // The second copy is split between the top-right (bits 0–7) and the bottom-left (bits
        // 8–14).
        for (int i = 0; i < 8; i++) {
            setFunctionModule(size - 1 - i, 8, getBit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            setFunctionModule(8, size - 15 + i, getBit(bits, i));
        }
        // 固定的深色模块
        setFunctionModule(8, size - 8, true);
    }

    private void drawVersion(int version) {
        if (version < 7) {
            return;
        }
        // Twelve steps give the 12-bit remainder modulo 0x1F25; together with the 6-bit version
        // this makes 18 bits.
        int rem = version;
        for (int i = 0; i < 12; i++) {
            rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
        }
        int bits = version << 12 | rem;
        // Each bit is written twice: into a 3x6 block beside the top-right finder and its mirror
        // beside the bottom-left. Example: bit 4 goes to (size-10, 1) and (1, size-10).
        for (int i = 0; i < 18; i++) {
            boolean bit = getBit(bits, i);
            int a = size - 11 + i % 3;
            int b = i / 3;
            setFunctionModule(a, b, bit);
            setFunctionModule(b, a, bit);
        }
    }

    private void drawFinderPattern(int x, int y) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                // Chebyshev distance draws concentric squares: dark at distance 0, 1 and 3, light
                // at 2 and at 4, where the outer ring is the separator.
                int dist = Math.max(Math.abs(dx), Math.abs(dy));
                int xx = x + dx;
                int yy = y + dy;
                // The bounds check clips the separator ring where it would fall outside the
                // symbol.
                if (0 <= xx && xx < size && 0 <= yy && yy < size) {
                    setFunctionModule(xx, yy, dist != 2 && dist != 4);
                }
            }
        }
    }

    private void drawAlignmentPattern(int x, int y) {
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                // Dark centre and outer ring, with a light ring at distance 1.
                setFunctionModule(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
    }

    private void setFunctionModule(int x, int y, boolean isDark) {
        modules[y][x] = isDark;
        isFunction[y][x] = true;
    }

    private void drawCodewords(byte[] data) {
        int i = 0;
        // Columns are taken in pairs from the right. The pair that would include column 6 shifts
        // to 5, stepping over the vertical timing pattern.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // Direction alternates per pair. Example: for size 21, right = 20 gives 21 & 2
                    // == 0, so upward; right = 18 gives 19 & 2 == 2, so downward.
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    // Function modules are skipped, and modules left after the last bit stay light
                    // as remainder bits.
                    if (!isFunction[y][x] && i < data.length * 8) {
                        // Bits are taken most significant first within each codeword.
                        modules[y][x] = getBit(data[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private void applyMask(int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean invert;
                // These are the eight mask conditions on (x, y); a selected module flips only if
                // it is not a function module.
                switch (mask) {
                    case 0:
                        invert = (x + y) % 2 == 0;
                        break;
                    case 1:
                        invert = y % 2 == 0;
                        break;
                    case 2:
                        invert = x % 3 == 0;
                        break;
                    case 3:
                        invert = (x + y) % 3 == 0;
                        break;
                    case 4:
                        invert = (x / 3 + y / 2) % 2 == 0;
                        break;
                    case 5:
                        invert = x * y % 2 + x * y % 3 == 0;
                        break;
                    case 6:
                        invert = (x * y % 2 + x * y % 3) % 2 == 0;
                        break;
                    default:
                        invert = ((x + y) % 2 + x * y % 3) % 2 == 0;
                        break;
                }
                // Because this is an XOR, applying the same mask twice restores the matrix, which
                // the mask search relies on.
                modules[y][x] ^= invert & !isFunction[y][x];
            }
        }
    }

    private int getPenaltyScore() {
        int result = 0;
        // 规则1: 同色连续5个及以上
        for (int y = 0; y < size; y++) {
            // Rule 1 scores every row, then every column.
            result += runPenalty(true, y);
        }
        for (int x = 0; x < size; x++) {
            result += runPenalty(false, x);
        }
        // 规则2: 2x2同色块
        for (int y = 0; y < size - 1; y++) {
            for (int x = 0; x < size - 1; x++) {
                boolean color = modules[y][x];
                // Every 2x2 square of one colour counts, overlapping ones included.
                if (color == modules[y][x + 1] && color == modules[y + 1][x] && color == modules[y + 1][x + 1]) {
                    result += PENALTY_N2;
                }
            }
        }
        // 规则3: 类似定位图形的 1011101 加四个浅色模块
        for (int y = 0; y < size; y++) {
            // Windows are 11 modules long; x + 10 < size keeps each window inside the line.
            for (int x = 0; x + 10 < size; x++) {
                if (matchesFinderLike(true, y, x)) {
                    result += PENALTY_N3;
                }
            }
        }
        for (int x = 0; x < size; x++) {
            for (int y = 0; y + 10 < size; y++) {
                if (matchesFinderLike(false, x, y)) {
                    result += PENALTY_N3;
                }
            }
        }
        // 规则4: 深浅比例偏离一半
        int dark = 0;
        for (boolean[] row : modules) {
            for (boolean color : row) {
                if (color) {
                    dark++;
                }
            }
        }
        int total = size * size;
        // k is the number of whole 5% steps by which the dark share is away from 50%, rounded up,
        // minus one. Example: size 21 with 150 dark gives |3000 - 4410| = 1410, (1410 + 440) / 441
        // = 4, k = 3, penalty 30; with 200 dark, k = 0.
        int k = (Math.abs(dark * 20 - total * 10) + total - 1) / total - 1;
        result += Math.max(k, 0) * PENALTY_N4;
        return result;
    }

    private int runPenalty(boolean horizontal, int line) {
        int result = 0;
        int run = 1;
        boolean previous = module(horizontal, line, 0);
        for (int i = 1; i < size; i++) {
            boolean color = module(horizontal, line, i);
            if (color == previous) {
                run++;
            } else {
                if (run >= 5) {
                    // A run of 5 scores 3, and each extra module adds 1, so a run of 7 scores 5.
                    result += PENALTY_N1 + run - 5;
                }
                run = 1;
                previous = color;
            }
        }
        // The run that reaches the end of the line is scored here, since no colour change closes
        // it.
        if (run >= 5) {
            result += PENALTY_N1 + run - 5;
        }
        return result;
    }

    /**
     * Both patterns are dark, light, three dark, light, dark, with four light modules after it in
     * the first and before it in the second.
     */
    private static final boolean[] FINDER_LIKE_1 = {true, false, true, true, true, false, true, false, false, false, false};
    private static final boolean[] FINDER_LIKE_2 = {false, false, false, false, true, false, true, true, true, false, true};

    private boolean matchesFinderLike(boolean horizontal, int line, int start) {
        boolean first = true;
        boolean second = true;
        for (int i = 0; i < FINDER_LIKE_1.length; i++) {
            boolean color = module(horizontal, line, start + i);
            first &= color == FINDER_LIKE_1[i];
            second &= color == FINDER_LIKE_2[i];
            // The loop stops early once neither pattern can still match.
            if (!first && !second) {
                return false;
            }
        }
        return true;
    }

    /**
     * Horizontal reads along row line; otherwise it reads along column line.
     */
    private boolean module(boolean horizontal, int line, int index) {
        return horizontal ? modules[line][index] : modules[index][line];
    }

    private static int[] getAlignmentPatternPositions(int version) {
        // Version 1 has no alignment patterns.
        if (version == 1) {
            return new int[0];
        }
        // The first position is 6 and the last is size - 7. The others step back from the last by
        // an even step, and version 32 uses a fixed step of 26. Example: version 7 has 3
        // positions, step = (28 + 6 + 1) / 4 * 2 = 16, giving 6, 22, 38.
        int numAlign = version / 7 + 2;
        int step = (version == 32) ? 26 : (version * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
        int[] result = new int[numAlign];
        result[0] = 6;
        for (int i = result.length - 1, pos = version * 4 + 17 - 7; i >= 1; i--, pos -= step) {
            result[i] = pos;
        }
        return result;
    }

    private static int getNumRawDataModules(int version) {
        // Counts the modules left for data and ECC after function patterns, format and version
        // areas. Example: version 1 gives (16 + 128) * 1 + 64 = 208, which is 26 codewords.
        int result = (16 * version + 128) * version + 64;
        if (version >= 2) {
            int numAlign = version / 7 + 2;
            result -= (25 * numAlign - 10) * numAlign - 55;
            if (version >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    private static int getNumDataCodewords(int version, int ecl) {
        // Data codewords are the raw codewords minus all ECC codewords across the blocks.
        return getNumRawDataModules(version) / 8
                - ECC_CODEWORDS_PER_BLOCK[ecl][version] * NUM_ERROR_CORRECTION_BLOCKS[ecl][version];
    }

    /**
     * Builds the generator coefficients, without the leading 1, as the product of (x - 2^i) for i
     * below degree; root doubles in the field each round.
     */
    private static byte[] reedSolomonComputeDivisor(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < result.length; j++) {
                result[j] = (byte) reedSolomonMultiply(result[j] & 0xFF, root);
                if (j + 1 < result.length) {
                    result[j] ^= result[j + 1];
                }
            }
            root = reedSolomonMultiply(root, 0x02);
        }
        return result;
    }

    private static byte[] reedSolomonComputeRemainder(byte[] data, byte[] divisor) {
        byte[] result = new byte[divisor.length];
        for (byte b : data) {
            // Polynomial long division: the data byte XOR the top remainder coefficient is the
            // factor. The remainder then shifts up one place, and factor times the divisor is
            // XORed in.
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= (byte) reedSolomonMultiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    private static int reedSolomonMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            // Shift-and-add multiplication in GF(2^8): when bit 7 would shift out, 0x11D reduces
            // it.
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static boolean getBit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    /**
     * 按位追加的缓冲
     */
    private static final class BitBuffer {

        /**
         * One Boolean per bit; lengths here are at most a few thousand bits.
         */
        private final List<Boolean> bits = new ArrayList<Boolean>();

        void appendBits(int value, int length) {
            // Appends the low length bits of value, most significant first.
            for (int i = length - 1; i >= 0; i--) {
                bits.add(((value >>> i) & 1) != 0);
            }
        }

        int length() {
            return bits.size();
        }

        byte[] toBytes() {
            // Bits beyond the last whole byte would be dropped, but createDataCodewords always
            // pads to a byte boundary first.
            byte[] result = new byte[bits.size() / 8];
            for (int i = 0; i < result.length * 8; i++) {
                if (bits.get(i)) {
                    result[i >>> 3] |= (byte) (1 << (7 - (i & 7)));
                }
            }
            return result;
        }
    }
}
