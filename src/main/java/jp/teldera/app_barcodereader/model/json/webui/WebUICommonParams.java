/*
 * Plain data holder for the common fields that WebUICommonRequest carries in its params field.
 */
package jp.teldera.app_barcodereader.model.json.webui;

import jp.teldera.app_barcodereader.model.icon.Source;

public class WebUICommonParams {
    // params
    public String iconitId;
    public String opTime;
    public String page;
    public String token;
    public String mailAddress;
    public Source source;
}
