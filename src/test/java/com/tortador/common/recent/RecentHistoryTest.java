/*
 * Checks the two recent-item stores: RecentHistory keeps the last five of seven added items,
 * oldest first, and RecentStack keeps one, unchanged by a null push.
 */
package com.tortador.common.recent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecentHistoryTest {

    @Test
    public void historyKeepsTheLastFiveAndStackTheLastOne() {
        // items is static, so it is emptied first.
        RecentHistory.items.clear();
        for (int i = 0; i < 7; i++) {
            RecentHistory.addItem("p" + i);
            RecentStack.push("v" + i);
        }
        RecentStack.push(null);
        assertEquals(5, RecentHistory.size());
        assertEquals("p2", RecentHistory.getItems().get(0));
        assertEquals("v6", RecentStack.peekFirst());
        assertEquals(1, RecentStack.size());
    }
}
