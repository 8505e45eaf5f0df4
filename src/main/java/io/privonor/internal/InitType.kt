package io.privonor.internal

/**
 * How an init was started: automatically at app start, or implicitly by a call that needs the SDK.
 */
enum class InitType { AUTO, IMPLICIT }
