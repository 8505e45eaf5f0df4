package io.privonor.utils.widget.notification

/**
 * What an in-app notification shows.
 */
class PrivonorNotificationParam private constructor(
    val title: String?,
    val description: String?,
    val primaryColor: Int?,
    val imageResource: Int?,
    val imageURL: String?,
) {
    class Builder {
        private var title: String? = null
        private var description: String? = null
        private var primaryColor: Int? = null
        private var imageResource: Int? = null
        private var imageURL: String? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setDescription(description: String?) = apply { this.description = description }

        fun setPrimaryColor(color: Int) = apply { primaryColor = color }

        fun setImageResource(resource: Int) = apply { imageResource = resource }

        fun setImageURL(url: String?) = apply { imageURL = url }

        fun build() = PrivonorNotificationParam(title, description, primaryColor, imageResource, imageURL)
    }
}
