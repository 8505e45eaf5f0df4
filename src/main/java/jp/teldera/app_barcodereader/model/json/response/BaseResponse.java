/*
 * Reply data shared by the response types that extend it: server and client info, result, reason,
 * op and message. isSuccess and isSync turn the result and op strings into booleans, and isQuit
 * defers to the client object.
 */
package jp.teldera.app_barcodereader.model.json.response;

import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.server.ServerInfo;

public class BaseResponse {
	/** サーバー情報 */
	public ServerInfo server;

	/** クライアント情報 */
	public ClientInfo client;

	/** 結果 */
	public String result;

	/** 理由 */
	public String reason;

	/** 制御 */
	public String op;

	/** メッセージ */
	public String message;

	/**
	 * True only for the exact string "OK"; a null result, "ok" or any other value gives false.
	 */
	public boolean isSuccess() {
		if (result == null) {
			return false;
		} else if (result.equals("OK")) {
			return true;
		}
		return false;
	}

	/**
	 * Exact, case-sensitive match on "Sync"; a null op gives false.
	 */
	public boolean isSync() {
		return op != null && op.equals("Sync");
	}

	public ServerInfo getServer() {
		return server;
	}

	public ClientInfo getClient() {
		return client;
	}

	public String getResult() {
		return result;
	}

	public String getOp() {
		return op;
	}

	public String getMessage() {
		return message;
	}

	public boolean isQuit() {
		return client.isQuit();
	}
}
