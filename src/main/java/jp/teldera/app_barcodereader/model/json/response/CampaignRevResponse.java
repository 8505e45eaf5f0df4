/*
 * Response body that adds a single rev string to the base response fields.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class CampaignRevResponse extends BaseResponse {

    public String rev;

}
