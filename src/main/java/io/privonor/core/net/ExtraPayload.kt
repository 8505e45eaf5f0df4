package io.privonor.core.net

/**
 * Which integration a call came through; events name it.
 */
enum class StudioSourceType { OFFERWALL, STUDIO, ADVANCED }

class ExtraPayload(val sourceType: StudioSourceType)
