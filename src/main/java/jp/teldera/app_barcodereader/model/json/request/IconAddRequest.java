/*
 * Request body sending one icon; both constructors still run the BaseRequest setup.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

public class IconAddRequest extends BaseRequest {
    public BaseIconV4 icon;

    public IconAddRequest() {

    }

    public IconAddRequest(BaseIconV4 icon) {
        this.icon = icon;
    }

}
