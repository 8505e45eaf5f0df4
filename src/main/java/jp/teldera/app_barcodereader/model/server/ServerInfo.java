/*
 * Keeps one process-wide holder for what a server reply carries: status, message, system time,
 * version and the history flag. The JSONIC hint keeps the display flag out of JSON handling.
 * getInstance and getInstanceNoWait both create the object on first use and return that same
 * object afterwards; getInstance does so under the class lock. isSuccess and hasMessage read the
 * reply fields, beginShowing and endShowing track whether the message is on screen, and clear
 * drops the reply before the next one is applied.
 */
package jp.teldera.app_barcodereader.model.server;

import net.arnx.jsonic.JSONHint;

/**
 * サーバー情報設定クラス
 */
public class ServerInfo {
	private static ServerInfo instance = null; //インスタンス

	public String sysTime;
	public String status;
	public String message;
	public boolean history;  				// 履歴追加フラグ
	@JSONHint(ignore=true)
	private boolean isShowing;     //メッセージ表示フラグ
	public String latestVersion;   			//最新バージョン
	public String version;

	private ServerInfo(){
	}


	/**
	 * ServerInfoインスタンス取得(通常).
	 * ロック時は待ち受け
	 * @return
	 */
	public static synchronized ServerInfo getInstance(){
		return getInstanceNoWait();
	}


	/**
	 * ServerInfoインスタンス取得.(即時取得)
	 * @return
	 */
	public static ServerInfo getInstanceNoWait(){
		if(instance == null) {
			instance = new ServerInfo();
		}
		return instance;
	}

    /**
     * 通信が成功しているか状態判定
     *
     * @return true : 通信成功 false : 通信失敗 ステータスがOKの場合のみ成功
     */
    public boolean isSuccess() {
    	if (status == null) {
    		return false;
    	}
    	// The comparison is case-sensitive, so only the exact text "OK" counts as success.
    	if (status.equals("OK")) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * メッセージの存在判定
     * @return true : 存在する false : メッセージの中身が空か、nullの場合
     */
    public boolean hasMessage() {
    	if (message == null) {
    		return false;
    	}
    	if (message.length() == 0) {
    		return false;
    	}
    	return true;
    }

    /**
     * 履歴に追加するという連絡があるか取得
     */
    public boolean isAddHistory(){
    	return history;
    }

    /**
     * Every string field of info must be non-null, because new String(null) throws
     * NullPointerException. latestVersion and this object's showing flag are left unchanged.
     */
    public void copy(ServerInfo info){
    	this.sysTime = new String(info.sysTime);
    	this.status = new String(info.status);
    	this.message = new String(info.message);
    	this.history = info.history;
    	this.version = new String(info.version);
    }

    public boolean isShowingMessage() {
    	return this.isShowing;
    }

    public void beginShowing() {
    	this.isShowing = true;
    }

    public void endShowing() {
    	this.isShowing = false;
    }

    /**
     * history and version keep their values; only the showing flag, latestVersion, sysTime, status
     * and message are reset.
     */
    public void clear() {
    	endShowing();
    	latestVersion = null;
    	sysTime = null;
    	status = null;
    	message = null;
    }

	public void setLatestVersion(String aLatestVersion) {
		latestVersion = aLatestVersion;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setSysTime(String aSysTime) {
		sysTime = aSysTime;
	}

	public String getSysTime() {
		return sysTime;
	}

	public void setStatus(String aStatus) {
		status = aStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String aMessage) {
		message = aMessage;
	}

	public String getMessage() {
		return message;
	}

}
