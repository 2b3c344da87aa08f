/*
 * Keeps a static slot, shared by all callers, that holds only the latest non-null string pushed.
 */
package com.tortador.common.recent;

import java.util.ArrayList;
import java.util.List;

public class RecentStack
{
    public static List<String> items = new ArrayList<>();

    public static String peekFirst()
    {
        // Returns null when nothing has been pushed. Since push skips null, a null result always
        // means the slot is empty.
        if (items.size() == 0)
        {
            return null;
        }
        return items.get(0);
    }

    public static void push(String item)
    {
        if (item != null)
        {
            // holds only the most recent item
            if (items.size() == 1)
            {
                items.remove(0);
            }
            items.add(item);
        }
    }

    public static int size()
    {
        return items.size();
    }
}
