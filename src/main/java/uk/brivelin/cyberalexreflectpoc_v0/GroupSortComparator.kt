/*
 * Sorts groups oldest first by createdAt, with the UNGROUPED_ID group last.
 */
package uk.brivelin.cyberalexreflectpoc_v0

import uk.brivelin.cyberalexreflectpoc_v0.data.ThemeGroup
import uk.brivelin.cyberalexreflectpoc_v0.vm.AppViewModel

/** Orders groups by createdAt, with "ungrouped" last; Comparator for sortedBy. */
class GroupSortComparator : Comparator<ThemeGroup> {
    /**
     * Example: createdAt 5 against the ungrouped group compares 5 with Long.MAX_VALUE, so 5 sorts
     * first.
     */
    override fun compare(a: ThemeGroup, b: ThemeGroup) =
        compareValues(
            if (a.id == AppViewModel.UNGROUPED_ID) Long.MAX_VALUE else a.createdAt,
            if (b.id == AppViewModel.UNGROUPED_ID) Long.MAX_VALUE else b.createdAt
        )
}
