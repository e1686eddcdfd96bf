/*
 * Click handler whose integer type chooses between closing the owning ActionRunner's dialog and
 * opening one of three external links with ACTION_VIEW.
 */
package app.widget

import android.content.Intent
import android.net.Uri
import android.view.View

class DialogDismissListener(
    private val owner: ActionRunner,
    private val linkType: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (linkType) {
            // Types 0 to 3 only dismiss the dialog. The link branches below leave it open.
            0, 1, 2, 3 -> owner.dismiss()
            4 -> {
                try {
                    // Any exception from startActivity, such as no app being able to handle the
                    // link, is swallowed, so the click then does nothing.
                    owner.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support_bot")))
                } catch (_: Exception) {
                }
            }
            5 -> {
                try {
                    owner.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")))
                } catch (_: Exception) {
                }
            }
            else -> {
                try {
                    // Every type other than 0 to 5, including negative values, opens this link.
                    owner.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example")))
                } catch (_: Exception) {
                }
            }
        }
    }
}
