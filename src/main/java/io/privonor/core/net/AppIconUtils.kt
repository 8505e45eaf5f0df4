package io.privonor.core.net

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log

/**
 * Turns app icons into [Bitmap] objects and stores downloaded partner app icons.
 */
internal object AppIconUtils {

    /**
     * drawableToBitmap function renders a [Drawable] to [Bitmap] object.
     *
     * @param drawable represent drawable that will be transferred in to [Bitmap]
     * @return [Bitmap]
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // A BitmapDrawable's own bitmap is returned as is, not copied.
        var bitmap: Bitmap?

        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }

        // Drawables without an intrinsic size, such as colors, get a 1×1 bitmap so createBitmap
        // does not reject a zero dimension.
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
        }

        val canvas = Canvas((bitmap)!!)
        // The bounds must match the canvas, or the drawable draws at its old bounds.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    internal fun scheduleIconStore(context: Context, iconUrls: HashMap<String, String>) {
        // Downloads run on the background executor, so the caller does not wait for them.
        ExecutorHolder.getExecutor().execute {
            storeAppIcons(
                iconUrls,
                context
            )
        }
    }

    fun storeAppIcons(iconUrls: Map<String, String>, context: Context) {
        val iconsMap: MutableMap<String, ByteArray?> = HashMap<String, ByteArray?>()

        try {
            for (packageName in iconUrls.keys) {
                val imageUrl = iconUrls[packageName]
                // Null or blank URLs are skipped. Trimming drops every character up to and
                // including space.
                if (imageUrl == null || imageUrl.trim { it <= ' ' }.isEmpty()) {
                    // nothing to do
                    continue
                }

                ServiceLocator.getBackendClient().downloadIcon(
                    context, imageUrl,
                    IconLoadCallback(iconsMap, packageName)
                )
            }

            // be sure we have something stored
            val partnerAppRepository = RepositoryProvider.getRepository(
                context
            )
            // Saving is attempted only if the callbacks already filled the map by this point.
            // Downloads that finish later are not saved by this call.
            if (!iconsMap.isEmpty()) {
                try {
                    val task = PartnerAppIconSaver(partnerAppRepository, iconsMap)
                    ExecutorHolder.getExecutorScope()
                        .io(task)
                } catch (exception: Exception) {
                    Logger.logException("w", "SQLiteRepository", null, exception)
                }
            }
        } catch (e: Exception) {
            Log.w("Pokemon", e)
        }
    }

    /**
     * Retrieves the icon of the application identified by the given package name.
     *
     * Uses the icon of the installed application with [packageName]; if it is not installed,
     * falls back to the icon stored in the database.
     *
     * @return A Bitmap of the icon, or null if none could be found or decoded.
     */
    fun getAppIcon(
        context: Context,
        packageName: String
    ): Bitmap? {
        try {
            context.packageName
            // An installed package's icon takes priority over the stored copy.
            val icon = context.packageManager.getApplicationIcon(packageName)

            //package is installed we got the icon
            return drawableToBitmap(icon)
        } catch (exception: PackageManager.NameNotFoundException) {
            Log.w("Playtime", "getIconForPackage: Could not retrieve icon from installed package", exception)
        }

        val partnerAppRepository = RepositoryProvider.getRepository(
            context
        )
        var imageData: ByteArray? = null

        // Always true for this non-null parameter, so the database lookup runs whenever the
        // installed icon was not found.
        if (packageName != null) {
            try {
                val columns = arrayOf("image_data")

                val selection =
                    "package_name = ?"
                val selectionArgs = arrayOf<String?>(packageName)

                // Only the first matching row is used, and the cursor is closed by use.
                partnerAppRepository.database.value.readableDatabase
                    .query(
                        "PartnerAppIcon",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                    )
                    .use { cursor ->
                        if (cursor != null && cursor.moveToNext()) {
                            imageData = cursor.getBlob(0)
                        }
                    }
            } catch (exception: Exception) {
                Logger.logException("w", "SQLiteRepository", null, exception)
            }
        }

        var image: Bitmap? = null
        if (imageData != null) {
            try {
                // decodeByteArray returns null for data it cannot decode, so the result stays
                // null.
                image = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
            } catch (e: Exception) {
                Log.w("Playtime", "getImage: Could not decode bitmap from byte array", e)
            }
        }
        return image
    }
}
