/*
 * A mutable event description: label starts empty and the other fields start null.
 */
package io.privonor.core.net

class EventRequest(val type: CampaignType) {

    var label: String = ""
    var firstId: String? = null
    var secondId: String? = null
    var tag: String? = null
    var extra: String? = null
}
