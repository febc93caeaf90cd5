/*
 * Extension helpers: linear installs a non-reversed LinearLayoutManager and returns the view for
 * chaining, and setup runs its block on a fresh BindingAdapter before attaching it and returning
 * it.
 */
package recyclerutils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.tools.soundmeter.backup.recyclerview.BindingAdapter

fun RecyclerView.linear(orientation: Int = RecyclerView.VERTICAL): RecyclerView {
    layoutManager = LinearLayoutManager(context, orientation, false)
    return this
}

fun RecyclerView.setup(block: BindingAdapter.(RecyclerView) -> Unit): BindingAdapter {
    val bindingAdapter = BindingAdapter()
    bindingAdapter.block(this)
    adapter = bindingAdapter
    return bindingAdapter
}

/**
 * Throws if the adapter is unset or is not a BindingAdapter.
 */
val RecyclerView.bindingAdapter: BindingAdapter get() = adapter as BindingAdapter
