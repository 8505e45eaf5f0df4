/*
 * Like the icon add request, but the icon goes in the field params; both constructors run the
 * BaseRequest setup.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

public class IconAddWebUIRequest extends BaseRequest {
    public BaseIconV4 params;

    public IconAddWebUIRequest() {

    }

    public IconAddWebUIRequest(BaseIconV4 icon) {
        this.params = icon;
    }

}
