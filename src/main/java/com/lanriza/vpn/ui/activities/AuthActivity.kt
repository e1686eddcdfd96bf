/*
 * Sets up a form screen with an edge-to-edge layout padded by the system bar insets and a custom
 * toolbar title in place of the action bar title. Three click targets share AuthClickListener:
 * code 0 for the navigation button, 1 for the pay button and 2 for the cancel button.
 */
package com.lanriza.vpn.ui.activities

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lanriza.vpn.R
import com.omega_r.libs.OmegaCenterIconButton
import app.binding.PaymentFormBinding
import app.callbacks.AuthClickListener
import ui.listeners.BaseActivity

class AuthActivity : BaseActivity() {
    val binding: PaymentFormBinding by lazy { PaymentFormBinding.inflate(this.layoutInflater) }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.enableEdgeToEdge()

        this.setContentView(this.binding.rootView)

        // The padding follows the system bars, and returning the insets passes them on to the
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.rootView) { view: View, insets: WindowInsetsCompat ->
            val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setSupportActionBar(this.binding.toolbar.bar)
        // The action bar title is emptied so that only the binding's own title view shows text.
        supportActionBar?.setTitle("")
        this.binding.toolbar.title.text = getString(R.string.enter_title)
        (this.binding.toolbar.navButton as OmegaCenterIconButton).setOnClickListener(AuthClickListener(this, 0))

        this.binding.payButton.setOnClickListener(AuthClickListener(this, 1))

        // The safe call means no listener is set when the inflated layout has no cancel button.
        this.binding.cancelButton?.setOnClickListener(AuthClickListener(this, 2))
    }
}
