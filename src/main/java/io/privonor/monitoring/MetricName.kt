package io.privonor.monitoring

/**
 * The SDK calls whose duration is measured; metric is the name sent to the server.
 */
enum class MetricName(val metric: String) {
    PLAYTIME_INIT("playtime_init"),
    PLAYTIME_AUTO_INIT("playtime_auto_init"),
    PLAYTIME_GET_CAMPAIGNS("playtime_get_campaigns"),
    PLAYTIME_GET_CAMPAIGNS_WITH_TOKENS("playtime_get_campaigns_with_tokens"),
    PLAYTIME_GET_INSTALLED_CAMPAIGNS("playtime_get_installed_campaigns"),
    PLAYTIME_OPEN_CHATBOT("playtime_open_chatbot"),
    PLAYTIME_OPEN_INSTALLED_CAMPAIGN("playtime_open_installed_campaign"),
    PLAYTIME_OPEN_IN_STORE("playtime_open_in_store"),
    PLAYTIME_PASSKEY_REGISTER("playtime_passkey_register"),
    PLAYTIME_SHOW_APP_DETAILS("playtime_show_app_details"),
    PLAYTIME_SHOW_INSTALLED_APPS("playtime_show_installed_apps"),
}
