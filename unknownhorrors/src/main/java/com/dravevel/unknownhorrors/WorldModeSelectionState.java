/*
 * Holds one process-wide pending choice of Oblivion and Damned, set by button presses and read
 * through the getters and `consumePendingSelection`. The setters keep Damned implying Oblivion,
 * and clearing Oblivion also clears Damned. Every read first drops a selection that has gone
 * untouched too long.
 */
package com.dravevel.unknownhorrors;

final class WorldModeSelectionState {
    /**
     * 20,000 ms is 20 seconds without a setter call.
     */
    private static final long EXPIRY_MS = 20_000L;
    private static boolean oblivionSelected;
    private static boolean damnedSelected;
    /**
     * A value of 0 means nothing is pending, and expiry checks skip it.
     */
    private static long lastUpdateTime;

    private WorldModeSelectionState() {
    }

    static boolean isOblivionSelected() {
        expireIfStale();
        return oblivionSelected;
    }

    static boolean isDamnedSelected() {
        expireIfStale();
        return damnedSelected;
    }

    static void setOblivionSelected(boolean selected) {
        oblivionSelected = selected;
        if (!selected) {
            damnedSelected = false;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    static void setDamnedSelected(boolean selected) {
        damnedSelected = selected;
        if (selected) {
            oblivionSelected = true;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * The selection is returned as a snapshot and then reset, so a second call returns both flags
     * false unless something was set again.
     */
    static Selection consumePendingSelection() {
        expireIfStale();
        Selection selection = new Selection(oblivionSelected, damnedSelected);
        oblivionSelected = false;
        damnedSelected = false;
        lastUpdateTime = 0L;
        return selection;
    }

    // Clears the selection once it has gone untouched for longer than EXPIRY_MS
    private static void expireIfStale() {
        if (lastUpdateTime <= 0L) {
            return;
        }
        // For example, a selection set at time t is still valid when read at t+20000 ms and is
        // cleared at t+20001 ms.
        if (System.currentTimeMillis() - lastUpdateTime <= EXPIRY_MS) {
            return;
        }
        oblivionSelected = false;
        damnedSelected = false;
        lastUpdateTime = 0L;
    }

    record Selection(boolean oblivion, boolean damned) {
        boolean hasAnySelection() {
            return oblivion || damned;
        }
    }
}
