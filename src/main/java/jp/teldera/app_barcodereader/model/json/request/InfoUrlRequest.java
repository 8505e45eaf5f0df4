/*
 * Request body sending an array of BaseIconV4 objects in urls.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

public class InfoUrlRequest extends BaseRequest{
    public BaseIconV4[] urls;
}
