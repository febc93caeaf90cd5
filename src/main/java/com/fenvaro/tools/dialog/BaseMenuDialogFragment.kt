/*
 * Adds up to three buttons to the base dialog: positive, negative and neutral. Each is a
 * MaterialCardView with a TextView, found by fixed ids in the subclass layout. bindViews looks the
 * views up, and setupListeners attaches click handlers that run a caller-supplied receiver lambda
 * or, when none is set, dismiss the dialog. The text, color and ripple setters act on the
 * looked-up views at the moment they are called, so they only take effect after bindViews has run.
 * Listeners are stored and can be set any time before a click.
 */
package com.fenvaro.tools.dialog

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView

abstract class BaseMenuDialogFragment : BaseDialogFragment() {

    /**
     * All six view fields stay null until bindViews runs, and remain null if the layout lacks the
     * matching id.
     */
    private var positiveLayout: MaterialCardView? = null
    private var positiveText: TextView? = null
    private var negativeLayout: MaterialCardView? = null
    private var negativeText: TextView? = null
    private var neutralLayout: MaterialCardView? = null
    private var neutralText: TextView? = null

    /**
     * Each receiver gets the menu dialog as this, so a listener can call dismiss or the other
     * setters itself.
     */
    private var positiveListener: (BaseMenuDialogFragment.() -> Unit)? = null
    private var negativeListener: (BaseMenuDialogFragment.() -> Unit)? = null
    private var neutralListener: (BaseMenuDialogFragment.() -> Unit)? = null

    /**
     * set Positive TextColor
     *
     * @param color
     */

    fun setPositiveTextColor(color: Int): BaseDialogFragment {
        // Does nothing when called before views are bound, since the safe call finds no TextView.
        // The return type is BaseDialogFragment, so a chain continuing from here sees only the
        // base type's methods.
        this.positiveText?.setTextColor(color)
        return this
    }

    /**
     * set Negative TextColor
     *
     * @param color
     */

    fun setNegativeTextColor(color: Int): BaseDialogFragment {
        this.negativeText?.setTextColor(color)
        return this
    }

    /**
     * set Neutral TextColor
     *
     * @param color
     */

    fun setNeutralTextColor(color: Int): BaseDialogFragment {
        this.neutralText?.setTextColor(color)
        return this
    }

    /**
     * set Positive RippleColor
     *
     * @param rippleColor
     */

    fun setPositiveRippleColor(rippleColor: ColorStateList): BaseDialogFragment {
        // Changes only the card's ripple; the label's text color is untouched.
        this.positiveLayout?.rippleColor = rippleColor
        return this
    }

    /**
     * set Negative RippleColor
     *
     * @param rippleColor
     */

    fun setNegativeRippleColor(rippleColor: ColorStateList): BaseDialogFragment {
        this.negativeLayout?.rippleColor = rippleColor
        return this
    }

    /**
     * set Neutral RippleColor
     *
     * @param rippleColor
     */

    fun setNeutralRippleColor(rippleColor: ColorStateList): BaseDialogFragment {
        this.neutralLayout?.rippleColor = rippleColor
        return this
    }

    /**
     * set Positive Text
     *
     * @param text
     */

    fun setPositiveText(text: String?): BaseDialogFragment {
        // Null or empty text hides both the card and its label with GONE, removing them from the
        // layout; any other text sets the label and shows both.
        if (text.isNullOrEmpty()) {
            positiveLayout?.visibility = View.GONE
            positiveText?.visibility = View.GONE
        } else {
            this.positiveText?.text = text
            this.positiveLayout?.visibility = View.VISIBLE
            this.positiveText?.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Lets subclasses style the positive label directly; it returns null before bindViews has run.
     */
    protected fun getPositiveText(): TextView? {
        return positiveText
    }

    /**
     * set Negative Text
     *
     * @param text
     */
    fun setNegativeText(text: String?): BaseDialogFragment {
        if (text.isNullOrEmpty()) {
            negativeLayout?.visibility = View.GONE
            negativeText?.visibility = View.GONE
        } else {
            this.negativeText?.text = text
            this.negativeLayout?.visibility = View.VISIBLE
            this.negativeText?.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * set Neutral Text
     *
     * @param text
     */
    fun setNeutralText(text: String?): BaseDialogFragment {
        if (text.isNullOrEmpty()) {
            neutralLayout?.visibility = View.GONE
            neutralText?.visibility = View.GONE
        } else {
            this.neutralText?.text = text
            this.neutralLayout?.visibility = View.VISIBLE
            this.neutralText?.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * set Positive Click Listener
     *
     * @param listener
     */
    fun setPositiveListener(listener: BaseMenuDialogFragment.() -> Unit): BaseDialogFragment {
        // Stored rather than applied to a view, so unlike the text setters this works before the
        // dialog is shown.
        this.positiveListener = listener
        return this
    }

    /**
     * set Negative Click Listener
     *
     * @param listener
     */
    fun setNegativeListener(listener: BaseMenuDialogFragment.() -> Unit): BaseDialogFragment {
        this.negativeListener = listener
        return this
    }

    /**
     * set Neutral Click Listener
     *
     * @param listener
     */
    fun setNeutralListener(listener: BaseMenuDialogFragment.() -> Unit): BaseDialogFragment {
        this.neutralListener = listener
        return this
    }

    /**初始化控件
     *
     */
    override fun bindViews() {
        super.bindViews()
        // Searches containerView, which onCreateView sets before onViewCreated calls this method.
        this.positiveLayout = containerView?.findViewById(R.id.dialog_positive_layout)
        this.positiveText = containerView?.findViewById(R.id.dialog_positive_tv)

        this.negativeLayout = containerView?.findViewById(R.id.dialog_negative_layout)
        this.negativeText = containerView?.findViewById(R.id.dialog_negative_tv)

        this.neutralLayout = containerView?.findViewById(R.id.dialog_neutral_layout)
        this.neutralText = containerView?.findViewById(R.id.dialog_neutral_tv)
    }

    /**控件监听器
     *
     */
    override fun setupListeners() {
        super.setupListeners()
        // Runs after bindViews in the base order, so the layouts are already resolved; a layout
        // missing its id gets no handler and its button never reacts.
        positiveLayout?.setOnClickListener {
            onPositiveClick()
        }

        negativeLayout?.setOnClickListener {
            onNegativeClick()
        }

        neutralLayout?.setOnClickListener {
            onNeutralClick()
        }
    }

    private fun onPositiveClick() {
        // A set listener replaces the default dismissal, so the dialog stays open unless the
        // listener dismisses it.
        if (positiveListener == null) {
            dismiss()
        } else {
            positiveListener?.invoke(this)
        }
    }

    private fun onNegativeClick() {
        if (negativeListener == null) {
            dismiss()
        } else {
            negativeListener?.invoke(this)
        }
    }

    /**
     * Same rule as the positive and negative buttons: dismiss only when no listener was set.
     */
    private fun onNeutralClick() {
        if (neutralListener == null) {
            dismiss()
        } else {
            neutralListener?.invoke(this)
        }
    }
}
