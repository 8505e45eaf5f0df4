package io.privonor.logger

enum class LogLevel { TRACE, DEBUG, INFO, WARN, ERROR, CRITICAL }
