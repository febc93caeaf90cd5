/*
 * Contract for a loaded ad that can be destroyed.
 */
package widget

/** A loaded ad that its slot destroys when released. */
interface AdView {
    fun destroy()
}
