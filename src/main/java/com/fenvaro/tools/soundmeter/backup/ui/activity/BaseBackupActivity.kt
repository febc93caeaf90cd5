/*
 * Connects a ViewModel to the data-binding base activity. A subclass supplies the ViewModel class
 * and the binding variable id through createViewModelInit. The ViewModel comes from the activity's
 * ViewModelStore, so the same instance survives configuration changes.
 */
package com.fenvaro.tools.soundmeter.backup.ui.activity

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// 抽取出一个基类

abstract class BaseBackupActivity<V : ViewDataBinding, VM : ViewModel> :
    BaseDataBindingActivity<V>() {

    /**
     * The cast is needed because ViewModelInit holds a Class of some subtype of VM.
     * AndroidViewModelFactory builds AndroidViewModel subclasses with the application and other
     * ViewModels through a no-argument constructor.
     */
    @Suppress("UNCHECKED_CAST")
    protected val viewModel: VM by lazy {
        ViewModelProvider(
            viewModelStore,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[viewModelInit.clazz as Class<VM>]
    }

    private val viewModelInit: ViewModelInit<VM> by lazy {
        createViewModelInit()
    }

    abstract fun createViewModelInit(): ViewModelInit<VM>

    data class ViewModelInit<out VM : ViewModel>(
        val variableId: Int,
        val clazz: Class<out VM>
    )

    /**
     * super.onCreate has already inflated the binding and run the onPreInit, onPostInit and
     * onPostCreate hooks, so those hooks run before the ViewModel variable is set on the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 加入 ViewModel
        binding.setVariable(viewModelInit.variableId, viewModel)
    }

}
