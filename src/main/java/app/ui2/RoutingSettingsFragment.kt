/*
 * Edits one routing text stored in MMKV under a key passed in as a fragment argument. newInstance
 * places that key under "routing_arg", and onCreateView binds the save button and the text field
 * into a ToolbarBinding. onViewCreated loads the stored text into the field and wires the button,
 * which writes the edited text back under the same key and then finishes the host activity.
 */
package app.ui2

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.lanriza.vpn.R
import com.tencent.mmkv.MMKV
import app.binding.ToolbarBinding
import app.vpn.storage.MmkvManager

class RoutingSettingsFragment : Fragment() {

    lateinit var binding: ToolbarBinding

    /**
     * Lazy, so storage is read on first use; if it is null, loading yields null and saving does
     * nothing.
     */
    private val storage: MMKV? by lazy { MmkvManager.runtimeStorage }

    companion object {
        /**
         * The mode string becomes the MMKV key read in onViewCreated and written in saveRouting.
         */
        fun newInstance(mode: String): RoutingSettingsFragment {
            val fragment = RoutingSettingsFragment()
            val args = Bundle()
            args.putString("routing_arg", mode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_routing_settings, null, false)
        // missingId follows the id being checked, so the exception names whichever view is missing
        // first.
        var missingId = R.id.btn_save
        val saveButton = ViewBindings.findChildViewById<Button>(view, R.id.btn_save)
        if (saveButton != null) {
            missingId = R.id.et_routing_content
            val contentText = ViewBindings.findChildViewById<EditText>(view, R.id.et_routing_content)
            if (contentText != null) {
                val layout = view as FrameLayout
                // Later casts expect callback to hold the save Button and context to hold the
                // EditText.
                binding = ToolbarBinding(layout, 2, saveButton, contentText)
                return layout
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A key with no stored value gives the empty-string default.
        val routing = storage?.getString(requireArguments().getString("routing_arg"), "")
        val editText: TextView = binding.context as EditText
        editText.text = Editable.Factory.getInstance().newEditable(routing!!)
        (binding.callback as Button).setOnClickListener { saveRouting(requireArguments().getString("routing_arg")) }
        setHasOptionsMenu(true)
    }

    private fun saveRouting(mode: String?) {
        val routingText = (binding.context as EditText).text.toString()
        storage?.let { mmkv ->
            mmkv.encode(mode, routingText)
            // Finishing the host activity closes the screen only after the text has been encoded.
            requireActivity().runOnUiThread { requireActivity().finish() }
        }
    }
}
