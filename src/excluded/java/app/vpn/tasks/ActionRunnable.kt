/*
 * Runs one fixed action on a target object, chosen by an integer kind, so a single Runnable type
 * can carry work for many unrelated classes. The caller sets target and kind at construction, and
 * run casts target to the type that kind expects. A kind paired with a target of another type
 * therefore throws ClassCastException only when run, not when built.
 */
package app.vpn.tasks

/**
 * Runnable that performs one of several actions on [target], selected by [kind].
 */
class ActionRunnable(
    val target: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        // Each kind from 1 to 17 hands target to one library member, and any other value,
        // including a negative one, takes the last branch. In that branch the target must be a
        // LoggerBatchProcessor or the cast fails.
        when (kind) {
            0 -> {
                // Waits for the helper process to exit and starts it again while the service is still running
                val service = target as com.lanriza.vpn.v2ray.service.V2RayVpnService
                // waitFor blocks the calling thread until the process exits, so kind 0 holds its
                // thread for the whole life of the process.
                service.process.waitFor()
                // The flag is read only after the exit, so a stop that clears isRunning while the
                // process is still alive prevents the restart.
                if (service.isRunning) {
                    service.startProcess()
                }
            }
            1 -> androidx.compose.material.ripple.RippleHostView.a(target as androidx.compose.material.ripple.RippleHostView)
            2 -> androidx.compose.ui.contentcapture.AndroidContentCaptureManager.a(target as androidx.compose.ui.contentcapture.AndroidContentCaptureManager)
            3 -> androidx.compose.ui.text.input.TextInputServiceAndroid.a(target as androidx.compose.ui.text.input.TextInputServiceAndroid)
            4 -> androidx.constraintlayout.helper.widget.Carousel.a(target as androidx.constraintlayout.helper.widget.Carousel)
            5 -> (target as androidx.room.InvalidationTracker).onAutoCloseCallback()
            6 -> androidx.work.CoroutineWorker.a(target as androidx.work.CoroutineWorker)
            7 -> androidx.work.multiprocess.RemoteCoroutineWorker.a(target as androidx.work.multiprocess.RemoteCoroutineWorker)
            8 -> com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer.b(target as com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer)
            9 -> com.google.android.material.bottomappbar.BottomAppBar.a(target as android.view.View)
            10 -> com.google.android.material.carousel.CarouselLayoutManager.a(target as com.google.android.material.carousel.CarouselLayoutManager)
            11 -> com.google.android.material.datepicker.DateSelector.a(target as android.widget.EditText)
            12 -> (target as com.google.android.material.motion.MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            13 -> com.google.firebase.installations.FirebaseInstallations.d(target as com.google.firebase.installations.FirebaseInstallations)
            14 -> androidx.work.impl.workers.ConstraintTrackingWorker.a(target as androidx.work.impl.workers.ConstraintTrackingWorker)
            15 -> io.sentry.android.core.internal.modules.AssetsModulesLoader.a(target as io.sentry.android.core.internal.modules.AssetsModulesLoader)
            16 -> io.sentry.android.replay.ReplayIntegration.b(target as io.sentry.android.replay.ReplayIntegration)
            17 -> io.sentry.android.replay.RootViewsSpy.Companion.a(target as io.sentry.android.replay.RootViewsSpy)
            else -> io.sentry.logger.LoggerBatchProcessor.a(target as io.sentry.logger.LoggerBatchProcessor)
        }
    }
}
