/*
 * Pairs an element, stored as bytes, with a Double score, and orders tuples by score and then by
 * element bytes through the static compare. Equality and hashCode both cover the element bytes and
 * the score, so a tuple built from a String matches one built from the same encoded bytes.
 */
package com.fr.collections.cluster.params;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * @description: sorted
 */
public class FineTuple implements Comparable<FineTuple> {

    private byte[] element;
    private Double score;

    public FineTuple(String element, Double score) {
        this.element = SafeEncoder.encode(element);
        this.score = score;
    }

    public FineTuple(byte[] element, Double score) {
        this.element = element;
        this.score = score;
    }

    @Override
    public int compareTo(@NotNull FineTuple other) {

        return 0;
    }

    /**
     * Both scores must be non-null, since Double.compare unboxes them; equal scores fall back to
     * the byte comparison, so (a, 1.0) sorts before (b, 1.0).
     */
    public static int compare(FineTuple o1, FineTuple o2) {
        int scoreComparison = Double.compare(o1.score, o2.score);
        if (scoreComparison != 0) return scoreComparison;
        return compareWhenScoreSame(o1.element, o2.element);
    }

    public String getElement() {
        return null != this.element ? SafeEncoder.encode(this.element) : null;
    }

    public byte[] getBinaryElement() {
        return this.element;
    }

    public double getScore() {
        return this.score;
    }

    /**
     * Compares signed bytes left to right and, when one array is a prefix of the other, orders the
     * shorter first; bytes from 0x80 up are negative here, so they sort before ASCII bytes.
     */
    private static int compareWhenScoreSame(byte[] o1, byte[] o2) {
        int len1 = o1.length;
        int len2 = o2.length;
        int lim = Math.min(len1, len2);

        int k = 0;
        while (k < lim) {
            byte b1 = o1[k];
            byte b2 = o2[k];
            if (b1 < b2) {
                return -1;
            } else if (b1 > b2) {
                return 1;
            }
            k++;
        }
        return Integer.compare(len1, len2);
    }

    @Override
    public String toString() {
        return '[' + SafeEncoder.encode(this.element) + ',' + this.score + ']';
    }

    public static boolean equals(Object o1, Object o2) {
        return (o1 == o2 || (null != o1 && o1.equals(o2)));
    }

    @Override
    public int hashCode() {
        // Seeds with 31 and folds in each byte, then reduces the score's 64 bits to an int by XOR
        // of its halves, covering the same fields equals compares.
        int result = 31;
        if (null != this.element) {
            byte[] bytes = this.element;
            int length = this.element.length;
            for (int index = 0; index < length; ++index) {
                byte element = bytes[index];
                result = 31 * result + element;
            }
        }
        long temp = Double.doubleToLongBits(this.score);
        result = 31 * result + (int) (temp ^ temp >>> 32);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        FineTuple other = (FineTuple) obj;
        // The static two-argument equals tolerates null scores, unlike the unboxing in compare and
        // getScore.
        return Arrays.equals(this.element, other.element) && equals(this.score, other.score);
    }

}
