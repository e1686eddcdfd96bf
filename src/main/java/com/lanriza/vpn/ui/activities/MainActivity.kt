/*
 * Builds the main screen: it pads the root for system bars, subscribes to the "all" messaging
 * topic, logs out when ApiClient.setSentryUser returns false, refreshes a stored but inactive
 * subscription through the plans call, and asks for notification permission where Android requires
 * it. Tablets get a MainPagerAdapter in mode 0. Phones get a FragmentTabAdapter whose currentTab
 * is driven by the bottom navigation, with swiping turned off. Every selection change must be
 * followed by updateNavIcons so the icons and tints match the selected item, and selectDiamondTab
 * keeps the adapter tab, the menu selection and the icons in step.
 */
package com.lanriza.vpn.ui.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.inputmethod.ScreenCallback
import app.binding.MainBinding
import app.callbacks.MainBackPressCallback
import app.callbacks.MainNavClickListener
import app.callbacks.MainPagerAdapter
import app.ui.FragmentTabAdapter
import app.utils.AppUtils
import app.vpn.api.ApiClient
import app.vpn.api.ResponseCallback
import app.vpn.api.SecureSettings
import app.callbacks.ResultCallback
import app.widget.AppLanguageSetter
import app.widget.ConnectivityChecker
import com.google.firebase.messaging.FirebaseMessaging
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Location
import com.lanriza.vpn.models.Price
import retrofit2.Call
import ui.listeners.BaseActivity

class MainActivity : BaseActivity() {

    /**
     * Assigned only in the phone branch of onCreate, so on tablets it stays null and
     * selectDiamondTab's calls through it do nothing.
     */
    @JvmField
    var pagerAdapter: FragmentTabAdapter? = null

    companion object {
        /**
         * Static, so one list is shared by every instance for the life of the process; it starts
         * as null.
         */
        @JvmField
        var savedItems: ArrayList<Location>? = null
        @JvmField
        var savedEntries: ArrayList<Price>? = null

        /**
         * Reads the stored language, or the default when none is stored, from SecureSettings and
         * applies it to the given activity.
         */
        @JvmStatic
        fun applyLocale(activity: Activity) = AppLanguageSetter(activity).setAppLanguage(SecureSettings(activity).languageOrDefault)
    }

    val binding by lazy { MainBinding.inflate(layoutInflater) }

    /**
     * Registered as a field initializer because a result launcher must be registered before the
     * activity is started; the grant result is ignored.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        enableEdgeToEdge()
        setContentView(binding.root)

        // Edge-to-edge lets content draw under the system bars, so the root is padded by their
        // insets; returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        FirebaseMessaging.getInstance().subscribeToTopic("all")

        // A false result starts logout, but onCreate still runs the remaining setup.
        if (!ApiClient.setSentryUser(this)) {
            logout()
        }

        val settings = SecureSettings(this)
        val subscription = settings.subscription

        // Подписка есть, но уже не активна — запрашиваем её состояние с сервера
        if (subscription != null && !subscription.isActive()) {
            // Runs only for a stored subscription that is not active; a null subscription skips
            // the request.
            val callback = ResultCallback(1)
            (ApiClient.getApiService(this).plans as Call<Any>).enqueue(ResponseCallback(this, callback, 5))
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), and the
        // request is made only while it is not granted and no rationale is due.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED &&
            !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        if (AppUtils.isTablet(this)) {
            binding.viewPager.adapter = MainPagerAdapter(this, 0)
        } else {
            val fragmentManager = supportFragmentManager
            val lifecycle = lifecycle

            pagerAdapter = FragmentTabAdapter(fragmentManager, lifecycle)
            // Set before the adapter is attached so the first page built is tab 1, Home.
            pagerAdapter?.currentTab = 1
            binding.viewPager.adapter = pagerAdapter
            // Swiping is off, so the page changes only through the bottom navigation.
            binding.viewPager.isUserInputEnabled = false

            // Получаем RecyclerView и задаём фокусируемость потомков
            val recyclerView = binding.viewPager.getChildAt(0) as? ViewGroup
            recyclerView.let {
                recyclerView?.descendantFocusability=ViewGroup.FOCUS_AFTER_DESCENDANTS
            }

            // Each item sets the adapter's current tab (Home 1, Locations 2, Settings 3, Diamond 4)
            // and refreshes its single page.
            binding.bottomNavigation?.setOnItemSelectedListener(ScreenCallback(this, 0))

            // Without a tint list the menu keeps each drawable's own tint, which updateNavIcons
            // sets through setTint.
            binding.bottomNavigation?.setItemIconTintList(null) // важно: иконки будут сами управлять цветом

            // Setting the id fires the listener, which sets tab 1; the icons are then updated to
            // match.
            binding.bottomNavigation?.selectedItemId = R.id.action_one
            updateNavIcons(R.id.action_one)
        }

        onBackPressedDispatcher.addCallback(this, MainBackPressCallback(this))

        if (AppUtils.isTablet(this)) {
            binding.navButton?.setOnClickListener(MainNavClickListener(this, 0))
        }
        // Offline, the diamond entry is hidden (the tablet button, or menu item four on phones);
        // online, only diamondButton gets a click listener, and it is skipped if that view is
        // null.
        if (ConnectivityChecker(this, 0).isConnected()) {
            binding.diamondButton?.setOnClickListener(MainNavClickListener(this,1))
        } else {
            if (AppUtils.isTablet(this)) {
                binding.diamondButton?.visibility = View.GONE
            } else {
                binding.bottomNavigation?.menu?.findItem(R.id.action_four)?.isVisible = false
            }
        }
        // Runs last, after the pager and navigation are set up.
        fetchData()
    }

    /**
     * Calls notifyDataSetChanged so the pager rebuilds its pages with tab 4 current. Setting
     * selectedItemId fires the listener, which sets the same tab again.
     */
    fun selectDiamondTab() {
        pagerAdapter?.currentTab = 4
        pagerAdapter?.notifyDataSetChanged() // Перерисовать фрагменты внутри ViewPager
        binding.bottomNavigation?.selectedItemId = R.id.action_four
        updateNavIcons(R.id.action_four)
    }

    /**
     * For each of the four items it picks the active or inactive drawable, then tints it: for
     * example, selectedId == action_two makes locations active with the active colour, home and
     * settings inactive, and diamond inactive with colorDiamond. With no bottom navigation, as on
     * tablets, the menu is null and nothing changes.
     */
    fun updateNavIcons(selectedId: Int) {
        val menu = binding.bottomNavigation?.menu

        menu?.findItem(R.id.action_one)?.setIcon(
            if (selectedId == R.id.action_one) R.drawable.ic_nav_home_active else R.drawable.ic_nav_home_inactive
        )
        menu?.findItem(R.id.action_two)?.setIcon(
            if (selectedId == R.id.action_two) R.drawable.ic_nav_locations_active else R.drawable.ic_nav_locations_inactive
        )
        menu?.findItem(R.id.action_three)?.setIcon(
            if (selectedId == R.id.action_three) R.drawable.ic_nav_settings_active else R.drawable.ic_nav_settings_inactive
        )
        menu?.findItem(R.id.action_four)?.setIcon(
            if (selectedId == R.id.action_four) R.drawable.ic_nav_diamond_active else R.drawable.ic_nav_diamond_inactive
        )

        // Обновить цвета, если нужно
        menu?.findItem(R.id.action_one)?.icon?.setTint(
            if (selectedId == R.id.action_one) ContextCompat.getColor(this, R.color.colorBottomNavItemActive)
            else ContextCompat.getColor(this, R.color.colorBottomNavItemInactive)
        )
        menu?.findItem(R.id.action_two)?.icon?.setTint(
            if (selectedId == R.id.action_two) ContextCompat.getColor(this, R.color.colorBottomNavItemActive)
            else ContextCompat.getColor(this, R.color.colorBottomNavItemInactive)
        )
        menu?.findItem(R.id.action_three)?.icon?.setTint(
            if (selectedId == R.id.action_three) ContextCompat.getColor(this, R.color.colorBottomNavItemActive)
            else ContextCompat.getColor(this, R.color.colorBottomNavItemInactive)
        )
        // Unlike the other items, an unselected diamond is tinted with colorDiamond rather than
        // the inactive colour.
        menu?.findItem(R.id.action_four)?.icon?.setTint(
            if (selectedId == R.id.action_four) ContextCompat.getColor(this, R.color.colorBottomNavItemActive)
            else ContextCompat.getColor(this, R.color.colorDiamond)
        )
    }
}
