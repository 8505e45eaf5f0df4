/*
 * Holds device properties that ClientInfo mixes into its hashed id. The firmware accessors read
 * and write the version field.
 */
package jp.teldera.app_barcodereader.model.device;

/**
 * 端末情報
 *
 */
public class DeviceInfo {

	public String model;// 端末名
	public String version;// バージョン
	public String carrier;// 各キャリア判断
	public String locale;// "ja_JP"

	public String deviceId;// 各端末が持っているユニークコード

	/**
	 * Null is stored as the empty string, so deviceId never adds the text null to the hash input.
	 */
	public void setDeviceId(String _deviceId) {
		if (_deviceId == null) {
			_deviceId = "";
		}
		this.deviceId = _deviceId;
	}

	public String getDeviceId() {
		// Also normalises a null written straight into the public field.
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setFirmwareVersion(String version) {
		this.version = version;
	}

	public String getFirmwareVersion() {
		return version;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return this.locale;
	}

}
