/*
 * Keeps the five most recent picture names in insertion order, dropping the oldest when a sixth is
 * added.
 */
package com.ralretia.gd145.model;

import java.util.ArrayList;
import java.util.List;

public class PictureQueue {

    private static final int MAX = 5;

    public static List<String> picQueue = new ArrayList<>();

    public static void putToPicQueue(String name) {
        if (picQueue.size() == MAX) {
            picQueue.remove(0);
        }
        picQueue.add(name);
    }

    public static List<String> takeFromPicQueue() {
        // Returns the live list, so changes made by the caller alter the queue.
        return picQueue;
    }

    public static void clear() {
        picQueue.clear();

    }

    public static int size() {
        return picQueue.size();
    }

}
