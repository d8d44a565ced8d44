/*
 * Keeps an ordered list of integer ids used as a stack with no duplicates: push appends an id only
 * if it is not already there, peek and pop read the last one, and popPrevious takes the one just
 * below it. Reads on an empty stack return -1 instead of throwing.
 */
package com.galnonia.isitok.Helpers;

import java.util.ArrayList;

public class FragmentHistory {
    private ArrayList<Integer> stackArr = new ArrayList<>();

    private boolean isAlreadyExists(int fragmentId) {
        if (stackArr.contains(fragmentId)) {
            return true;
        }
        return false;
    }

    public void emptyStack() {
        stackArr.clear();
    }
    public int getStackSize() { return stackArr.size(); }
    public boolean isEmpty() {
        boolean empty = stackArr.size() == 0;
        return empty;
    }
    public int peek() {
        int n;
        if(!isEmpty()) {
            n = stackArr.get(stackArr.size() -1);
        } else {
            n = -1;
        }
        return n;
    }
    public int pop() {
        int n = -1;
        if(!isEmpty()) {
            n = stackArr.get(stackArr.size() -1);
            stackArr.remove(stackArr.size() - 1);
        }

        return n;
    }
    public int popPrevious() {
        int n = -1;
        // Needs at least two entries; with [3, 7, 9] it returns 7 and leaves [3, 9].
        if(stackArr.size() > 1) {
            n = stackArr.get(stackArr.size() -2);
            stackArr.remove(stackArr.size() - 2);
        }

        return n;
    }
    /**
     * A repeated id is ignored, so it keeps its earlier position rather than moving to the top.
     */
    public void push(int order) {
        if (!isAlreadyExists(order)) {
            stackArr.add(order);
        }
    }

}
