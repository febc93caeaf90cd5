package state

/**
 * What the sale views show: the plain VIP icon, or a BannerState.
 */
open class ViewState

/** A running discount: its text, and when it has a countdown, the time it ends. */
class BannerState(val text: CharSequence, val endTime: Long?, val showCountdown: Boolean) : ViewState()
