package com.jalvarex.showrecipes;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure paging logic for the multi-page custom-recipe layout, with 36 content slots per page. A "display" page always exists, even
 * when there are no entries.
 */
public final class Pages {

    /** Content slots per page. */
    public static final int SLOTS_PER_PAGE = 36;

    private Pages() {}

    /** Number of pages that actually hold entries (0 when there are none). */
    public static int contentPages(int entries) {
        // Ceiling division: 36 entries give 1 page, 37 give 2.
        return entries <= 0 ? 0 : (entries + SLOTS_PER_PAGE - 1) / SLOTS_PER_PAGE;
    }

    /** Number of pages the GUI shows: at least 1 even when empty, so the layout always has somewhere to render. */
    public static int displayPages(int entries) {
        return Math.max(1, contentPages(entries));
    }

    /** The highest page index the GUI may show, given how many entries exist. */
    public static int maxPage(int entries) {
        // With 0 entries the max page is still 0.
        return displayPages(entries) - 1;
    }

    /** The page a flat index lands on. */
    public static int pageOf(int flatIndex) {
        // Example: flat 40 is page 1, slot 4.
        return flatIndex / SLOTS_PER_PAGE;
    }

    /** The content slot (0-35) a flat index lands in. */
    public static int slotOf(int flatIndex) {
        return flatIndex % SLOTS_PER_PAGE;
    }

    /** Slot re-packing: given which old slots were occupied in order, returns the new flat index for each,
     *  in order, with every gap closed. */
    public static List<Integer> repack(boolean[] oldOccupied) {
        // One output per true value, so {true, false, true} gives [0, 1]. Feed the results to
        // pageOf and slotOf.
        List<Integer> out = new ArrayList<>();
        int next = 0;
        for (boolean occupied : oldOccupied) {
            if (occupied) out.add(next++);
        }
        return out;
    }
}
