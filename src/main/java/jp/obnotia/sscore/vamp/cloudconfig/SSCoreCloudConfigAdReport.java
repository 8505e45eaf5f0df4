/*
 * Holds the ad report part of the cloud config: an api string and a tree of Content items, each
 * with an integer code, a Japanese and an English Title, and child contents.
 * SSCoreCloudConfig.parseAdReports builds the tree. Title and Content render themselves as JSON
 * text through toString, which SSCoreCloudConfig.toString relies on.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.sscore.vamp.type.Optional;

import org.json.JSONObject;

final public class SSCoreCloudConfigAdReport
  implements Serializable {

  final public static class InvalidParameterException
    extends Exception {
  }

  public static class Title
    implements Serializable {

    @NonNull
    public final String japanese;

    @NonNull
    public final String english;

    /**
     * Each Optional is unwrapped with valueOrEmpty and cast to String.
     */
    public Title(@NonNull Optional<String> japanese, @NonNull Optional<String> english) {
      this.japanese = (String) japanese.valueOrEmpty();
      this.english = (String) english.valueOrEmpty();
    }

    @NonNull
    @Override
    public final String toString() {
      try {
        // Any exception while building the JSON yields an empty string instead of propagating.
        return new JSONObject().put("ja", japanese).put("en", english).toString();
      } catch (Exception ignored) {
        return "";
      }
    }
  }

  public static class Content
    implements Serializable {

    // ---------------------------------------------------------------------------------------------
    // Starts: Properties

    public final int code;

    @NonNull
    public final Title title;

    /**
     * Child items; an empty list when the source item had no contents key.
     */
    @NonNull
    public final List<Content> contents;

    // Ends: Properties
    // ---------------------------------------------------------------------------------------------


    // ---------------------------------------------------------------------------------------------
    // Starts: Lifecycle

    public Content(
      int code,
      @NonNull Title title,
      @NonNull ArrayList<Content> contents
    ) {
      this.code = code;
      this.title = title;
      this.contents = contents;
    }

    // Ends: Lifecycle
    // ---------------------------------------------------------------------------------------------

    @NonNull
    @Override
    public final String toString() {
      // contents goes in as the List's own toString text, a bracketed list of each child's JSON
      // string, so nested items appear inside a string value rather than as a JSON array.
      try {
        return new JSONObject().put("code", code)
          .put("title", title.toString())
          .put("contents", contents.toString())
          .toString();
      } catch (Exception ignored) {
        return "";
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Starts: Properties

  @NonNull
  public final String api;

  @NonNull
  public final List<Content> items;

  // Ends: Properties
  // ---------------------------------------------------------------------------------------------


  // ---------------------------------------------------------------------------------------------
  // Starts: Lifecycle

  public SSCoreCloudConfigAdReport(@Nullable String api, @NonNull ArrayList<Content> items) throws InvalidParameterException {
    // Only a null api is rejected; an empty string and an empty item list are accepted.
    if (api == null) {
      throw new InvalidParameterException();
    }
    this.api = api;
    this.items = items;
  }

  // Ends: Lifecycle
  // ---------------------------------------------------------------------------------------------
}
