package io.privonor.logger

/**
 * A structured log tag; a child tag names its parent, e.g. RewardsConnect/Registration.
 */
class LogTag(val label: String, val parent: LogTag? = null) {
    val path: String
        get() = if (parent == null) label else parent.path + "/" + label

    override fun toString(): String = path
}

object CommonTags {
    @JvmField
    val unknown = LogTag("Unknown")
}

/**
 * The logger and tag a component writes with.
 */
class LogConfig(val logger: JoeLogger, val tag: LogTag)
