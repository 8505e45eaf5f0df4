package io.privonor.core.net;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppMessage extends BaseModel {
    public final String appId;
    public final String message;

    public AppMessage(@NonNull JSONObject messageJson) throws JSONException {
        this.appId = messageJson.getString("AppID");
        // the title is required but its value is not kept
        messageJson.getString("Title");
        this.message = messageJson.getString("Message");
    }
}
