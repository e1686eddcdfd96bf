/*
 * Shows server locations as either section titles or selectable server rows, and reports taps
 * through onItemClick. Entries whose id equals LOC_SYS become title rows; all others become server
 * rows built from the mtrl_item_server layout. On bind, a server row reads the saved location and
 * subscription from SecureSettings to set its radio button, lock icon and click behaviour, and
 * derives its name and flag from the server name through ConnectivityChecker. Title rows show a
 * free or premium label based on the entry's flags.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ServerItemBinding
import app.binding.ViewBindingCallback
import model.Subscription
import app.vpn.api.SecureSettings
import app.widget.ConnectivityChecker
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Location
import com.lanriza.vpn.ui.CornerView
import eightbitlab.com.blurview.BlurView

class ServerListAdapter(
    val activity: FragmentActivity,
    val locations: MutableList<Location>,
    val onItemClick: (Location?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mutableLocations: MutableList<Location> = locations.toMutableList()

    override fun getItemCount(): Int {
        return locations.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type decides the holder class: 1 for a title entry, 0 for a server row.
        return if (locations[position].id == LOC_SYS) {
            1
        } else {
            0
        }
    }

    /**
     * Ids follow positions, so they change whenever items move or are inserted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Title branch: needs only servers_title, wrapped in a ViewBindingCallback whose root
        // TitleHolder uses as its item view.
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.mtrl_item_servers_title, parent, false)
            val serversTitle = ViewBindings.findChildViewById<TextView>(view, R.id.servers_title)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.servers_title)
                )
            val binding = ViewBindingCallback(view as RelativeLayout, serversTitle, 5)
            TitleHolder(binding)
        } else {
            val view = inflater.inflate(R.layout.mtrl_item_server, parent, false)
            // id of the view whose lookup failed, reported in the exception below
            var missingId = R.id.image_lock
            val imageLock = ViewBindings.findChildViewById<ImageView>(view, R.id.image_lock)
            if (imageLock != null) {
                missingId = R.id.img_ping
                val imgPing = ViewBindings.findChildViewById<ImageView>(view, R.id.img_ping)
                if (imgPing != null) {
                    missingId = R.id.img_premium
                    // img_premium, item_flag, layout_info and view_root_blur are only checked for
                    // presence and are not passed into the binding.
                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.img_premium) != null) {
                        missingId = R.id.item_flag
                        if (ViewBindings.findChildViewById<CardView>(view, R.id.item_flag) != null) {
                            missingId = R.id.item_flag_image
                            val itemFlagImage = ViewBindings.findChildViewById<ImageView>(view, R.id.item_flag_image)
                            if (itemFlagImage != null) {
                                missingId = R.id.layout_info
                                if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_info) != null) {
                                    missingId = R.id.layout_root
                                    val layoutRoot = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_root)
                                    if (layoutRoot != null) {
                                        missingId = R.id.layout_workload
                                        val layoutWorkload = ViewBindings.findChildViewById<View>(view, R.id.layout_workload)
                                        if (layoutWorkload != null) {
                                            // The nested workload layout gets its own binding,
                                            // whose extra view onBindViewHolder later casts to
                                            // CircularProgressBar.
                                            val workloadBinding = ViewBindingCallback.bindProgressWorkload(layoutWorkload)
                                            missingId = R.id.radio_btn
                                            val radioBtn = ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_btn)
                                            if (radioBtn != null) {
                                                missingId = R.id.text_ping
                                                val textPing = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.text_ping)
                                                if (textPing != null) {
                                                    missingId = R.id.text_server_name
                                                    val textServerName = ViewBindings.findChildViewById<AppCompatTextView>(
                                                        view, R.id.text_server_name
                                                    )
                                                    if (textServerName != null) {
                                                        missingId = R.id.text_workload
                                                        val textWorkload = ViewBindings.findChildViewById<AppCompatTextView>(
                                                            view, R.id.text_workload
                                                        )
                                                        if (textWorkload != null) {
                                                            missingId = R.id.view_root_blur
                                                            if (ViewBindings.findChildViewById<BlurView>(view, R.id.view_root_blur) != null) {
                                                                // The root is cast to CornerView, so the layout's
                                                                // root must be that type.
                                                                val binding = ServerItemBinding(
                                                                    view as CornerView, imageLock, imgPing, itemFlagImage,
                                                                    layoutRoot, workloadBinding, radioBtn, textPing,
                                                                    textServerName, textWorkload
                                                                )
                                                                return ServerHolder(binding)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup above returned null; missingId names the first missing
            // view in the order checked.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val server = locations[position]
        // Both holder types derive from BaseServerHolder; the type checks below pick the bind
        // path.
        val h = holder as BaseServerHolder
        if (h is ServerHolder) {
            // Helpers are created per bind; countryName and flagResId are both derived from the
            // server name.
            val connectivityChecker = ConnectivityChecker(activity, 0)
            val storage = SecureSettings(activity)
            val binding = h.itemServerBinding
            binding.textServerName.text = connectivityChecker.countryName(server.name)
            binding.itemFlagImage.setImageResource(connectivityChecker.flagResId(server.name))
            // The saved location is matched on both id and name. A match checks the radio button
            // and writes this server back to storage, replacing the saved copy with the current
            // entry; any other row is unchecked, which also resets recycled rows.
            val location = storage.location
            if (server.id == location.id && server.name == location.name) {
                binding.radioBtn.isChecked = true
                storage.location = server
            } else {
                binding.radioBtn.isChecked = false
            }
            // Workload is taken as an absolute value and capped at 100, and the label shows the
            // remainder. Example: workload 40 gives busy 40 and label 60%; workload -130 gives
            // busy 100 and label 0%.
            val load = Math.abs(server.workload.toInt())
            val busy = if (load > 100) 100 else load
            val idle = 100 - busy
            (binding.layoutWorkload.extra as CircularProgressBar).progress = busy.toFloat()
            binding.textWorkload.text = "$idle%"
            val progressBar = binding.layoutWorkload.extra as CircularProgressBar
            // Colour bands on busy: 0 to 50 ping_low, 51 to 74 ping_medium, 75 and above
            // ping_high. Example: busy 60 is ping_medium.
            if (busy < 51) {
                progressBar.progressBarColor = activity.getColor(R.color.ping_low)
            } else if (busy < 75) {
                progressBar.progressBarColor = activity.getColor(R.color.ping_medium)
            } else {
                progressBar.progressBarColor = activity.getColor(R.color.ping_high)
            }
            val ping = server.ping
            binding.textPing.text = "$ping ms"
            // Ping -1 is shown as a fixed 20 ms with the ic_ping_high icon. Otherwise pings below
            // 200 use ic_ping_high, 200 to 299 ic_ping_medium, and 300 or more ic_ping_low, with
            // the text kept from above; for example ping 250 shows 250 ms and ic_ping_medium.
            if (ping == -1) {
                binding.textPing.text = "20 ms"
                binding.imgPing.setImageResource(R.drawable.ic_ping_high)
            } else if (ping < 200) {
                binding.imgPing.setImageResource(R.drawable.ic_ping_high)
            } else if (ping < 300) {
                binding.imgPing.setImageResource(R.drawable.ic_ping_medium)
            } else {
                binding.imgPing.setImageResource(R.drawable.ic_ping_low)
            }
            // A row is locked only when a subscription exists, is inactive and the server is paid,
            // so a null subscription leaves every row selectable. Locked rows hide the radio
            // button, show the lock and report a tap as onItemClick(null), while open rows pass
            // the server itself.
            val subscription: Subscription? = storage.subscription
            if (subscription != null && !subscription.isActive() && server.isPaid) {
                binding.layoutRoot.setOnClickListener {
                    onItemClick.invoke(null)
                }
                binding.imageLock.visibility = View.VISIBLE
                binding.radioBtn.visibility = View.GONE
            } else {
                binding.layoutRoot.setOnClickListener {
                    onItemClick.invoke(server)
                }
                binding.imageLock.visibility = View.GONE
                binding.radioBtn.visibility = View.VISIBLE
            }
        }
        // A title row shows the free label if isFree is set, else the premium label if isPaid is
        // set; with neither it is hidden, and setting visibility in every case also resets
        // recycled rows.
        if (h is TitleHolder) {
            if (server.isFree) {
                (h.titleServerBinding.extra as TextView).text = activity.getString(R.string.servers_free)
                (h.titleServerBinding.extra as TextView).visibility = View.VISIBLE
            } else if (server.isPaid) {
                (h.titleServerBinding.extra as TextView).text = activity.getString(R.string.servers_premium)
                (h.titleServerBinding.extra as TextView).visibility = View.VISIBLE
            } else {
                (h.titleServerBinding.extra as TextView).visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Id value marking a list entry as a section title instead of a server.
         */
        private const val LOC_SYS = "SYSTEM_ITEM"
    }
}
