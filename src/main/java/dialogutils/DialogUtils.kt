/*
 * The listener is set before show, so block runs once the views exist; the fragment tag is the
 * dialog's simple class name.
 */
package dialogutils

import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.tools.dialog.BaseDialogFragment

/** Shows the dialog on the activity and runs block on it once its views exist. */
fun <T : BaseDialogFragment> T.showDialog(activity: AppCompatActivity, block: T.(T) -> Unit) {
    setOnCreatedListener { block(this@showDialog, this@showDialog) }
    show(activity.supportFragmentManager, javaClass.simpleName)
}
