/*
 * Keeps only the latest video file name: a non-null put replaces the previous one, and a take
 * returns null when empty.
 */
package com.ralretia.gd145.model;

import java.util.ArrayList;
import java.util.List;

public class Mp4Queue {

    private static final int MAX = 1;

    public static List<String> mp4Queue = new ArrayList<>();

    public static void putToMp4Queue(String name) {

        if (name == null) {
            return;
        }
        if (mp4Queue.size() == MAX) {
            mp4Queue.remove(0);
        }

        mp4Queue.add(name);
    }


    public static String takeFromMp4Queue() {
        if (mp4Queue.size() == 0) {
            return null;
        }
        // Reading leaves the name in place, so repeated takes return the same name until a put or
        // clear.
        return mp4Queue.get(0);
    }

    public static int size() {
        return mp4Queue.size();
    }

    public static void clear() {
        mp4Queue.clear();
    }
}
