package app.ui2

import app.vpn.api.PaymentCallback
import app.vpn.util.VpnHelpers

/**
 * Receives the location fetch started in setUpViews.
 */
class LocationsCallback(private val fragment: LocationsFragment) : PaymentCallback {

    override fun onSuccess(result: Any?) {
        // Parsing runs first so that loadLocations sees the new list; with none it shows the empty state.
        VpnHelpers.parseLocations(result)
        fragment.showState(LocationsFragment.ViewState.Loaded)
        fragment.loadLocations()
    }

    override fun onError(error: Int, errorMessage: String) {
        fragment.showState(LocationsFragment.ViewState.Empty)
    }
}
