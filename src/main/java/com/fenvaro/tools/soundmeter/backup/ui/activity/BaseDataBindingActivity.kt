/*
 * Base activity that inflates its layout through data binding and styles itself from a "theme"
 * integer in the default shared preferences. onCreate runs a fixed order: edge-to-edge, the
 * platform onCreate, applyTheme, initBinding, then the empty hooks onPreInit, onPostInit and
 * onPostCreate. Subclasses supply getLayoutId and may override the hooks. binding may be used only
 * after initBinding has run.
 */
package com.fenvaro.tools.soundmeter.backup.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.activity.enableEdgeToEdge
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.fenvaro.tools.soundmeter.R
import com.gyf.immersionbar.ImmersionBar
import statusbar.StatusBarHelper as StatusBarUtils

@SuppressLint("Registered")
abstract class BaseDataBindingActivity<V : ViewDataBinding> : AppCompatActivity() {
    /**
     * Assigned in initBinding, so touching it earlier in onCreate throws because the lateinit
     * property is uninitialized.
     */
    protected lateinit var binding: V
    protected var preferences: SharedPreferences? = null
        private set
    /**
     * Stays 1 until applyTheme reads the preference. Values 1, 2 and 3 pick their own navigation
     * bar colors, and any other value falls to theme 04.
     */
    var appTheme = 1
        private set

    @LayoutRes
    abstract fun getLayoutId(): Int
    protected open fun onPostCreate() {}
    protected fun initBinding() {
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        binding.lifecycleOwner = this
    }

    protected open fun onPostInit() {}

    /**
     * Runs before initBinding so that setTheme takes effect before the layout is inflated.
     */
    protected open fun applyTheme() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (preferences != null) {
            appTheme = preferences!!.getInt("theme", 1)
            StatusBarUtils.setTranslucent(this, 0, null)
            setTheme(R.style.BackupAppStartLoadTranslucent)
            // Only theme 2 uses dark status-bar text and navigation icons. The other branches
            // differ only in navigation bar color; for example, a stored 7 uses theme_04_bg.
            if (appTheme == 2) {
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .navigationBarDarkIcon(true)
                    .navigationBarColor(R.color.theme_02_bg)
                    .init()
            } else if (appTheme == 1) {
                ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .navigationBarColor(R.color.theme_01_bg)
                    .init()
            } else if (appTheme == 3) {
                ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .navigationBarColor(R.color.theme_03_bg)
                    .init()
            } else {
                ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false)
                    .navigationBarColor(R.color.theme_04_bg)
                    .init()
            }
        }
    }

    protected open fun onPreInit() {}

    override fun attachBaseContext(newBase: Context?) {
        newBase?:return
        // Above API 24, the base is swapped for a configuration context built from its own current
        // configuration; otherwise it is attached unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            super.attachBaseContext(newBase.createConfigurationContext(newBase.resources.configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Every resource lookup first reapplies the current configuration and display metrics through
     * the deprecated updateConfiguration.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        @Suppress("DEPRECATION")
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        return resources!!
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window is set up edge-to-edge before the activity is
        // created.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        applyTheme()
        initBinding()
        onPreInit()
        onPostInit()
        onPostCreate()
    }
}
