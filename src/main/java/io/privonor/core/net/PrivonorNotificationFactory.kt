package io.privonor.core.net

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.utils.widget.notification.PrivonorNotification

/**
 * Builds a fresh PrivonorNotification on each call, sharing the executor scope and image loader taken
 * from the holders.
 */
internal object PrivonorNotificationFactory : Function0<PrivonorNotification> {
    override fun invoke(): PrivonorNotification {
        return PrivonorNotification(ExecutorHolder.getExecutorScope(), ServiceLocator.getImageLoader())
    }
}
