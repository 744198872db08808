/*
 * Holds a friend list and count, and sorts the list in place by a key derived from each username.
 */
package com.duowan.bbs.comm;

import com.duowan.bbs.util.FirstLetterUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetFriendVar extends Rsp.Variables {
    public ArrayList<FriendItem> list;
    public int count;

    /**
     * Sorts list in place, so it must be non-null; equal keys keep their original order.
     */
    public void sort() {
        Collections.sort(list, new SortPersonByFirstLetter());
    }

    class SortPersonByFirstLetter implements Comparator<FriendItem> {
        @Override
        public int compare(FriendItem p1, FriendItem p2) {
            String firstLetterEvery1 = FirstLetterUtil.getFirstLetters(p1.username);
            String firstLetterEvery2 = FirstLetterUtil.getFirstLetters(p2.username);
            // Keys compare character by character, so "ab" sorts before "b".
            return firstLetterEvery1.compareTo(firstLetterEvery2);
        }
    }

    public static class FriendItem implements Serializable{
        public int uid;
        public String username;
        public boolean isSection;
    }

}
