/*
 * Base class for dialogs that show a subclass layout inside a rounded, transparent CardView on a
 * title-less, padding-free window. onCreateView sets up the window and inflates the layout.
 * onViewCreated then runs the subclass hooks in a fixed order and finally the created listener,
 * and onStart resizes the width to 90% of the screen.
 */
package com.fenvaro.tools.dialog

import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Receiver lambda run with the dialog as this, after all view hooks have finished.
     */
    private var onCreatedListener: (BaseDialogFragment.() -> Unit)? = null
    private var dismissListener: (BaseDialogFragment.() -> Unit)? = null
    private var windowAnimations = 0
    private val gravity = Gravity.CENTER
    private var cardView: CardView? = null

    protected var containerView: View? = null
        private set

    /**
     * set Created Listener
     *
     * @param listener
     */

    fun setOnCreatedListener(listener: BaseDialogFragment.() -> Unit): BaseDialogFragment {
        this.onCreatedListener = listener
        return this
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke(this)
    }

    override fun onStart() {
        super.onStart()
        setDialogWidth()
    }

    /**
     * Runs on every onStart, so it replaces the MATCH_PARENT width set in onCreateView. A
     * 1080-pixel display gives a 972-pixel dialog whose height wraps its content.
     */
    protected open fun setDialogWidth() {

        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val dialogWidth = (displayMetrics.widthPixels * 0.9).toInt()
        requireDialog().window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested before any content is attached to the dialog, as a window feature request must
        // be.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        requireDialog().window?.apply {
            this.decorView?.setPadding(0, 0, 0, 0)
        }
        val window = requireDialog().window
        val attributes = window?.attributes
        attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = getGravity()
        }

        // A value of 0 keeps the window's existing animation style; subclasses override
        // getWindowAnimations to supply a style resource.
        if (getWindowAnimations() != 0) attributes?.windowAnimations = getWindowAnimations()

        window?.attributes = attributes
        // A ColorDrawable created with no color is fully transparent, so only the card's rounded
        // content shows.
        window?.setBackgroundDrawable(ColorDrawable())

        cardView = CardView(requireContext())
        cardView?.cardElevation = 0f
        // 20 dp converted to pixels with the system display density.
        cardView?.radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            Resources.getSystem().displayMetrics
        )
        cardView?.setCardBackgroundColor(Color.TRANSPARENT)

        val resId = getLayoutResId()
        // Inflated without attaching so the CardView becomes its parent; containerView is null
        // until this runs.
        containerView = inflater.inflate(resId, container, false)

        cardView?.addView(containerView)

        return cardView
    }

    //===================================================
    ///Key Method
    //===================================================

    protected open fun getGravity(): Int = gravity
    protected open fun getWindowAnimations(): Int = windowAnimations

    abstract fun getLayoutResId(): Int

    protected open fun onContainerViewCreated(containerView: View) {

    }

    protected open fun bindViews() {

    }

    protected open fun setupListeners() {

    }

    protected open fun onViewsReady() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: bindViews resolves views before onContainerViewCreated and setupListeners
        // use them, so onViewsReady and the created listener see a fully wired dialog.
        bindViews()
        containerView?.let { onContainerViewCreated(it) }
        setupListeners()
        onViewsReady()

        onCreatedListener?.invoke(this)
    }
}
