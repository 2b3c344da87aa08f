/*
 * Holds a static list, shared by all callers, of the last five strings added, oldest first.
 */
package com.tortador.common.recent;

import java.util.ArrayList;
import java.util.List;

public class RecentHistory
{
    public static List<String> items = new ArrayList<>();

    public static List<String> getItems()
    {
        return items;
    }

    public static void addItem(String item)
    {
        // keeps at most five items, dropping the oldest
        if (items.size() == 5)
        {
            // Index 0 is the oldest, so a sixth add keeps items two to six.
            items.remove(0);
        }
        items.add(item);
    }

    public static int size()
    {
        return items.size();
    }
}
