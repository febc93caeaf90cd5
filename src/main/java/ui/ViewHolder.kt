/*
 * Wraps a single View privately as a ViewContainer.
 */
package ui

import android.view.View

class ViewHolder(view: View) : ViewContainer {

    private val view: View = view
}
