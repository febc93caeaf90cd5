package fenvaro.iab.lib.vip

/**
 * The monitor that guards the read and update of the old-user discount deadline.
 */
object VipLock
