package app.callbacks

import app.vpn.api.PaymentCallback

/**
 * Receiver of the optional startup steps (ViewBindingCallback 12 fragmentation, 13 links), which
 * StartupCallback requests.
 */
interface StartupStepCallback : PaymentCallback
