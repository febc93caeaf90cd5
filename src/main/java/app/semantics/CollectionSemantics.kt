/*
 * Fills AccessibilityNodeInfoCompat collection and collection-item info for Compose semantics
 * nodes laid out as a single row or column. Both functions gather the same list: the q() children
 * of a node whose i() holds a non-null SemanticsProperties.q() value, kept only when their i()
 * contains SemanticsProperties.r(). isUniformlySpaced then picks the orientation from summed
 * position deltas, so the collection and each item agree on whether indices run across columns or
 * down rows.
 */
package app.semantics

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

public fun setCollectionInfo(
    node: SemanticsNode,
    info: AccessibilityNodeInfoCompat
) {
    androidx.appcompat.widget.a_2.a(node.i().getOrNull(SemanticsProperties.a()))
    val columns = ArrayList<SemanticsNode>()
    if (node.i().getOrNull(SemanticsProperties.q()) != null) {
        for (item in node.q()) {
            if (item.i().contains(SemanticsProperties.r())) {
                columns.add(item)
            }
        }
    }

    if (columns.isEmpty()) {
        return
    }
    // True reports one row with columns.size columns; false reports columns.size rows in one
    // column.
    val isUniformGrid = isUniformlySpaced(items = columns)
    info.setCollectionInfo(
        AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
            if (isUniformGrid) 1 else columns.size,
            if (isUniformGrid) columns.size else 1,
            false,
            0
        )
    )
}

public fun setCollectionItemInfo(
    node: SemanticsNode,
    info: AccessibilityNodeInfoCompat
) {
    androidx.appcompat.widget.a_2.a(node.i().getOrNull(SemanticsProperties.b()))

    val parent = node.o() ?: return
    if (parent.i().getOrNull(SemanticsProperties.q()) == null) {
        return
    }

    androidx.appcompat.widget.a_2.a(parent.i().getOrNull(SemanticsProperties.a()))

    if (!node.i().contains(SemanticsProperties.r())) {
        return
    }

    val columns = ArrayList<SemanticsNode>()
    for (item in parent.q()) {
        if (item.i().contains(SemanticsProperties.r())) {
            columns.add(item)
        }
    }

    if (columns.isEmpty()) {
        return
    }

    val isUniformGrid = isUniformlySpaced(items = columns)

    // Items are matched by comparing j() values. The matching index becomes the column index in a
    // row layout and the row index otherwise, with spans of 1. The selected flag comes from
    // item.i().j for r(), with false as the fallback.
    for (i in columns.indices) {
        val item = columns[i]
        if (item.j() == node.j()) {
            val infoItem = AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                if (isUniformGrid) 0 else i,
                1,
                if (isUniformGrid) i else 0,
                1,
                false,
                item.i().j(
                    SemanticsProperties.r()
                ) { false }
            )
            if (infoItem != null) {
                info.setCollectionItemInfo(infoItem)
            }
        }
    }
}

/**
 * Sums the absolute x and y gaps between consecutive items and returns true when the y total is
 * smaller. For example, items at x 0, 100 and 200 with equal y sum to (200, 0), so the result is
 * true.
 */
private fun isUniformlySpaced(items: List<SemanticsNode>): Boolean {
    if (items.size < 2) {
        // When there are less than 2 items, it doesn't matter if the article is uniformly spaced.
        return true
    }

    val distances = getPositionDeltas(items = items)

    val (x, y) = when (distances.size) {
        0 -> {
            throw UnsupportedOperationException("Empty collection can't be reduced.")
        }

        1 -> {
            distances.first()
        }

        else -> {
            distances.reduce { current, next ->
                current + next
            }
        }
    }

    // Compare the summed distances on both axes.
    return y < x
}

/**
 * Returns one Offset per consecutive pair, items.size - 1 in all, each holding the absolute x and
 * y differences of f().c().
 */
private fun getPositionDeltas(items: List<SemanticsNode>): List<Offset> {
    if (items.size == 0 || items.size == 1) {
        return emptyList()
    }

    var distances = mutableListOf<Offset>()
    var previousItem = items[0]
    for (currentIndex in 1..items.lastIndex) {
        val currentItem = items[currentIndex]

        val distance = Offset(
            kotlin.math.abs(
                previousItem.f().c().x - currentItem.f().c().x
            ),
            kotlin.math.abs(
                previousItem.f().c().y - currentItem.f().c().y
            )
        )
        distances.add(distance)

        previousItem = currentItem
    }

    return distances
}
