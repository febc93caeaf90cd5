/*
 * Row entry animations for BindingAdapter; ALPHA fades each bound row in.
 */
package com.fenvaro.tools.soundmeter.backup.recyclerview.annotain

/** How a BindingAdapter row appears when it is bound. */
enum class AnimationType {
    ALPHA,
}
