package app.reward.action;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.DateUtil;
import app.core.DebugLog;

/**
 * Process-wide cache of app link URL prefixes, with a timestamp that drives a 24-hour refresh.
 */
public class AppLinkCache {
	private static AppLinkCache instance;
	private String lastUpdated;
	/**
	 * Returned by reference. Callers see the same list that updateAppLinks replaces.
	 */
	private final List appLinks = new ArrayList<>();

	public static synchronized AppLinkCache getInstance() {
		if(AppLinkCache.instance == null) {
			AppLinkCache.instance = new AppLinkCache();
		}

		return AppLinkCache.instance;
	}

	// Returns a list of cached app link URLs
	public List getAppLinks() {
		return this.appLinks;
	}

	// Checks whether cached app link URLs was expired
	public boolean isExpired() {
		// A cache that was never filled counts as expired.
		if(lastUpdated == null) {
			return true;
		}

		try {
			Calendar calendar = Calendar.getInstance();
			// The timestamp is written with formatCompact but read with parseMinute. If the
			// formats differ, this throws and the cache always reports expired.
			calendar.setTime(DateUtil.parseMinute(lastUpdated));
			// Set app link URLs expiration to 24 hours
			calendar.add(Calendar.HOUR, 24);
			return calendar.before(Calendar.getInstance());
		} catch(ParseException e) {
			return true;
		}
	}

	// Checks whether a mission action URL contains any of cached app link URLs
	public static boolean isAppLinkUrl(String url) {
		for(Object appLinkURL: AppLinkCache.getInstance().getAppLinks()) {
			if(url.startsWith((String)appLinkURL)) {
				return true;
			}
		}

		return false;
	}

	// Updates list of app links and last time updated
	public void updateAppLinks(List appLinks) {
		DebugLog.d("RakutenRewardInternalAd", "Updating app link URLs: " + appLinks);
		// Clear then addAll keeps the same list instance while replacing its contents. A null
		// argument throws after the list has been cleared.
		this.appLinks.clear();
		this.appLinks.addAll(appLinks);
		this.lastUpdated = DateUtil.formatCompact(new Date());
	}
}
