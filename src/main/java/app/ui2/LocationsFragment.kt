/*
 * Shows the server locations in one of three states: a loading spinner, the list, or an empty
 * panel with a reload button. onCreateView binds the views by hand into a DualRootBinding and
 * creates the session. onViewCreated then runs setUpViews, which either fetches through ApiClient
 * with a LocationsCallback or, when MainActivity.savedItems is already filled, builds the list at
 * once. loadLocations copies that cached list and may narrow it by region and subscription before
 * handing it to a ServerListAdapter. Typing in the search field goes through SearchWatcher, which
 * filters the adapter's rows.
 */
package app.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Location
import com.lanriza.vpn.ui.activities.MainActivity
import app.ui.ServerListAdapter
import app.vpn.api.ApiClient
import app.vpn.api.SecureSettings
import app.widget.ConnectivityChecker
import app.binding.DualRootBinding
import app.binding.MultiCallback
import app.binding.ViewBindingCallback
import eightbitlab.com.blurview.BlurView

class LocationsFragment : Fragment() {
    /**
     * Set in onCreateView; the casts in this class expect container to be the RecyclerView,
     * titleText the search EditText, extraOne the empty-state binding and extraTwo the loading
     * binding.
     */
    lateinit var binding: DualRootBinding
    /**
     * Stays null until loadLocations succeeds; SearchWatcher skips filtering while it is null.
     */
    var adapter: ServerListAdapter? = null
    /**
     * Created in onCreateView, so it exists before setUpViews or loadLocations read the
     * subscription or store a location.
     */
    lateinit var session: SecureSettings

    /**
     * Loading is shown first; on the fetch path LocationsCallback later switches to Loaded or
     * Empty, while the cached path switches right away.
     */
    fun setUpViews() {
        val animation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation)
        (binding.container as RecyclerView).layoutAnimation = animation
        ((binding.extraOne as ViewBindingCallback).extra as ImageButton).setOnClickListener {
            // The reload button reruns the whole setup, so it fetches again as long as savedItems
            // is still null.
            setUpViews()
        }
        (binding.titleText as EditText).setOnEditorActionListener(KeyboardHideListener(this))
        showState(ViewState.Loading)
        if (MainActivity.savedItems == null) {
            ApiClient.fetchLocations(requireContext(), LocationsCallback(this))
        } else {
            // loadLocations runs before Loaded is shown; if it fails inside its catch, the list
            // view is still made visible.
            loadLocations()
            showState(ViewState.Loaded)
        }
    }

    /**
     * With no cached list this only shows the empty state; the reload button fetches through
     * setUpViews.
     */
    fun loadLocations() {
        // Any exception, such as requireContext throwing after the fragment is detached, is
        // swallowed and leaves the current state on screen.
        try {
            if (MainActivity.savedItems == null) {
                showState(ViewState.Empty)
                return
            }
            // Copying keeps the filtering below from changing the shared cache in MainActivity.
            var finalList: MutableList<Location> = MainActivity.savedItems!!.toMutableList()
            // When isCisRegion() is true the full list is shown to everyone; otherwise it depends
            // on the subscription.
            if (!ConnectivityChecker(requireContext(), 0).isCisRegion()) {
                val subscriptionInfo = session.getSubscription()
                if (subscriptionInfo == null || !subscriptionInfo.isPremium()) {
                    // A missing subscription counts as non-premium; for example, rows A (free), B
                    // (paid) and SYSTEM_ITEM (free) leave only A.
                    finalList = finalList.filter { it.isFree && it.id != "SYSTEM_ITEM" }.toMutableList()
                }
            }
            adapter = ServerListAdapter(requireActivity(), finalList) {
                (binding.container as RecyclerView).closeKeyboard()
                // A chosen server is kept for the next connect; a locked row passes null.
                if (it != null) {
                    // The chosen location is stored in the session, and every row is then redrawn.
                    session.location = it
                    adapter?.notifyDataSetChanged()
                }
            }
            (binding.container as RecyclerView).adapter = adapter
            (binding.container as RecyclerView).scheduleLayoutAnimation()
            (binding.titleText as EditText).addTextChangedListener(SearchWatcher(this))
        } catch (_: Exception) {}
    }

    /**
     * Exactly one of the three views is left visible, and GONE also frees its layout space; a
     * failed cast or an uninitialised binding is swallowed.
     */
    fun showState(targetState: ViewState) {
        val visibilityNormal = View.VISIBLE; val visibilityHidden = View.GONE
        try {
            val container = binding.container as RecyclerView
            val loadingLayout = (binding.extraTwo as MultiCallback).root as ProgressBar
            val emptyLayout = (binding.extraOne as ViewBindingCallback).target as ConstraintLayout
            when (targetState) {
                ViewState.Loaded -> {
                    container.visibility = visibilityNormal
                    loadingLayout.visibility = visibilityHidden
                    emptyLayout.visibility = visibilityHidden
                }
                ViewState.Loading -> {
                    container.visibility = visibilityHidden
                    loadingLayout.visibility = visibilityNormal
                    emptyLayout.visibility = visibilityHidden
                }
                ViewState.Empty -> {
                    container.visibility = visibilityHidden
                    loadingLayout.visibility = visibilityHidden
                    emptyLayout.visibility = visibilityNormal
                }
            }
        } catch (_: Exception) {}
    }

    enum class ViewState {Loading, Loaded, Empty}

    /**
     * The views are checked in a fixed order, and missingId always holds the id being checked, so
     * the throw at the end names the first one absent; for example, with no servers_list the
     * message names servers_list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.fragment_locations, null, false)
        // Bind the views by hand; a missing required view is reported by its resource name
        var missingId = R.id.et_search
        val searchText = ViewBindings.findChildViewById<EditText>(view, R.id.et_search)
        if (searchText != null) {
            missingId = R.id.layout_empty_state
            val emptyState = ViewBindings.findChildViewById<View>(view, R.id.layout_empty_state)
            if (emptyState != null) {
                // The reload button is looked up inside the empty-state layout rather than the
                // root, and it reports its own missing id.
                val reloadButton = ViewBindings.findChildViewById<ImageButton>(emptyState, R.id.btn_reload)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + emptyState.resources.getResourceName(R.id.btn_reload)
                    )
                val emptyBinding = ViewBindingCallback(emptyState as ConstraintLayout, reloadButton, 1)
                missingId = R.id.layout_loading
                val loadingView = ViewBindings.findChildViewById<View>(view, R.id.layout_loading)
                if (loadingView != null) {
                    val loadingBinding = MultiCallback(loadingView as ProgressBar, 0)
                    missingId = R.id.servers_list
                    val serversList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.servers_list)
                    if (serversList != null) {
                        missingId = R.id.text_title
                        // text_title and view_search_blur are only checked to be present; neither
                        // is kept in the binding.
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.text_title) != null) {
                            missingId = R.id.view_search_blur
                            if (ViewBindings.findChildViewById<BlurView>(view, R.id.view_search_blur) != null) {
                                binding = DualRootBinding(
                                    view as ConstraintLayout, searchText, emptyBinding, loadingBinding, serversList, 0
                                )
                                // Created here so that the session exists before onViewCreated
                                // triggers setUpViews.
                                session = SecureSettings(requireContext())
                                return binding.rootGroup as ConstraintLayout
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }
}

/**
 * Hides the soft keyboard for the window this view belongs to.
 */
private fun View.closeKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
