/*
 * RecyclerView adapter for a mixed list. addType maps a model class to a layout, and
 * getItemViewType uses that layout id as the view type, which onCreateViewHolder inflates.
 * onBindViewHolder stores the model in the holder before running the onBind block, which reads it
 * through getModel and getBinding.
 */
package com.fenvaro.tools.soundmeter.backup.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.tools.soundmeter.backup.recyclerview.annotain.AnimationType

/** A list adapter whose rows are models; each model class has its layout (addType), bound in onBind. */
class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    /**
     * Insertion order matters here. The first registered class the model is an instance of wins,
     * so a subclass must be added before its superclass.
     */
    private val layouts = LinkedHashMap<Class<*>, Int>()
    private var onBind: (BindingViewHolder.() -> Unit)? = null
    private var animation: AnimationType? = null
    private val models = ArrayList<Any?>()

    val items: List<Any?> get() = models
    val itemsCount: Int get() = models.size

    fun setItemAnimation(animation: AnimationType) {
        this.animation = animation
    }

    /**
     * javaObjectType registers Int as java.lang.Integer, which is the class a boxed model in the
     * list has.
     */
    inline fun <reified T : Any> addType(@LayoutRes layout: Int) = addType(T::class.javaObjectType, layout)

    fun addType(type: Class<*>, @LayoutRes layout: Int) {
        layouts[type] = layout
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    fun addItem(model: Any) {
        models.add(model)
        notifyItemInserted(models.size - 1)
    }

    fun removeItem(index: Int) {
        models.removeAt(index)
        notifyItemRemoved(index)
    }

    @Suppress("NotifyDataSetChanged")
    fun setItems(items: List<Any?>) {
        models.clear()
        // The items are copied, so later changes to the caller's list do not reach the adapter.
        models.addAll(items)
        notifyDataSetChanged()
    }

    fun replaceItems(items: List<Any?>) = setItems(items)

    override fun getItemViewType(position: Int): Int =
        layouts.entries.first { it.key.isInstance(models[position]) }.value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.modelData = models[position]
        if (animation == AnimationType.ALPHA) {
            holder.itemView.alpha = 0f
            holder.itemView.animate().alpha(1f).start()
        }
        onBind?.invoke(holder)
    }

    override fun getItemCount() = models.size

    class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var binding: ViewDataBinding? = null
        var modelData: Any? = null

        @Suppress("UNCHECKED_CAST")
        fun <T> getModel(): T = modelData as T

        /** The row's binding, made from its layout on the first call. */
        @Suppress("UNCHECKED_CAST")
        @JvmName("bindingOf")
        fun <B : ViewDataBinding> getBinding(): B = (binding ?: DataBindingUtil.bind<B>(itemView).also { binding = it }) as B
    }
}
