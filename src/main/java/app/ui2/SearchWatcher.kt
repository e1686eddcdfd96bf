/*
 * Filters the location list on every text change. It rebuilds the adapter's locations from
 * mutableLocations: an empty query restores every row. Otherwise it keeps rows whose country name
 * or city label contains the query, case-sensitively, plus any row whose id contains SYSTEM_ITEM,
 * and then redraws the adapter.
 */
package app.ui2

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.lanriza.vpn.R
import app.widget.ConnectivityChecker

class SearchWatcher(private val fragment: LocationsFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Trims spaces and control characters, so "  Ber " becomes "Ber", and a query of only
        // spaces counts as empty.
        val query = s.toString().trim { it <= ' ' }
        fragment.adapter?.let { serverListAdapter ->
            val targetList = serverListAdapter.locations; targetList.clear()
            if (query.isEmpty()) targetList.addAll(serverListAdapter.mutableLocations)
            else serverListAdapter.mutableLocations.forEach {
                val context = serverListAdapter.activity
                val countryName = ConnectivityChecker(context, 0).countryName(it.name)
                // City label from the "country_city_<name>" string resource, or the generic one
                val cityName = if (TextUtils.isEmpty(it.name)) {
                    context.getString(R.string.server_city)
                } else {
                    val identifier = context.resources.getIdentifier("country_city_" + it.name, "string", context.packageName)
                    // getIdentifier returns 0 when no such resource exists, which falls back to
                    // the generic city label.
                    if (identifier == 0) context.getString(R.string.server_city) else context.getString(identifier)
                }
                // For example, the query "Ber" keeps a row labelled Berlin, and a SYSTEM_ITEM row
                // always stays.
                val isSearchedServer = countryName.contains(query)
                        || cityName.contains(query)
                        || it.id.contains("SYSTEM_ITEM")
                if (isSearchedServer) targetList.add(it)
            }; serverListAdapter.notifyDataSetChanged()
        }; fragment.adapter?.notifyDataSetChanged()
    }
    override fun afterTextChanged(searchRequest: Editable?) {}
}
