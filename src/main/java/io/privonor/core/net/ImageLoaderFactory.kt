/*
 * Creates a new DefaultImageLoader on each invoke, backed by ExecutorHolder's executor scope.
 */
package io.privonor.core.net

import io.privonor.internal.imageloader.DefaultImageLoader

internal object ImageLoaderFactory : Function0<DefaultImageLoader> {
    override fun invoke(): DefaultImageLoader {
        return DefaultImageLoader(ExecutorHolder.executorScope.value)
    }
}
