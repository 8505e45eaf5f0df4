/*
 * Keeps one shared in-memory User holding an ID string and an update timestamp, and copies both to
 * and from local storage. Callers get the instance, call load to fill it, change fields, then call
 * save; release drops the instance so the next getInstance builds a fresh empty one.
 */
package jp.teldera.app_barcodereader.model.user;

import jp.teldera.app_barcodereader.util.LocalStorageV4;

public class User {

	private static User instance;

	private String iconitId;
	protected long updateTime;

	protected User() {
	}

	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public String getIconitId() {
		return iconitId;
	}

	public void setIconitId(String iconitId) {
		this.iconitId = iconitId;
	}

	public boolean hasIconitId() {
		if (iconitId != null && iconitId.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setUpdateTime(long updTime) {
		updateTime = updTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void clearUpdateTime() {
		updateTime = 0;
	}

	public void load() {
		iconitId = (String)LocalStorageV4.readObject(LocalStorageV4.FileType.ICONIT_ID);
		try {
			Long tmp = (Long)LocalStorageV4.readObject(LocalStorageV4.FileType.URL_UPDATE);
			// A missing stored value reads as null and becomes 0, the same value that
			// clearUpdateTime and release use.
			updateTime = tmp == null ? new Long(0) : tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() throws Exception {
		saveIconitId();
		saveUpdateTime();
	}

	public void saveIconitId() throws Exception {
		LocalStorageV4.writeObject(LocalStorageV4.FileType.ICONIT_ID, iconitId);
	}

	public void saveUpdateTime() throws Exception {
		LocalStorageV4.writeObject(LocalStorageV4.FileType.URL_UPDATE, updateTime);
	}

	/**
	 * Clears only memory; stored values stay until save overwrites them.
	 */
	public void release() {
		instance = null;
		iconitId = null;
		updateTime = 0;
	}

}
