/*
 * Builds a one-bit-per-pixel opacity mask from ARGB pixels and tests two masks for overlapping
 * opaque pixels. The constructor turns an orientation code into a scan start and row and column
 * steps, and passes them to fillBits, which stores each mask row padded to whole 32-bit words.
 * overlaps walks the words of both masks side by side, shifting one mask so that their columns
 * line up.
 */
package app.math;

public final class AnimFrame
{
    private int base;
    private int[] bits;
    private int width;
    private int height;
    private int wordBits;
    private int stride;
    /**
     * Each constructor call advances this shared counter by 240 and copies the new value into
     * base.
     */
    private static int nextOffset = 2147418112;

    public AnimFrame(int[] pixels, int width, int height, int orientation)
    {
        this.wordBits = 32;
        nextOffset += 240;
        this.base = nextOffset;
        // Codes 0 to 3 keep the width and height: 1 scans rows bottom-up, 2 scans each row right
        // to left, and 3 does both. Codes 4 to 7 swap the sizes and build each mask row from a
        // source column, mirrored in the same four ways. Any other code leaves bits null.
        switch (orientation)
        {
            case 0:
            {
                this.fillBits(pixels, width, height, 0, 1, width);
                return;
            }

            case 1:
            {
                this.fillBits(pixels, width, height, width * height - width, 1, -width);
                return;
            }

            case 2:
            {
                this.fillBits(pixels, width, height, width - 1, -1, width);
                return;
            }

            case 3:
            {
                this.fillBits(pixels, width, height, width * height - 1, -1, -width);
                return;
            }

            case 4:
            {
                this.fillBits(pixels, height, width, 0, width, 1);
                return;
            }

            case 5:
            {
                this.fillBits(pixels, height, width, width * height - width, -width, 1);
                return;
            }

            case 6:
            {
                this.fillBits(pixels, height, width, width - 1, width, -1);
                return;
            }

            case 7:
            {
                this.fillBits(pixels, height, width, width * height - 1, -width, -1);
                return;
            }

            default:
            {
                return;
            }
        }
    }

    // packs one bit per pixel (set where alpha is non-zero), each row padded to whole words
    private void fillBits(int[] src, int width, int height, int start, int srcHStep, int srcVStep)
    {
        this.width = width;
        this.height = height;
        // The width is rounded up to a multiple of 32, so width 40 gives (39 & ~31) + 32 = 64 and
        // width 32 gives 32.
        this.stride = (width - 1 & ~(this.wordBits - 1)) + this.wordBits;
        this.bits = new int[(this.stride * height + this.wordBits - 1) / this.wordBits];
        int dst = 0;
        boolean partialWord = width % this.wordBits != 0;
        int padShift = this.wordBits - width % this.wordBits;

        for (int y = 0; y < height; ++y)
        {
            int base = start;
            // val is not cleared after a full word is stored, because 32 more shifts push the old
            // bits out, and padShift does the same before a partial word is stored.
            int val = 0;

            for (int x = 0; x < width; base += srcHStep)
            {
                val <<= 1;
                // Only the top byte, which is the alpha of an ARGB pixel, decides the bit, and the
                // first pixel of a word ends up in its highest bit.
                val |= (~0xFFFFFF & src[base]) == 0 ? 0 : 1;
                ++x;
                if (x % this.wordBits == 0)
                {
                    this.bits[dst++] = val;
                }
            }

            if (partialWord)
            {
                // For width 40 the last 8 pixels sit in the low bits, and a shift by 24 moves them
                // to the top with zero padding below.
                this.bits[dst++] = val <<= padShift;
            }

            start += srcVStep;
        }

    }

    /**
     * Returns true when an opaque pixel of other, placed with its top-left at column x and row y
     * of this frame, lands on an opaque pixel of this frame. A negative y skips the first -y rows
     * of other.
     */
    public final boolean overlaps(AnimFrame other, int x, int y)
    {
        int startRow = Math.max(y, 0);
        int overlapWidth = Math.min(other.width, this.width - x);
        int overlapHeight = Math.min(other.height - Math.max(0, -y), this.height - startRow);
        if (overlapWidth > 0 && overlapHeight > 0)
        {
            int shift = x % this.wordBits;
            int backShift = this.wordBits - shift;
            int rowWords = this.stride / this.wordBits;
            int otherRowWords = other.stride / this.wordBits;
            // This picks the word that holds column x in the first overlapping row, and shift is
            // the bit position of x inside that word.
            int rowIndex = (startRow * this.stride + x) / this.wordBits;
            int otherRowIndex = (Math.max(0, -y) * other.stride) / this.wordBits;

            for (int row = 0; row < overlapHeight; ++row)
            {
                int word = this.bits[rowIndex];
                int otherWord = other.bits[otherRowIndex];
                int otherIndex = otherRowIndex;
                int index = rowIndex;

                int column;
                for (column = 0; column < overlapWidth; )
                {
                    // The shift lines column x up with the first column of other. For x = 40 the
                    // word holds columns 32 to 63, and a shift of 8 drops columns 32 to 39.
                    if ((word << shift & otherWord) != 0)
                    {
                        return true;
                    }

                    column += this.wordBits - shift;
                    if (column < overlapWidth)
                    {
                        word = this.bits[++index];
                        // The long cast matters when shift is 0: an int shifted by 32 keeps its
                        // value, while the long shift leaves 0 in the low 32 bits, so this test
                        // sees 0.
                        if (((int) ((long) otherWord << backShift) & word) != 0)
                        {
                            return true;
                        }

                        column += shift;
                        if (column < overlapWidth)
                        {
                            otherWord = other.bits[++otherIndex];
                        }
                    }
                }

                rowIndex += rowWords;
                otherRowIndex += otherRowWords;
            }

            return false;
        }
        else
        {
            return false;
        }
    }
}
