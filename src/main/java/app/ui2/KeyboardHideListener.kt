/*
 * Hides the soft keyboard when the locations search field reports a Done or Search editor action,
 * using the window token of the fragment's titleText.
 */
package app.ui2

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

class KeyboardHideListener(
    val fragment: LocationsFragment
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
            val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((fragment.binding.titleText as EditText).windowToken, 0)
        }

        // Returning false leaves the action unconsumed, so the default handling for it still runs.
        return false
    }
}
