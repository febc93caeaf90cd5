/*
 * Holds a single switch whose check always returns false.
 */
package util

object FeatureFlags {
    /** Whether the source of type 4629 goes before the others; this app keeps the order it gives. */
    fun isPriorityEnabled(): Boolean = false
}
