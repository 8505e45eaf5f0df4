package app.reward.action;

/**
 * Kind of device the SDK runs on, as sent to the reward server: the rewardsdk resource
 * integer/device_type, read when RewardAppInfo is first made.
 */
public class DeviceInfo {
	protected static int deviceType;

	public static int getDeviceType() {
		return deviceType;
	}
}
