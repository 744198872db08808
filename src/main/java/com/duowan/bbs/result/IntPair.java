/*
 * Immutable holder for two int values, each set once in the constructor.
 */
package com.duowan.bbs.result;

public class IntPair {
    public final int first;
    public final int second;

    public IntPair(final int first, final int second) {
        this.first = first;
        this.second = second;
    }
}
