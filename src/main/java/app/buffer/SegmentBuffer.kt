/*
 * Holds a size, an object array and an optional BufferOwner; EMPTY is one shared, zero-size
 * instance with no owner.
 */
package app.buffer

import ownership.BufferOwner

class SegmentBuffer(
    private var size: Int,
    private var buffer: Array<Any?>,
    private var owner: BufferOwner?,
) {
    constructor(size: Int, buffer: Array<Any?>) : this(size, buffer, null)

    companion object {
        val EMPTY = SegmentBuffer(0, emptyArray())
    }
}
