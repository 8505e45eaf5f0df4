/*
 * Parses and holds one version of the cloud config. The constructor takes the whole response JSON
 * and merges the objects listed under the version name, plus the top-level EU_COUNTRY_CODES array,
 * into one flat object. It then builds the log, omsdk, country-code and ad report parts, turning
 * any missing or invalid part into an InvalidParameterException with a short message.
 * parseAdReports turns ad report items into a tree of Content, and toString writes the parts back
 * in the same key layout. The loader stores whole instances as cache item objects.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class SSCoreCloudConfig
  implements Serializable {

  final public static class InvalidParameterException
    extends Exception {

    public InvalidParameterException(String message) {
      super(message);
    }
  }

  public static class Version
    implements Serializable {

    /**
     * v11 is both the JSON key the constructor reads and the suffix of the cache key the loader
     * uses.
     */
    public static final Version DEFAULT = new Version("v11");

    // ---------------------------------------------------------------------------------------------
    // Starts: Members

    @NonNull
    public final String name;

    // Ends: Members
    // ---------------------------------------------------------------------------------------------


    // ---------------------------------------------------------------------------------------------
    // Starts: Lifecycle

    public Version(@NonNull String name) {
      this.name = name;
    }

    // Ends: Lifecycle
    // ---------------------------------------------------------------------------------------------


    // ---------------------------------------------------------------------------------------------
    // Starts: Override

    @NonNull
    @Override
    public final String toString() {
      return name;
    }

    // Ends: Override
    // ---------------------------------------------------------------------------------------------
  }

  // ---------------------------------------------------------------------------------------------
  // Starts: Properties

  @NonNull
  public final SSCoreCloudConfigAdReport adReport;

  @NonNull
  public final SSCoreCloudConfigCloudLog cloudLog;

  @NonNull
  public final SSCoreCloudConfigOmSdkUrl omSdkUrl;

  @NonNull
  public final SSCoreCloudConfigEUCountryCodes euCountryCodes;

  @NonNull
  public final Version version;

  // Ends: Properties
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public SSCoreCloudConfig(@NonNull JSONObject jsonObject, Version version) throws InvalidParameterException {
    SSCoreLogger.DEV.debug("jsonObject: " + jsonObject);
    this.version = version;
    final JSONObject json = new JSONObject();
    try {
      // Example: {"v11":[{"log":"a"},{"omsdk":"b"},{"ad_report":{...}}],"EU_COUNTRY_CODES":["DE"]}
      // flattens to {"log":"a","omsdk":"b","ad_report":{...},"EU_COUNTRY_CODES":["DE"]}; if a key
      // repeats across objects, the later one wins because put overwrites.
      final JSONArray versions = jsonObject.getJSONArray(version.name);
      for (int i = 0; i < versions.length(); i++) {
        final JSONObject e = versions.getJSONObject(i);
        for (Iterator<String> it = e.keys(); it.hasNext(); ) {
          final String key = it.next();
          json.put(key, e.get(key));
        }
      }
      // A missing version key, a non-object array entry or a missing EU_COUNTRY_CODES array all
      // surface as the same format error below.
      json.put("EU_COUNTRY_CODES", jsonObject.getJSONArray("EU_COUNTRY_CODES"));
    } catch (JSONException e) {
      throw new InvalidParameterException(version.name + " config is illegal format.");
    }

    final SSCoreCloudConfigCloudLog cloudLog;
    try {
      cloudLog = new SSCoreCloudConfigCloudLog(json.getString("log"));
    } catch (SSCoreCloudConfigCloudLog.InvalidParameterException | JSONException e) {
      throw new InvalidParameterException("log is invalid.");
    }

    final SSCoreCloudConfigOmSdkUrl omSdkUrl;
    try {
      omSdkUrl = new SSCoreCloudConfigOmSdkUrl(json.getString("omsdk"));
    } catch (SSCoreCloudConfigOmSdkUrl.InvalidParameterException | JSONException e) {
      throw new InvalidParameterException("omsdk is invalid.");
    }

    final SSCoreCloudConfigEUCountryCodes euCountryCodes;
    try {
      JSONArray codes = json.getJSONArray("EU_COUNTRY_CODES");
      ArrayList<String> codeList = new ArrayList<>();
      for (int i = 0, size = codes.length(); i < size; i++) {
        // Entries that opt returns as null are dropped rather than failing the config.
        final String code = (String) codes.opt(i);
        if (code != null) codeList.add(code);
      }
      euCountryCodes = new SSCoreCloudConfigEUCountryCodes(codeList);
    } catch (SSCoreCloudConfigEUCountryCodes.InvalidParameterException | JSONException e) {
      throw new InvalidParameterException("EU_COUNTRY_CODES is invalid.");
    }

    final SSCoreCloudConfigAdReport adReport;
    try {
      JSONObject json_ad_report = json.getJSONObject("ad_report");
      String api = json_ad_report.getString("api");
      JSONArray items = json_ad_report.getJSONArray("items");
      // Invalid individual items do not fail the config, because parseAdReports skips them; only a
      // missing ad_report object, api string or items array does.
      adReport = new SSCoreCloudConfigAdReport(api, parseAdReports(items));
    } catch (SSCoreCloudConfigAdReport.InvalidParameterException | JSONException e) {
      throw new InvalidParameterException("ad_report is invalid.");
    }

    this.cloudLog = cloudLog;
    this.omSdkUrl = omSdkUrl;
    this.euCountryCodes = euCountryCodes;
    this.adReport = adReport;
  }

  @NonNull
  public static ArrayList<SSCoreCloudConfigAdReport.Content> parseAdReports(@NonNull JSONArray items) {
    ArrayList<SSCoreCloudConfigAdReport.Content> contentArrayList = new ArrayList<>();
    for (int i = 0, len = items.length(); i < len; i++) {
      try {
        JSONObject item = items.getJSONObject(i);
        int code = item.getInt("code");

        JSONObject jsonTitle = item.getJSONObject("title");
        SSCoreCloudConfigAdReport.Title title = new SSCoreCloudConfigAdReport.Title(
          new Optional<>(jsonTitle.getString("ja")),
          new Optional<>(jsonTitle.getString("en"))
        );

        ArrayList<SSCoreCloudConfigAdReport.Content> contents = item.has("contents") ?
          parseAdReports(item.getJSONArray("contents")) : new ArrayList<>();

        SSCoreCloudConfigAdReport.Content content =
            new SSCoreCloudConfigAdReport.Content(code, title, contents);
        contentArrayList.add(content);

      } catch (JSONException e) {
        SSCoreLogger.RELEASE.error("Failed to parse ad report item: " + e.getMessage());
      }
    }
    return contentArrayList;
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------

  @NonNull
  @Override
  public final String toString() {
    // Emits the version key holding an array of three single-key objects, plus EU_COUNTRY_CODES,
    // with each part written as its own toString text; on JSONException the result is the empty
    // object text {}.
    final JSONObject jsonObject;
    try {
      jsonObject = new JSONObject()
        .put(version.name, (
            new JSONArray()
              .put(new JSONObject().put("log", cloudLog.toString()))
              .put(new JSONObject().put("omsdk", omSdkUrl.toString()))
              .put(new JSONObject().put("ad_report", adReport.toString()))
          )
        )
        .put("EU_COUNTRY_CODES", new JSONArray(new ArrayList<>(euCountryCodes.codes)));
    } catch (JSONException ignored) {
      return new JSONObject().toString();
    }
    return jsonObject.toString();
  }
}
