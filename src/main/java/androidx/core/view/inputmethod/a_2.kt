package androidx.core.view.inputmethod

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.work.impl.WorkDatabase
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity
import com.lanriza.vpn.ui.activities.StartActivity
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.navigation.SentryNavigationListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.util.HintUtils
import io.sentry.util.TracingUtils
import java.net.InetAddress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.tasks.TasksKt
import okhttp3.AsyncDns
import okhttp3.Call
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.internal._UtilJvmKt
import app.ui2.ConnectionFragment
import app.vpn.util.VpnHelpers

// One callback object for many interfaces; where several cases share an interface, [a] selects the behaviour.
class a_2(
    val b_2: Any,
    val a: Int
) : InputConnectionCompat.OnCommitContentListener, SupportSQLiteOpenHelper.Factory, SynchronizationGuard.CriticalSection<Any?>, AccessibilityViewCommand,
    CanvasCompat.CanvasOperation, Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, ScopeCallback, HintUtils.SentryHintFallback,
    Scope.IWithPropagationContext, OnCompleteListener<Any?>, Dns, EventListener.Factory, NavigationBarView.OnItemSelectedListener,
    TabLayoutMediator.TabConfigurationStrategy, ActivityResultCallback<ActivityResult> {

    override fun accept(propagationContext: PropagationContext) {
        val iScope = this.b_2 as IScope
        TracingUtils.b(iScope, propagationContext)
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = this.b_2 as Context
        return WorkDatabase.Companion.a(context, configuration)
    }

    override fun execute(): Any? {
        // Values 2, 3 and 4 pick the store or uploader operation; any other value runs the
        // WorkInitializer path. The returned value is whatever the chosen call yields.
        return when (this.a) {
            2 -> (this.b_2 as EventStore).cleanUp()
            3 -> (this.b_2 as ClientHealthMetricsStore).loadClientMetrics()
            4 -> Uploader.c(this.b_2 as Uploader)
            else -> WorkInitializer.a(this.b_2 as WorkInitializer)
        }
    }

    override fun lookup(str: String): List<InetAddress> {
        // b_2 must be an Array<AsyncDns> here; any other type throws ClassCastException on the
        // first lookup.
        val array = this.b_2 as Array<AsyncDns>
        val companion = AsyncDns.Companion
        return companion.a(array, str)
    }

    override fun onActivityResult(activityResult: ActivityResult) {
        val fragment = this.b_2 as ConnectionFragment
        // -1 is Activity.RESULT_OK. Any other result code, cancellation included, leaves the
        // connection screen disconnected with its status view shown.
        if (activityResult.resultCode == -1) {
            val subscription = fragment.session.getSubscription()
            // Both branches call connect(), so the subscription check does not change what happens
            // after a successful result.
            if ((subscription == null || !subscription.isValid()) && fragment.session.getSubscription()?.isPaid() != true) {
                fragment.connect()
            } else {
                fragment.connect()
            }
        } else {
            fragment.applyState(ConnectionFragment.ConnectionState.Disconnected)
            fragment.binding.statusView.setVisibility(View.VISIBLE)
        }
    }

    override fun onCommitContent(inputContentInfoCompat: InputContentInfoCompat?, i: Int, bundle: Bundle?): Boolean {
        val view = this.b_2 as View
        return InputConnectionCompat.a(view, inputContentInfoCompat, i, bundle)
    }

    override fun onComplete(task: Task<Any?>) {
        // The value 20 marks the instance that completes a CompletableDeferred from the task.
        // Every other value treats b_2 as the StartActivity awaiting the remote config fetch.
        if (this.a != 20) {
            val startActivity = this.b_2 as StartActivity
            // A failed fetch saves nothing, so the lists stored earlier stay in use.
            if (task.isSuccessful()) {
                val config = FirebaseRemoteConfig.getInstance()
                val configString = config.getString("api_core_urls")
                
                val configPayment = FirebaseRemoteConfig.getInstance()
                val configStringPayment = configPayment.getString("api_payment_urls")

                // A blank value is skipped so that an empty remote key cannot replace the saved
                // lists. A non-blank value is split on commas with no trimming, so "a, b" stores "
                // b" with a leading space.
                if (!configString.isBlank()) {
                    val apis = configString.split(",")
                    VpnHelpers.saveCoreApis(startActivity, apis)
                }
                if (!configStringPayment.isBlank()) {
                    val payApis = configStringPayment.split(",")
                    VpnHelpers.savePaymentApis(startActivity, payApis)
                }
            }
        } else {
            val completableDeferred = this.b_2 as CompletableDeferred<Any?>
            TasksKt.a(completableDeferred, task)
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
        val routingSettingsActivity = this.b_2 as RoutingSettingsActivity
        val value = routingSettingsActivity.tabTitles
        // The tab position indexes tabTitles directly, so the array needs at least as many entries
        // as the mediator has tabs, or this throws IndexOutOfBoundsException.
        tab.setText(value[i])
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val mainActivity = this.b_2 as MainActivity
        // The menu ids map to tabs 1 to 4, not 0 to 3. An id outside these four leaves currentTab
        // unchanged, but the adapter is still refreshed and the icons updated.
        when (menuItem.getItemId()) {
            R.id.action_four -> {
                val pagerAdapter = mainActivity.pagerAdapter
                if (pagerAdapter != null) pagerAdapter.currentTab = 4
            }
            R.id.action_one -> {
                val pagerAdapter2 = mainActivity.pagerAdapter
                if (pagerAdapter2 != null) pagerAdapter2.currentTab = 1
            }
            R.id.action_three -> {
                val pagerAdapter3 = mainActivity.pagerAdapter
                if (pagerAdapter3 != null) pagerAdapter3.currentTab = 3
            }
            R.id.action_two -> {
                val pagerAdapter4 = mainActivity.pagerAdapter
                if (pagerAdapter4 != null) pagerAdapter4.currentTab = 2
            }
        }
        val pagerAdapter5 = mainActivity.pagerAdapter
        // The refresh runs after currentTab is set so the adapter rebuilds its pages for the newly
        // selected tab.
        if (pagerAdapter5 != null) pagerAdapter5.notifyDataSetChanged()
        val itemId = menuItem.getItemId()
        mainActivity.updateNavIcons(itemId)
        // Returning true marks the item as selected in the navigation bar.
        return true
    }

    override fun perform(view: View?, commandArguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val bSheetDragHandleView = this.b_2 as BottomSheetDragHandleView
        return BottomSheetDragHandleView.a(bSheetDragHandleView, view, commandArguments)
    }

    override fun run(canvas: Canvas) {
        // The value 7 selects the MaskableFrameLayout drawing path; every other value draws
        // through NavigationView.
        if (this.a != 7) {
            val navigationView = this.b_2 as NavigationView
            NavigationView.a(navigationView, canvas)
        } else {
            val maskableFrameLayout = this.b_2 as MaskableFrameLayout
            MaskableFrameLayout.b(maskableFrameLayout, canvas)
        }
    }

    override fun then(result: Any?): Task<Any?> {
        val fetchResponse = this.b_2 as ConfigFetchHandler.FetchResponse
        // The result of the preceding task must be a ConfigContainer, otherwise this cast throws.
        return ConfigFetchHandler.b(fetchResponse, result as ConfigContainer) as Task<Any?>
    }

    override fun accept(hint: Any?, clazz: Class<*>) {
        // The value 16 routes to the logger variant; every other value treats b_2 as a
        // SentryNullableConsumer.
        if (this.a != 16) {
            val nullableConsumer = this.b_2 as HintUtils.SentryNullableConsumer<*>
            HintUtils.b(nullableConsumer, hint, clazz)
        } else {
            val logger = this.b_2 as ILogger
            HintUtils.a(logger, hint, clazz)
        }
    }

    override fun create(call: Call): EventListener {
        val eventListener = this.b_2 as EventListener
        return _UtilJvmKt.b(eventListener, call)
    }

    override fun run(iScope: IScope) {
        // Values 11 to 15 pick a specific Sentry listener or capture strategy. Any other value
        // applies b_2 as a PropagationContext to the scope.
        when (this.a) {
            11 -> SentryGestureListener.c(this.b_2 as SentryGestureListener, iScope)
            12 -> SentryNavigationListener.b(this.b_2 as SentryNavigationListener, iScope)
            13 -> SentryNavigationListener.d(this.b_2 as ITransaction, iScope)
            14 -> BufferCaptureStrategy.c(this.b_2 as BufferCaptureStrategy, iScope)
            15 -> SessionCaptureStrategy.d(this.b_2 as SessionCaptureStrategy, iScope)
            else -> TracingUtils.c(iScope, this.b_2 as PropagationContext)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        return FirebaseRemoteConfig.d(this.b_2 as Task<*>, task)
    }
}
