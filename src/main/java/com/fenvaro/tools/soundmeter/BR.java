/*
 * Fixed integer ids by which data binding code names its bindable variables.
 */
package com.fenvaro.tools.soundmeter;

/** The variable ids of the data-binding layouts: activity_backups binds the restore view model. */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
