/*
 * Shows a leak-check screen with a prefilled search input and any cached earlier result. Clicks go
 * to CheckLeakClickListener with codes 0 to 2. CheckLeakViewFactory builds both the binding and
 * the settings lazily, with codes 0 and 1. On creation, a result stored as JSON under
 * leak_check_result is deserialized and handed to showResult, which fills the two lists.
 */
package com.lanriza.vpn.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.flexbox.FlexboxLayoutManager
import com.lanriza.vpn.R
import com.lanriza.vpn.models.LeakCheckResult
import app.binding.ListScreenBinding
import app.callbacks.CheckLeakClickListener
import app.callbacks.CheckLeakViewFactory
import app.vpn.api.SecureSettings
import app.ui.LeakFieldAdapter
import app.ui.LeakSourceAdapter
import ui.listeners.BaseActivity
import app.json.DataSerializer

class CheckLeakActivity : BaseActivity() {
    /**
     * Built on first access, which here is the setContentView call in onCreate.
     */
    val binding: ListScreenBinding by lazy(CheckLeakViewFactory(this, 0) as () -> ListScreenBinding)
    /**
     * Kept as a Lazy and read through value, so the settings object is only made on the first
     * read.
     */
    val settings: Lazy<SecureSettings> = lazy(CheckLeakViewFactory(this, 1) as () -> SecureSettings)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.enableEdgeToEdge()

        this.setContentView(this.binding.rootView)

        ViewCompat.setOnApplyWindowInsetsListener(this.binding.rootView) { view: View, insets: WindowInsetsCompat ->
            val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setSupportActionBar(this.binding.toolbar.bar)

        supportActionBar?.setTitle("")
        this.binding.toolbar.title.setText(getString(R.string.check_leak_title))
        this.binding.toolbar.title.setSelected(true)
        (this.binding.toolbar.navButton as ImageView).setOnClickListener(CheckLeakClickListener(this, 0))

        this.binding.saveButton?.setOnClickListener(CheckLeakClickListener(this, 1))

        // A null user leaves the search input empty.
        this.binding.searchInput.setText(Editable.Factory.getInstance().newEditable(this.settings.value.getUser() ?: ""))

        val leakCheckJson = this.settings.value.getSharedPreferences().getString("leak_check_result", null)
        val cachedResult = if (leakCheckJson != null) DataSerializer.deserialize(leakCheckJson, LeakCheckResult::class.java) else null
        // showResult is skipped if the key is absent, deserialization gives null or the result has
        // no sources. The result views then keep their state from the layout.
        if (cachedResult != null && !cachedResult.sources.isEmpty()) {
            showResult(cachedResult)
        }

        this.binding.cancelButton.setOnClickListener(CheckLeakClickListener(this, 2))

        // Makes links in the title text respond to taps.
        this.binding.titleText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Replaces both adapters on each call, so the lists show only the given result.
     * setHasFixedSize(false) lets each list's size follow its content. Fields are laid out with
     * FlexboxLayoutManager, while the sources list keeps whatever layout manager it already has.
     */
    fun showResult(leakCheckResult: LeakCheckResult) {
        this.binding.emptyState.visibility = View.VISIBLE
        this.binding.hintText.visibility = View.VISIBLE
        // The header joins the report title string and the result's datetime with a single space.
        this.binding.hintText.text = "${getString(R.string.check_leak_report_title)} ${leakCheckResult.datetime}"
        this.binding.listView.setHasFixedSize(false)
        this.binding.listView.layoutManager = FlexboxLayoutManager(this)
        this.binding.listView.adapter = LeakFieldAdapter(leakCheckResult.fields)
        this.binding.secondaryList.setHasFixedSize(false)
        this.binding.secondaryList.adapter = LeakSourceAdapter(this, leakCheckResult.sources)
    }
}
