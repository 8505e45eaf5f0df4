/*
 * Request body for resetting a password, carrying account details in params.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.json.AccountInfo;

public class AccountResetPassword extends BaseRequest {
	public AccountInfo params = new AccountInfo();
}
