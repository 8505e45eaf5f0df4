/*
 * Model built from the AppID, ClickURL and CreativeSetUUID strings of a JSON object; getString
 * throws JSONException when a key is missing, so construction fails instead of leaving a field
 * null.
 */
package io.privonor.core.net;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreativeInfo extends BaseModel {

  public final String appId;
  public final String clickUrl;
  public final String creativeSetUuid;

  public CreativeInfo(JSONObject jsonObject) throws JSONException {
    this.appId = jsonObject.getString("AppID");
    this.clickUrl = jsonObject.getString("ClickURL");
    this.creativeSetUuid = jsonObject.getString("CreativeSetUUID");
  }
}
