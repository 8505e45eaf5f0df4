/*
 * Carries one BaseIconV4 for exchange; both constructors run the BaseRequest setup, and the
 * no-argument one leaves icon null.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

/**
 * 名刺交換リクエストJSON
 */
public class ProfileExchangeRequest extends BaseRequest {

    public BaseIconV4 icon;

    public ProfileExchangeRequest() {

    }

    public ProfileExchangeRequest(BaseIconV4 icon) {
        this.icon = icon;
    }

}
