/*
 * Keeps the app's persisted settings in one serializable object shared through getInstance: user
 * preferences, values taken from remote configuration, new-mark flags for features, and counters,
 * dates and timestamps. load reads the stored object through LocalStorageV4 and copies its fields
 * into the shared instance, and save, saveIfNecessary and saveNotice_newmark write the whole
 * instance back. isUpdate is raised by a few preference setters and read through isUpdated, while
 * isUpdateRevision and isLocoboUpdate decide whether saveIfNecessary writes. Revision strings are
 * compared as numbers to raise new marks, and createRequestSettings turns launcher and search
 * settings into an AppSettings request.
 */
package jp.teldera.app_barcodereader.model.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.json.AppSettings;
import jp.teldera.app_barcodereader.model.json.LocoboSettings;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * Java serialization restores fields by name and skips constructors and field initializers, so a
 * field missing from an older stored object comes back as null, false or 0 in the deserialized
 * copy. That is why copy takes Boolean wrapper fields only when they are non-null, letting the
 * live instance keep its initializer, while primitive fields are taken as stored. A field added
 * here is restored by load only if copy also assigns it.
 */
public class SettingsV4 implements Serializable {
	/**
	 * Kept fixed so that objects written earlier stay readable; a different value makes Java
	 * deserialization of the stored settings fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -9136299749580704624L;

	// 設定リソース
	protected Boolean newsState = DEFAULT_NEWS_STATE;
	/**
	 * Defaults used as field initializers and put back by release; DEFAULT_NEWS_STATE also seeds
	 * newsState declared above.
	 */
	public static final boolean DEFAULT_SOUND_STATE = false;
	public static final boolean DEFAULT_VIB_STATE = false;
	public static final boolean DEFAULT_ZOOM_STATE = false;
	public static final boolean DEFAULT_NEWS_STATE = true;
	/**
	 * Launcher 0 maps to the Camera start view in createRequestSettings, so a fresh or released
	 * instance puts "Camera" in the request.
	 */
	public static final int DEFAULT_LAUNCHER = 0;
	public static final int DEFAULT_BROWSER_SETTING = 0;

	/**
	 * Created lazily by getInstance without synchronization; being static it is not part of the
	 * serialized data, and load fills this shared instance rather than replacing it.
	 */
	protected static SettingsV4 instance;

	/**
	 * Primitive preferences that copy takes as stored and release puts back to the DEFAULT_
	 * values. The sound, vibration and zoom setters raise no dirty flag, while setLauncher and
	 * setBrowserSettings raise isUpdate.
	 */
	protected boolean soundState = DEFAULT_SOUND_STATE;
	protected boolean vibState = DEFAULT_VIB_STATE;
	protected boolean zoomState = DEFAULT_ZOOM_STATE;
	protected int launcher = DEFAULT_LAUNCHER;
	protected int browserSetting = DEFAULT_BROWSER_SETTING;
	protected LocoboSettings locobo_settings;
	/**
	 * Last revision strings adopted for the icon sheet and notice; checkRevision parses them as
	 * longs, treating null or empty as 0, and the revision setters overwrite them only after
	 * comparing.
	 */
	protected String iconSheetRev;
	protected String noticeRev;
	/**
	 * New marks for the icon sheet, notice and announcement, derived from revision comparisons.
	 * Being primitive they start false, and besides copy only the revision setters and the
	 * resetNewMark_ methods change them.
	 */
	protected boolean iconSheet_newmark;
	protected boolean notice_newmark;
	protected boolean announce_newmark;
	/**
	 * Feature new marks start true so the mark shows until a setNewMark_ call clears it. As
	 * wrappers they let copy tell a value missing from a stored object (null) from a stored false,
	 * keeping true in that case, so the hasNewMark_ getters can unbox them.
	 */
	protected Boolean zigenchat_newmark = true;
	protected Boolean rakuten_newmark = true;
	protected Boolean fortune_newmark = true;
	protected 	Boolean gmoresearch_newmark = true;
	protected 	Boolean otokuinfo_newmark = true;
	protected 	Boolean playtime_newmark = true;
	protected Boolean gfrewards_newmark = true;
	protected Boolean skyflag_newmark = true;

	/**
	 * Created in the constructor, replaced by the stored object's notification in copy, and
	 * recreated by load when copy leaves it null.
	 */
	protected Notification notification;

	/**
	 * Dirty flag for launcher, browser, search, external app and share-alert changes. save does
	 * not clear it; only isUpdated(true) does, and copy restores whatever value was stored.
	 */
	protected boolean isUpdate;
	/**
	 * Raised by the revision, new-mark and reset methods; with isLocoboUpdate it decides whether
	 * saveIfNecessary writes, and both are cleared after a write that does not throw.
	 */
	protected boolean isUpdateRevision;

	protected boolean agree;
	protected boolean kddi_agree;
	/**
	 * Raised by setFirstLocoboShown so that a later saveIfNecessary persists the shown state.
	 */
	protected boolean isLocoboUpdate;

	// shareダイアログを表示しないフラグ
	protected boolean shareAlertNotShow;
	protected boolean firstuLocoboShown;

	/**
	 * Remote configuration values kept as strings; nothing here parses them, and the setters store
	 * their argument as given.
	 */
	protected String config_read_data;
	protected String config_qrmaker;
	protected String config_history;
	protected String config_news;
	protected String config_home;
	protected String config_camera;
	protected String config_webview;
	protected String config_webview_line_unity_ad;
	protected String config_webview_ad_related_domains;
	protected String config_webview_ad_own_domains;
	protected String config_appExit;
	protected String config_read_result;
	protected String config_read_result_wide;
	protected String config_read_result_jan;
	protected String config_ocr_camera;
	protected String config_ocr_result;
	protected String config_rakuten_rpg;
	protected String config_history_interval;
	/**
	 * Reload intervals stored as given, 0 when never set or loaded; no unit conversion happens in
	 * this class.
	 */
	protected long config_linead_reload_interval;
	protected long config_pangle_reload_interval;
	/**
	 * Held by reference, so changes a caller makes to the list after passing it in or getting it
	 * out are seen here too.
	 */
	protected ArrayList<String[]> config_shop_func_menus;
	/**
	 * Primitive, so copy takes the stored value as is: these true initializers last only until
	 * copy overwrites them, and a stored object that lacks the field yields false.
	 */
	protected boolean config_show_monotalk_type = true;
	protected boolean config_show_zigenchat_type = true;
	protected boolean config_show_eanhelp_type = false;
	protected boolean config_show_rakuten = true;
	protected int config_rakuten_banner_text;
	protected int config_rakuten_banner_button;
	protected long config_rakuten_scan_mission_maxcount;
	protected long config_invitation_mission_maxcount;
	/**
	 * Wrappers defaulting to true; copy keeps true when the stored value is null, so the
	 * collapsible banner getters can unbox them without a null check.
	 */
	protected Boolean collapsible_banner_ad_flag = true;
	protected Boolean collapsible_banner_fortune_ad_flag = true;
	protected Boolean collapsible_banner_stamprally_ad_flag = true;

	protected boolean admob_volume_flag;
	protected String videoreward02_ad_type;
	/**
	 * No initializer, so null until a setter runs or copy brings a non-null stored value; copy
	 * skips a null one.
	 */
	protected Boolean squeezebackad_show;
	protected boolean openad_show;
	protected String openad_webviewback_flag;
	protected int webview_reviewpopup_count;
	protected boolean reviewpopup_done;
	/**
	 * Wrapper without an initializer: null until setPointmissionReviewpopupMaxcount runs or copy
	 * brings a non-null stored value, and its getter passes that null to callers.
	 */
	protected Long pointmission_reviewpopup_maxcount;
	/**
	 * Primitive counter, 0 by default; its getter boxes it to Long, so that result is never null.
	 */
	protected long pointmission_reviewpopup_count;
	protected boolean webview_interstitial_flag;
	protected long webview_interstitial_percent;
	protected int appversion_code;
	protected boolean notificationForNewMark = false;
	protected String news_data;
	protected String news_revision;
	protected boolean delete_ad_flag = false;
	/**
	 * Starts at "0", but copy assigns the stored value unconditionally, so after load it holds
	 * whatever was stored, including null for a stored object that lacks the field.
	 */
	protected String eula_revision = "0";
	protected boolean eula_showflag_onlyonce = false;
	protected String config_ad_network;

	protected long aftercomment_intertitial_ad_timestamp;
	protected boolean force_verup_notice;
	protected int force_verup_rewards;

	protected String rakuten_login_date;
	protected String rakuten_first_time;
	/**
	 * Defaults to true; the null guard in copy keeps it non-null, which
	 * getRakuten_point_mission_first_time relies on when it unboxes.
	 */
	protected Boolean rakuten_point_mission_first_time = true;
	protected String rakuten_scan_add_mission_date;
	protected int rakuten_scan_add_mission_count;

	protected boolean ocr_help_flag = false;
	protected String monotalk_budget;
	protected Boolean monotalk_jandb_show = true;
	protected boolean monotalk_jandb_help_done = false;

	protected Boolean allergen_check_show = true;
	protected int config_reviewpopup_maxcount;

	protected boolean jump_not_show_flag = false;
	/**
	 * 0 means unset; getMemopadTextSize substitutes 14 for any value that is not positive.
	 */
	protected int memopad_text_size;

	protected Boolean congestion_map_show = true;
	protected long congestion_map_count_max;
	protected long congestion_map_count;

	protected boolean beaconbank_allow;
	protected boolean beaconbank_never;
	protected boolean permission_location_asked;

	protected Boolean stamprally_show = true;
	protected boolean stamprally_help_show = false;
	protected boolean stamprally_reminder_show = false;
	protected int stamprally_reminder_interval;
	protected boolean stamprally_double_type;
	protected String stamprally_double_url;
	protected long stamprally_layout;
	protected String invitation_invitedby;
	protected String invitation_mission_date;
	protected int invitation_mission_count;
	protected List<Integer> history_filtering_categories;
	/**
	 * Null until setHome_often_used first runs or copy brings a stored map; that setter creates it
	 * on demand, but the getter can still return null.
	 */
	protected HashMap<String, Integer> home_often_used;
	protected Boolean rakutenrpg_show = true;
	/**
	 * Keyed by date string in a TreeMap, so iteration follows the string order of the keys; null
	 * until setRakutenRpgData creates or sets it.
	 */
	protected TreeMap<String, Integer> rakutenrpg_data;
	protected String rakutenrpg_submitted;
	protected String collabo_campaign_eventid;
	protected boolean sompopark_campaign_show;
	protected boolean sompopark_campaign_pickup_show;
	protected boolean sompopark_campaign_linked;
	protected boolean sompopark_campaign_sendmail;
	protected Boolean dlappli_show = true;
	protected HashMap<String, Boolean> dlappli_installcheck;
	protected Boolean fortune_show = true;
	/**
	 * Unlike the other Boolean show flags with initializers, this one defaults to false; copy
	 * keeps false when the stored value is null.
	 */
	protected Boolean enquete_show = false;
	protected long enquete_timestamp;
	protected Boolean trend_show = true;
	protected long trend_home_timestamp;
	protected String trend_home_data;
	protected Boolean wellfy_show = true;
	protected Boolean pointmission_show = true;
	protected Boolean pointconsume_show = true;
	protected long pointmission_timestamp;
	protected long pointmission_resultguide_timestamp;
	protected boolean pointmission_agree = false;
	protected Boolean pointmission_reminder = true;
	protected long pointmission_guide_interval;
	protected long pointmission_guide_timestamp;
	protected 	Boolean gmoresearch_show = true;
	protected 	Boolean otokuinfo_show = true;
	protected 	Boolean playtime_show = true;
	protected 	Boolean gfrewards_show = true;
	protected Boolean skyflag_show = true;
	protected List<String> homepickups;
	protected long permission_notification_timestamp;
	protected int times_decode_result;
	protected int times_per_month;
	protected long timestamp_per_month;
	protected boolean remoteconfig_done = false;
	protected String config_webview_nend_and_adgen;
	protected String ow_user_id;
	protected String ow_default_course;
	protected boolean appdriver_show;
	protected boolean greeadsreward_show;
	protected boolean cyberagent_superwall_show;
	protected Boolean stamprally_mission_show = true;
	protected String stamprally_mission_camera_date;
	protected String stamprally_mission_fortune_date;
	protected String stamprally_mission_rpg_date;
	protected String stamprally_mission_trend_date;
	protected String stamprally_mission_videoreward_date;
	protected String stamprally_mission_enquete_date;
	protected String stamprally_mission_submit_date;
	protected String janqr_campaign_url;
	protected boolean janqr_campaign_help_flag;
	protected int videoreward_action_count;
	protected boolean dlpresent_cleared_qr;
	protected boolean dlpresent_cleared_kuchikomi;
	protected boolean dlpresent_cleared_ocr;
	protected boolean dlpresent_cleared_rakutenreward;
	protected boolean dlpresent_cleared_loupe;

	/**
	 * Protected so the shared instance comes from getInstance. Only notification is created here;
	 * externalApp, productSearch and webSearch stay null until load or release creates them.
	 */
	protected SettingsV4() {
		notification = new Notification();
	}

	// インスタンス返却
	public static SettingsV4 getInstance() {
		// Lazy and unsynchronized; the new instance holds only initializer defaults until load is
		// called on it.
		if (instance == null) {
			instance = new SettingsV4();
		}
		return instance;
	}

	// 保存
	public void save() throws Exception {
		// Writes the whole object. The flags are cleared only after writeObject returns, so if it
		// throws they stay set and a later saveIfNecessary tries again.
		LocalStorageV4.writeObject(LocalStorageV4.FileType.SETTINGS, this);
		isUpdateRevision = false;
		isLocoboUpdate = false;
	}

	// 必要な場合（Revision変更時）に保存
	public void saveIfNecessary() throws Exception {
		// Skips the write when neither revision or new-mark changes nor the Locobo shown state are
		// pending; isUpdate plays no part here.
		if (!isUpdateRevision && !isLocoboUpdate) {
			return;
		}
		LocalStorageV4.writeObject(LocalStorageV4.FileType.SETTINGS, this);
		isUpdateRevision = false;
		isLocoboUpdate = false;
	}

	// お知らせ既読
	public void saveNotice_newmark() throws Exception {
		// Writes unconditionally and leaves isUpdateRevision and isLocoboUpdate as they are, so a
		// later saveIfNecessary may write again.
		LocalStorageV4.writeObject(LocalStorageV4.FileType.SETTINGS, this);
	}

	// 読み込み
	public void load() {
		// A null result leaves the instance at its defaults; otherwise copy moves the stored
		// values into this shared instance, so references other code already holds to it stay
		// valid.
		SettingsV4 old = (SettingsV4) LocalStorageV4.readObject(LocalStorageV4.FileType.SETTINGS);
		if (old != null) {
			copy(old);
		}
		// These checks follow copy because copy assigns these four references unconditionally and
		// may bring in nulls; when nothing was stored, three of them are still null from the
		// constructor.
		if (notification == null) {
			notification = new Notification();
		}
		if (externalApp == null) {
			externalApp = new ExternalApp();
		}
		if (productSearch == null) {
			productSearch = new ProductSearch();
		}
		if (webSearch == null) {
			webSearch = new WebSearch();
		}
	}

	/**
	 * Assigns field by field, sharing the stored object's lists, maps and nested objects rather
	 * than duplicating them. Boolean wrapper fields are taken only when non-null so their
	 * initializers survive a stored object that lacks them; fields not assigned here keep their
	 * current values.
	 */
	public void copy(SettingsV4 old) {
		agree = old.agree;
		notification = old.notification;
		soundState = old.soundState;
		vibState = old.vibState;
		zoomState = old.zoomState;
		// Example: a stored object whose newsState is null leaves newsState at DEFAULT_NEWS_STATE
		// (true), while a stored false is taken.
		if (old.newsState != null) {
			newsState = old.newsState;
		}
		kddi_agree = old.kddi_agree;
		launcher = old.launcher;
		browserSetting = old.browserSetting;
		externalApp = old.externalApp;
		productSearch = old.productSearch;
		webSearch = old.webSearch;
		iconSheetRev = old.iconSheetRev;
		noticeRev = old.noticeRev;
		iconSheet_newmark = old.iconSheet_newmark;
		notice_newmark = old.notice_newmark;
		announce_newmark = old.announce_newmark;
		if (old.zigenchat_newmark != null) {
			zigenchat_newmark = old.zigenchat_newmark;
		}
		if (old.rakuten_newmark != null) {
			rakuten_newmark = old.rakuten_newmark;
		}
		if (old.fortune_newmark != null) {
			fortune_newmark = old.fortune_newmark;
		}
		if (old.gmoresearch_newmark != null) {
			gmoresearch_newmark = old.gmoresearch_newmark;
		}
		if (old.otokuinfo_newmark != null) {
			otokuinfo_newmark = old.otokuinfo_newmark;
		}
		if (old.playtime_newmark != null) {
			playtime_newmark = old.playtime_newmark;
		}
		if (old.gfrewards_newmark != null) {
			gfrewards_newmark = old.gfrewards_newmark;
		}
		if (old.skyflag_newmark != null) {
			skyflag_newmark = old.skyflag_newmark;
		}
		// Dirty flags are restored as stored, so a pending revision or Locobo change held in the
		// stored object makes the next saveIfNecessary write.
		isUpdate = old.isUpdate;
		isUpdateRevision = old.isUpdateRevision;
		isLocoboUpdate = old.isLocoboUpdate;
		shareAlertNotShow = old.shareAlertNotShow;
		firstuLocoboShown = old.firstuLocoboShown;
		config_read_data = old.config_read_data;
		config_qrmaker = old.config_qrmaker;
		config_history = old.config_history;
		config_news = old.config_news;
		config_home = old.config_home;
		config_camera = old.config_camera;
		config_webview = old.config_webview;
		config_webview_line_unity_ad = old.config_webview_line_unity_ad;
		config_webview_ad_own_domains = old.config_webview_ad_own_domains;
		config_webview_ad_related_domains = old.config_webview_ad_related_domains;
		config_appExit = old.config_appExit;
		config_read_result = old.config_read_result;
		config_read_result_wide = old.config_read_result_wide;
		config_read_result_jan = old.config_read_result_jan;
		config_ocr_camera = old.config_ocr_camera;
		config_ocr_result = old.config_ocr_result;
		config_rakuten_rpg = old.config_rakuten_rpg;
		config_linead_reload_interval = old.config_linead_reload_interval;
		config_pangle_reload_interval = old.config_pangle_reload_interval;
		config_history_interval = old.config_history_interval;
		config_shop_func_menus = old.config_shop_func_menus;
		config_show_monotalk_type = old.config_show_monotalk_type;
		config_show_zigenchat_type = old.config_show_zigenchat_type;
		config_show_rakuten = old.config_show_rakuten;
		config_rakuten_banner_text = old.config_rakuten_banner_text;
		config_rakuten_banner_button = old.config_rakuten_banner_button;
		config_rakuten_scan_mission_maxcount = old.config_rakuten_scan_mission_maxcount;
		config_invitation_mission_maxcount = old.config_invitation_mission_maxcount;
		config_show_eanhelp_type = old.config_show_eanhelp_type;
		if (old.collapsible_banner_ad_flag != null) {
			collapsible_banner_ad_flag = old.collapsible_banner_ad_flag;
		}
		if (old.collapsible_banner_fortune_ad_flag != null) {
			collapsible_banner_fortune_ad_flag = old.collapsible_banner_fortune_ad_flag;
		}
		if (old.collapsible_banner_stamprally_ad_flag != null) {
			collapsible_banner_stamprally_ad_flag = old.collapsible_banner_stamprally_ad_flag;
		}
		admob_volume_flag = old.admob_volume_flag;
		videoreward02_ad_type = old.videoreward02_ad_type;
		if (old.squeezebackad_show != null) {
			squeezebackad_show = old.squeezebackad_show;
		}
		openad_show = old.openad_show;
		openad_webviewback_flag = old.openad_webviewback_flag;
		webview_reviewpopup_count = old.webview_reviewpopup_count;
		reviewpopup_done = old.reviewpopup_done;
		pointmission_reviewpopup_count = old.pointmission_reviewpopup_count;
		// A null stored maximum keeps the current value, which itself is null unless set earlier
		// in this process.
		if (old.pointmission_reviewpopup_maxcount != null) {
			pointmission_reviewpopup_maxcount = old.pointmission_reviewpopup_maxcount;
		}
		webview_interstitial_flag = old.webview_interstitial_flag;
		webview_interstitial_percent = old.webview_interstitial_percent;
		appversion_code = old.appversion_code;
		notificationForNewMark = old.notificationForNewMark;
		news_data = old.news_data;
		news_revision = old.news_revision;
		delete_ad_flag = old.delete_ad_flag;
		eula_revision = old.eula_revision;
		eula_showflag_onlyonce = old.eula_showflag_onlyonce;
		config_ad_network = old.config_ad_network;
		aftercomment_intertitial_ad_timestamp = old.aftercomment_intertitial_ad_timestamp;
		force_verup_notice = old.force_verup_notice;
		force_verup_rewards = old.force_verup_rewards;
		rakuten_login_date = old.rakuten_login_date;
		rakuten_first_time = old.rakuten_first_time;
		if (old.rakuten_point_mission_first_time != null) {
			rakuten_point_mission_first_time = old.rakuten_point_mission_first_time;
		}
		rakuten_scan_add_mission_date = old.rakuten_scan_add_mission_date;
		rakuten_scan_add_mission_count = old.rakuten_scan_add_mission_count;
		ocr_help_flag = old.ocr_help_flag;
		monotalk_budget = old.monotalk_budget;
		if (old.monotalk_jandb_show != null) {
			monotalk_jandb_show = old.monotalk_jandb_show;
		}
		monotalk_jandb_help_done = old.monotalk_jandb_help_done;
		if (old.allergen_check_show != null) {
			allergen_check_show = old.allergen_check_show;
		}
		config_reviewpopup_maxcount = old.config_reviewpopup_maxcount;
		jump_not_show_flag = old.jump_not_show_flag;
		memopad_text_size = old.memopad_text_size;
		if (old.congestion_map_show != null) {
			congestion_map_show = old.congestion_map_show;
		}
		congestion_map_count_max = old.congestion_map_count_max;
		congestion_map_count = old.congestion_map_count;
		beaconbank_allow = old.beaconbank_allow;
		beaconbank_never = old.beaconbank_never;
		permission_location_asked = old.permission_location_asked;
		if (old.stamprally_show != null) {
			stamprally_show = old.stamprally_show;
		}
		stamprally_help_show = old.stamprally_help_show;
		stamprally_reminder_show = old.stamprally_reminder_show;
		stamprally_reminder_interval = old.stamprally_reminder_interval;
		stamprally_double_type = old.stamprally_double_type;
		stamprally_double_url = old.stamprally_double_url;
		stamprally_layout = old.stamprally_layout;
		invitation_invitedby = old.invitation_invitedby;
		invitation_mission_date = old.invitation_mission_date;
		invitation_mission_count = old.invitation_mission_count;
		history_filtering_categories = old.history_filtering_categories;
		home_often_used = old.home_often_used;
		if (old.rakutenrpg_show != null) {
			rakutenrpg_show = old.rakutenrpg_show;
		}
		rakutenrpg_data = old.rakutenrpg_data;
		rakutenrpg_submitted = old.rakutenrpg_submitted;
		collabo_campaign_eventid = old.collabo_campaign_eventid;
		sompopark_campaign_show = old.sompopark_campaign_show;
		sompopark_campaign_pickup_show = old.sompopark_campaign_pickup_show;
		sompopark_campaign_linked = old.sompopark_campaign_linked;
		sompopark_campaign_sendmail = old.sompopark_campaign_sendmail;
		if (old.dlappli_show != null) {
			dlappli_show = old.dlappli_show;
		}
		dlappli_installcheck = old.dlappli_installcheck;
		if (old.fortune_show != null) {
			fortune_show = old.fortune_show;
		}
		if (old.enquete_show != null) {
			enquete_show = old.enquete_show;
		}
		enquete_timestamp = old.enquete_timestamp;
		if (old.trend_show != null) {
			trend_show = old.trend_show;
		}
		trend_home_timestamp = old.trend_home_timestamp;
		trend_home_data = old.trend_home_data;
		if (old.wellfy_show != null) {
			wellfy_show = old.wellfy_show;
		}
		if (old.pointmission_show != null) {
			pointmission_show = old.pointmission_show;
		}
		if (old.pointconsume_show != null) {
			pointconsume_show = old.pointconsume_show;
		}
		pointmission_timestamp = old.pointmission_timestamp;
		pointmission_resultguide_timestamp = old.pointmission_resultguide_timestamp;
		pointmission_agree = old.pointmission_agree;
		if (old.pointmission_reminder != null) {
			pointmission_reminder = old.pointmission_reminder;
		}
		pointmission_guide_interval = old.pointmission_guide_interval;
		pointmission_guide_timestamp = old.pointmission_guide_timestamp;
		if (old.gmoresearch_show != null) {
			gmoresearch_show = old.gmoresearch_show;
		}
		if (old.otokuinfo_show != null) {
			otokuinfo_show = old.otokuinfo_show;
		}
		if (old.playtime_show != null) {
			playtime_show = old.playtime_show;
		}
		if (old.gfrewards_show != null) {
			gfrewards_show = old.gfrewards_show;
		}
		if (old.skyflag_show != null) {
			skyflag_show = old.skyflag_show;
		}
		homepickups = old.homepickups;
		permission_notification_timestamp = old.permission_notification_timestamp;
		times_decode_result = old.times_decode_result;
		times_per_month = old.times_per_month;
		timestamp_per_month = old.timestamp_per_month;
		remoteconfig_done = old.remoteconfig_done;
		ow_user_id = old.ow_user_id;
		stamprally_mission_trend_date = old.stamprally_mission_trend_date;
		stamprally_mission_videoreward_date = old.stamprally_mission_videoreward_date;
		stamprally_mission_enquete_date = old.stamprally_mission_enquete_date;
		stamprally_mission_submit_date = old.stamprally_mission_submit_date;
		janqr_campaign_help_flag = old.janqr_campaign_help_flag;
		videoreward_action_count = old.videoreward_action_count;
	}

	// 同意設定
	public void setAgree(boolean agree) {
		// Raises no dirty flag, so the agreement persists only when some save method runs
		// afterwards.
		this.agree = agree;
	}

	// 同意判定
	public boolean isAgree() {
		return agree;
	}

	// 通知
	public void setNotification(Notification not) {
		// Stores a Notification constructed from the argument instead of the argument itself,
		// whereas getNotification hands out the held object directly.
		notification = new Notification(not);
	}

	public Notification getNotification() {
		return notification;
	}

	// KDDI利用同意設定
	public void setKddiAgree(boolean agree) {
		this.kddi_agree = agree;
	}

	// KDDI利用同意判定
	public boolean isKddiAgree() {
		return kddi_agree;
	}

	// 設定：起動画面
	public void setLauncher(int launcher) {
		this.launcher = launcher;
		// Raises isUpdate so isUpdated reports the change; nothing is saved here.
		isUpdate = true;
	}

	// 取得：起動画面
	public int getLauncher() {
		return launcher;
	}

	// 設定：ブラウザ
	public void setBrowserSettings(int browserSeting) {
		this.browserSetting = browserSeting;
		isUpdate = true;
	}

	// 取得：ブラウザ
	public int getBrowserSettings() {
		return browserSetting;
	}

	// 外部アプリ設定
	protected ExternalApp externalApp;

	/**
	 * Keeps the caller's object by reference and raises isUpdate; if null is passed,
	 * createRequestSettings sends null for it until load or release creates a new object.
	 */
	public void setExternalApp(ExternalApp app) {
		externalApp = app;
		isUpdate = true;
	}

	public ExternalApp getExternalApp() {
		return externalApp;
	}

	// 商品検索設定
	protected ProductSearch productSearch;

	public void setProductSearch(ProductSearch obj) {
		productSearch = obj;
		isUpdate = true;
	}

	public ProductSearch getProductSearch() {
		return productSearch;
	}

	// Web検索設定
	protected WebSearch webSearch;

	public void setWebSearch(WebSearch obj) {
		webSearch = obj;
		isUpdate = true;
	}

	public WebSearch getWebSearch() {
		return webSearch;
	}

	// 設定：サウンド
	public void setSoundPlay(boolean sound) {
		// Only the field changes here; no dirty flag is raised, unlike setLauncher.
		this.soundState = sound;
	}

	// 取得：サウンド
	public boolean isSoundPlay() {
		return this.soundState;
	}

	// 設定：バイブレーション
	public void setVibration(boolean vibration) {
		this.vibState = vibration;
	}

	// 取得：バイブレーション
	public boolean isVibration() {
		return this.vibState;
	}

	// 設定：ZOOM表示設定
	public void setZoomVisible(boolean zoom) {
		this.zoomState = zoom;
	}

	// 取得：ZOOM表示設定
	public boolean isZoomVisible() {
		return this.zoomState;
	}

	// ニュースの表示設定
	public void setNewsVisible(boolean visible) {
		// Autoboxes into the wrapper; isNewsVisible unboxes it, and since neither this setter nor
		// copy stores null it never sees null.
		newsState = visible;
	}

	// 	ニュース表示設定の取得
	public boolean isNewsVisible() {
		return newsState;
	}

	public boolean isShareAlertNotShow() {
		return shareAlertNotShow;
	}

	public boolean isFirstLocoboShown() {
		return firstuLocoboShown;
	}

	// シェアダイアログを表示しない
	public void setShareAlertNotShow(boolean isNotShow) {
		shareAlertNotShow = isNotShow;
		isUpdate = true;
	}

	public void setFirstLocoboShown(boolean shown) {
		firstuLocoboShown = shown;
		// Raises isLocoboUpdate rather than isUpdate, so saveIfNecessary will write this change
		// when it is next called.
		isLocoboUpdate = true;
	}

	// ConfigのreadDataのマスタ設定
	public void setConfig_read_data(String config_read_data) {
		// The config setters raise no dirty flag, so these values persist only through a later
		// save.
		this.config_read_data = config_read_data;
	}
	public String getConfig_read_data() {
		return this.config_read_data;
	}

	// ConfigのqrMakerのマスタ設定
	public void setConfig_qrmaker(String config_qrmaker) {
		this.config_qrmaker = config_qrmaker;
	}
	public String getConfig_qrmaker() {
		return this.config_qrmaker;
	}

	// Configのhistoryマスタ設定
	public void setConfig_history(String config_history) {
		this.config_history = config_history;
	}
	public String getConfig_history() {
		return this.config_history;
	}

	// Configのnewsマスタ設定
	public void setConfig_news(String config_news) {
		this.config_news = config_news;
	}
	public String getConfig_news() {
		return this.config_news;
	}

	// Configのhomeマスタ設定
	public void setConfig_home(String config_home) {
		this.config_home = config_home;
	}
	public String getConfig_home() {
		return this.config_home;
	}

	// Configのcameraマスタ設定
	public void setConfig_camera(String config_camera) {
		this.config_camera = config_camera;
	}
	public String getConfig_camera() {
		return this.config_camera;
	}

	// Configのwebviewマスタ設定
	public void setConfig_webview(String config_webview) {
		this.config_webview = config_webview;
	}
	public String getConfig_webview() {
		return this.config_webview;
	}

	// ConfigのwebviewLineUnityAdマスタ設定
	public void setConfig_webview_line_unity_ad(String config_webview_line_unity_ad) {
		this.config_webview_line_unity_ad = config_webview_line_unity_ad;
	}
	public String getConfig_webview_line_unity_ad() {
		return this.config_webview_line_unity_ad;
	}

	// ConfigのwebviewAdRelatedDomainsマスタ設定
	public void setConfig_webview_ad_related_domains(String config_webview_ad_related_domains) {
		this.config_webview_ad_related_domains = config_webview_ad_related_domains;
	}
	public String getConfig_webview_ad_related_domains() {
		return this.config_webview_ad_related_domains;
	}

	// ConfigのwebviewAdOwnDomainsマスタ設定
	public void setConfig_webview_ad_own_domains(String config_webview_ad_own_domains) {
		this.config_webview_ad_own_domains = config_webview_ad_own_domains;
	}
	public String getConfig_webview_ad_own_domains() {
		return this.config_webview_ad_own_domains;
	}

	// ConfigのappExitマスタ設定
	public void setConfig_appExit(String config_appExit) {
		this.config_appExit = config_appExit;
	}
	public String getConfig_appExit() {
		return this.config_appExit;
	}

	// Configのread_resultマスタ設定
	public String getConfig_read_result() {
		return this.config_read_result;
	}

	// Configのread_result_wideマスタ設定
	public void setConfig_read_result_wide(String config_read_result_wide) {
		this.config_read_result_wide = config_read_result_wide;
	}
	public String getConfig_read_result_wide() {
		return this.config_read_result_wide;
	}

	// Configのread_result_janマスタ設定
	public void setConfig_read_result_jan(String config_read_result_jan) {
		this.config_read_result_jan = config_read_result_jan;
	}
	public String getConfig_read_result_jan() {
		return this.config_read_result_jan;
	}

	// Configのocr_cameraマスタ設定
	public void setConfig_ocr_camera(String config_ocr_camera) {
		this.config_ocr_camera = config_ocr_camera;
	}
	public String getConfig_ocr_camera() {
		return this.config_ocr_camera;
	}

	// Configのocr_resultマスタ設定
	public void setConfig_ocr_result(String config_ocr_result) {
		this.config_ocr_result = config_ocr_result;
	}
	public String getConfig_ocr_result() {
		return this.config_ocr_result;
	}

	// Configのrakuten_rpgマスタ設定
	public void setConfig_rakuten_rpg(String config_rakuten_rpg) {
		this.config_rakuten_rpg = config_rakuten_rpg;
	}
	public String getConfig_rakuten_rpg() {
		return this.config_rakuten_rpg;
	}

	// Configのhistory_intervalのマスタ設定
	public void setConfig_history_interval(String config_history_interval) {
		this.config_history_interval = config_history_interval;
	}
	public String getConfig_history_interval() {
		return this.config_history_interval;
	}

	// Configのlinead_reload_intervalのマスタ設定
	public void setConfig_linead_reload_interval(long linead_reload_interval) {
		this.config_linead_reload_interval = linead_reload_interval;
	}
	public long getConfig_linead_reload_interval() {
		return this.config_linead_reload_interval;
	}

	// configのPangle広告更新のマスタ設定
	public void setConfig_pangle_reload_interval(long pangle_reload_interval) {
		this.config_pangle_reload_interval = pangle_reload_interval;
	}
	public long getConfig_pangle_reload_interval() {
		return this.config_pangle_reload_interval;
	}

	// ConfigのConfig_shop_func_menusのマスタ設定
	public void setConfig_shop_func_menus(ArrayList<String[]> config_shop_func_menus) {
		this.config_shop_func_menus = config_shop_func_menus;
	}
	public ArrayList<String[]> getConfig_shop_func_menus() {
		return this.config_shop_func_menus;
	}

	// ConfigのConfig_show_monotalk_typeのマスタ設定
	public void setConfig_monotalk_view(boolean monotalk_view) {
		this.config_show_monotalk_type = monotalk_view;
	}
	public boolean getConfig_monotalk_view() {
		return this.config_show_monotalk_type;
	}

	// ConfigのConfig_show_zigenchat_typeのマスタ設定
	public void setConfig_zigenchat_view(boolean zigenchat_view) {
		this.config_show_zigenchat_type = zigenchat_view;
	}
	public boolean getConfig_zigenchat_view() {
		return this.config_show_zigenchat_type;
	}

	// ConfigのConfig_show_eanhelpのマスタ設定
	public void setConfig_eanhelp_view(boolean eanhelp_view) {
		this.config_show_eanhelp_type = eanhelp_view;
	}
	public boolean getConfig_eanhelp_view() {
		return this.config_show_eanhelp_type;
	}

	// ConfigのConfig_show_rakutenのマスタ設定
	public void setConfig_show_rakuten(boolean show_rakuten) {
		this.config_show_rakuten = show_rakuten;
	}
	public boolean getConfig_show_rakuten() {
		return this.config_show_rakuten;
	}

	// ConfigのConfig_rakuten_banner_textのマスタ設定
	public void setConfig_rakuten_banner_text(int value) {
		this.config_rakuten_banner_text = value;
	}
	public int getConfig_rakuten_banner_text() {
		return this.config_rakuten_banner_text;
	}

	// ConfigのConfig_rakuten_banner_buttonのマスタ設定
	public void setConfig_rakuten_banner_button(int value) {
		this.config_rakuten_banner_button = value;
	}
	public int getConfig_rakuten_banner_button() {
		return this.config_rakuten_banner_button;
	}

	// ConfigのConfig_rakuten_scan_mission_maxcount
	public void setConfig_rakuten_scan_mission_maxcount(long value) {
		this.config_rakuten_scan_mission_maxcount = value;
	}
	public long getConfig_rakuten_scan_mission_maxcount() {
		return this.config_rakuten_scan_mission_maxcount;
	}

	// ConfigのConfig_invitation_mission_maxcount
	public void setConfig_invitation_mission_maxcount(long value) {
		this.config_invitation_mission_maxcount = value;
	}
	public long getConfig_invitation_mission_maxcount() {
		return this.config_invitation_mission_maxcount;
	}

	// Config 全てのバナー広告フラグ
	public void setCollapsibleBannerAdFlag (boolean flag) {
		this.collapsible_banner_ad_flag = flag;
	}
	public boolean getCollapsibleBannerAdFlag () {
		// Unboxes a wrapper that starts true and that copy never sets to null.
		return this.collapsible_banner_ad_flag;
	}

	// Config 今日の運勢バナー広告フラグ
	public void setCollapsibleBannerFortuneAdFlag (boolean flag) {
		this.collapsible_banner_fortune_ad_flag = flag;
	}
	public boolean getCollapsibleBannerFortuneAdFlag () {
		return this.collapsible_banner_fortune_ad_flag;
	}

	// Config スタンプラリーバナー広告フラグ
	public void setCollapsibleBannerStamprallyAdFlag (boolean flag) {
		this.collapsible_banner_stamprally_ad_flag = flag;
	}
	public boolean getCollapsibleBannerStamprallyAdFlag () {
		return this.collapsible_banner_stamprally_ad_flag;
	}

	public void setAdmobVolumeFlag (boolean admob_volume_flag) {
		this.admob_volume_flag = admob_volume_flag;
	}
	public boolean getAdmobVolumeFlag () {
		return this.admob_volume_flag;
	}

	public void setVideoRewardAdType (String videoreward02_ad_type) {
		this.videoreward02_ad_type = videoreward02_ad_type;
	}
	public String getVideoRewardAdType () {
		return this.videoreward02_ad_type;
	}

	public void setSqueezeBackAdShow (boolean squeezebackad_show) {
		this.squeezebackad_show = squeezebackad_show;
	}
	public boolean getSqueezeBackAdShow () {
		// squeezebackad_show has no initializer, so it stays null until set or loaded non-null,
		// and this returns false in that state.
		return this.squeezebackad_show != null && this.squeezebackad_show;
	}

	public void setOpenadShow (boolean openad_show) {
		this.openad_show = openad_show;
	}
	public boolean getOpenadShow () {
		return this.openad_show;
	}

	public void setOpenadWebviewbackFlag (String openad_webviewback_flag) {
		this.openad_webviewback_flag = openad_webviewback_flag;
	}
	public String getOpenadWebviewbackFlag () {
		return this.openad_webviewback_flag;
	}

	public void setWebViewReviewpopupCount (int webview_reviewpopup_count) {
		this.webview_reviewpopup_count = webview_reviewpopup_count;
	}
	public int getWebViewReviewpopupCount () {
		return this.webview_reviewpopup_count;
	}

	public void setReviewpopupDone (boolean reviewpopup_done) {
		this.reviewpopup_done = reviewpopup_done;
	}
	public boolean getReviewpopupDone () {
		return this.reviewpopup_done;
	}

	public void setPointmissionReviewpopupCount (long pointmission_reviewpopup_count) {
		this.pointmission_reviewpopup_count = pointmission_reviewpopup_count;
	}
	public Long getPointmissionReviewpopupCount () {
		// Boxes the primitive count, so unlike getPointmissionReviewpopupMaxcount this never
		// returns null.
		return this.pointmission_reviewpopup_count;
	}

	public void setPointmissionReviewpopupMaxcount (long pointmission_reviewpopup_maxcount) {
		this.pointmission_reviewpopup_maxcount = pointmission_reviewpopup_maxcount;
	}
	public Long getPointmissionReviewpopupMaxcount () {
		// Can return null, as described at the field; unboxing the result without a check throws
		// NullPointerException.
		return this.pointmission_reviewpopup_maxcount;
	}

	public void setWebViewInterstitialFlag (boolean webview_interstitial_flag) {
		this.webview_interstitial_flag = webview_interstitial_flag;
	}
	public boolean getWebViewInterstitialFlag () {
		return this.webview_interstitial_flag;
	}

	public void setWebviewInterstitialPercent (long webview_interstitial_percent) {
		this.webview_interstitial_percent = webview_interstitial_percent;
	}
	public long getWebviewInterstitialPercent () {
		return this.webview_interstitial_percent;
	}

	public void setAppversionCode (int appversion_code) {
		this.appversion_code = appversion_code;
	}
	public int getAppversionCode () {
		return this.appversion_code;
	}

	public void setNotificationForNewMark (boolean notificationForNewMark) {
		this.notificationForNewMark = notificationForNewMark;
	}
	public boolean getNotificationForNewMark () {
		return this.notificationForNewMark;
	}

	public void setNews_data (String news_data) {
		this.news_data = news_data;
	}
	public String getNews_data () {
		return this.news_data;
	}

	public void setNews_revision (String news_revision) {
		this.news_revision = news_revision;
	}
	public String getNews_revision () {
		return this.news_revision;
	}

	public void setDeleteAdFlag (boolean delete_ad_flag) {
		this.delete_ad_flag = delete_ad_flag;
	}
	public boolean getDeleteAdFlag () {
		return this.delete_ad_flag;
	}

	public void setOcrHelpFlag (boolean ocr_help_flag) {
		this.ocr_help_flag = ocr_help_flag;
	}
	public boolean getOcrHelpFlag () {
		return this.ocr_help_flag;
	}

	public void setEula_revision (String eula_revision) {
		this.eula_revision = eula_revision;
	}
	public String getEula_revision () {
		return this.eula_revision;
	}

	public void setEula_showflag_onlyonce (boolean eula_showflag_onlyonce) {
		this.eula_showflag_onlyonce = eula_showflag_onlyonce;
	}
	public boolean getEula_showflag_onlyonce () {
		return this.eula_showflag_onlyonce;
	}

	public void setConfig_ad_network (String config_ad_network) {
		this.config_ad_network = config_ad_network;
	}
	public String getConfig_ad_network () {
		return this.config_ad_network;
	}

	public void setAftercomment_intertitial_ad_timestamp(long aftercomment_intertitial_ad_timestamp) {
		this.aftercomment_intertitial_ad_timestamp = aftercomment_intertitial_ad_timestamp;
	}
	public long getAftercomment_intertitial_ad_timestamp() {
		return this.aftercomment_intertitial_ad_timestamp;
	}

	public void setForceVerupNotice(boolean force_verup_notice) {
		this.force_verup_notice = force_verup_notice;
	}
	public boolean getForceVerupNotice() {
		return this.force_verup_notice;
	}

	public void setForceVerupRewards(int force_verup_rewards) {
		this.force_verup_rewards = force_verup_rewards;
	}
	public int getForceVerupRewards() {
		return this.force_verup_rewards;
	}

	public void setRakuten_login_date(String rakuten_login_date) {
		this.rakuten_login_date = rakuten_login_date;
	}
	public String getRakuten_login_date() {
		return this.rakuten_login_date;
	}

	public void setRakuten_first_time(String rakuten_first_time) {
		this.rakuten_first_time = rakuten_first_time;
	}
	public String getRakuten_first_time() {
		return this.rakuten_first_time;
	}

	public void setRakuten_point_mission_first_time (boolean flag) {
		this.rakuten_point_mission_first_time = flag;
	}
	public boolean getRakuten_point_mission_first_time () {
		// Unboxes the wrapper, which its true initializer and the null guard in copy keep
		// non-null.
		return this.rakuten_point_mission_first_time;
	}

	public void setRakuten_scan_add_mission_date(String rakuten_scan_add_mission_date) {
		this.rakuten_scan_add_mission_date = rakuten_scan_add_mission_date;
	}
	public String getRakuten_scan_add_mission_date() {
		return this.rakuten_scan_add_mission_date;
	}

	public void setRakuten_scan_add_mission_count(int rakuten_scan_add_mission_count) {
		this.rakuten_scan_add_mission_count = rakuten_scan_add_mission_count;
	}
	public int getRakuten_scan_add_mission_count() {
		return this.rakuten_scan_add_mission_count;
	}

	public void setMonotalk_budget(String monotalk_budget) {
		this.monotalk_budget = monotalk_budget;
	}
	public String getMonotalk_budget() {
		return this.monotalk_budget;
	}

	public void setMonotalkJandbShow(boolean monotalk_jandb_show) {
		this.monotalk_jandb_show = monotalk_jandb_show;
	}
	public boolean getMonotalkJandbShow() {
		return this.monotalk_jandb_show;
	}

	public void setMonotalkJandbHelpDone(boolean monotalk_jandb_help_done) {
		this.monotalk_jandb_help_done = monotalk_jandb_help_done;
	}
	public boolean getMonotalkJandbHelpDone() {
		return this.monotalk_jandb_help_done;
	}

	public void setAllergenCheckShow(boolean allergen_check_show) {
		this.allergen_check_show = allergen_check_show;
	}
	public boolean getAllergenCheckShow() {
		return this.allergen_check_show;
	}

	public void setConfig_reviewpopup_maxcount(int reviewpopup_maxcount) {
		this.config_reviewpopup_maxcount = reviewpopup_maxcount;
	}
	public int getConfig_reviewpopup_maxcount() {
		return this.config_reviewpopup_maxcount;
	}

	public void setJumpNotShowFlag (boolean jump_not_show_flag) {
		this.jump_not_show_flag = jump_not_show_flag;
	}
	public boolean getJumpNotShowFlag() {
		return this.jump_not_show_flag;
	}

	public void setMemopadTextSize (int memopad_text_size) {
		this.memopad_text_size = memopad_text_size;
	}
	public int getMemopadTextSize() {
		// Example: a stored 18 returns 18, while 0 (never set) or -3 both return 14.
		if (memopad_text_size > 0) {
			return this.memopad_text_size;
		}
		return 14;
	}

	public void setCongestionMapShow(boolean congestion_map_show) {
		this.congestion_map_show = congestion_map_show;
	}
	public boolean getCongestionMapShow() {
		return this.congestion_map_show;
	}

	public void setCongestionMapCountMax(long congestion_map_count_max) {
		this.congestion_map_count_max = congestion_map_count_max;
	}
	public long getCongestionMapCountMax() {
		return this.congestion_map_count_max;
	}

	public void setCongestionMapCount(long congestion_map_count) {
		this.congestion_map_count = congestion_map_count;
	}
	public long getCongestionMapCount() {
		return this.congestion_map_count;
	}

	public void setBeaconbankAllow(boolean beaconbank_allow) {
		this.beaconbank_allow = beaconbank_allow;
	}
	public boolean getBeaconbankAllow() {
		return this.beaconbank_allow;
	}

	public void setBeaconbankNever(boolean beaconbank_never) {
		this.beaconbank_never = beaconbank_never;
	}
	public boolean getBeaconbankNever() {
		return this.beaconbank_never;
	}

	public void setPermissionLocationAsked(boolean permission_location_asked) {
		this.permission_location_asked = permission_location_asked;
	}
	public boolean getPermissionLocationAsked() {
		return this.permission_location_asked;
	}

	public void setStamprallyShow(boolean stamprally_show) {
		this.stamprally_show = stamprally_show;
	}
	public boolean getStamprallyShow() {
		return this.stamprally_show;
	}

	public void setStamprallyHelpShow(boolean stamprally_help_show) {
		this.stamprally_help_show = stamprally_help_show;
	}
	public boolean getStamprallyHelpShow() {
		return this.stamprally_help_show;
	}

	public void setStamprallyReminderShow(boolean stamprally_reminder_show) {
		this.stamprally_reminder_show = stamprally_reminder_show;
	}
	public boolean getStamprallyReminderShow() {
		return this.stamprally_reminder_show;
	}

	public void setStamprallyReminderInterval(int stamprally_reminder_interval) {
		this.stamprally_reminder_interval = stamprally_reminder_interval;
	}
	public int getStamprallyReminderInterval() {
		return this.stamprally_reminder_interval;
	}

	public void setStamprallyDoubleType(boolean stamprally_double_type){
		this.stamprally_double_type = stamprally_double_type;
	}
	public boolean getStamprallyDoubleType(){
		return this.stamprally_double_type;
	}

	public void setStamprallyDoubleUrl(String stamprally_double_url) {
		this.stamprally_double_url = stamprally_double_url;
	}
	public String getStamprallyDoubleUrl() {
		return this.stamprally_double_url;
	}

	public void setStamprallyLayout(long stamprally_layout) {
		this.stamprally_layout = stamprally_layout;
	}
	public long getStamprallyLayout() {
		return this.stamprally_layout;
	}

	public void setInvitation_invitedby(String invitation_invitedby) {
		this.invitation_invitedby = invitation_invitedby;
	}
	public String getInvitation_invitedby() {
		return this.invitation_invitedby;
	}

	public void setInvitation_mission_date (String invitation_mission_date) {
		this.invitation_mission_date = invitation_mission_date;
	}
	public String getInvitation_mission_date () {
		return this.invitation_mission_date;
	}

	public void setInvitation_mission_count(int invitation_mission_count) {
		this.invitation_mission_count = invitation_mission_count;
	}
	public int getInvitation_mission_count() {
		return this.invitation_mission_count;
	}

	public void setHistory_filtering_categories(List<Integer> history_filtering_categories) {
		this.history_filtering_categories = history_filtering_categories;
	}
	public List<Integer> getHistory_filtering_categories() {
		return this.history_filtering_categories;
	}

	public void setHome_often_used (String name, int count) {
		// Creates the map on first use. put replaces any earlier count for the same name, so the
		// argument is the new total rather than an increment.
		if (home_often_used == null) {
			home_often_used = new HashMap<>();
		}
		home_often_used.put(name, count);
	}
	public HashMap<String, Integer> getHome_often_used () {
		return this.home_often_used;
	}

	public void setRakutenRpgShow(boolean rakutenrpg_show) {
		this.rakutenrpg_show = rakutenrpg_show;
	}
	public boolean getRakutenRpgShow() {
		return this.rakutenrpg_show;
	}

	public void setRakutenRpgData (String date, int count) {
		// Created on first use with natural string ordering; a null date makes put throw
		// NullPointerException, and a repeated date replaces its count.
		if (rakutenrpg_data == null) {
			rakutenrpg_data = new TreeMap<>();
		}
		rakutenrpg_data.put(date, count);
	}
	public void setRakutenRpgData (TreeMap<String, Integer> data) {
		// Replaces the whole map by reference; after null is passed here, the two-argument
		// overload creates a new map.
		rakutenrpg_data = data;
	}
	public TreeMap<String, Integer> getRakutenRpgData () {
		return this.rakutenrpg_data;
	}

	public void setRakutenRpgSubmitted(String rakutenrpg_submitted) {
		this.rakutenrpg_submitted = rakutenrpg_submitted;
	}
	public String getRakutenRpgSubmitted() {
		return this.rakutenrpg_submitted;
	}

	public void setCollaboCampaignEventId(String collabo_campaign_eventid) {
		this.collabo_campaign_eventid = collabo_campaign_eventid;
	}
	public String getCollaboCampaignEventId () {
		return this.collabo_campaign_eventid;
	}

	public void setSompoparkCampaignShow(boolean sompopark_campaign_show) {
		this.sompopark_campaign_show = sompopark_campaign_show;
	}
	public boolean getSompoparkCampaignShow() {
		return this.sompopark_campaign_show;
	}

	public void setSompoparkCampaignPickupShow(boolean sompopark_campaign_pickup_show) {
		this.sompopark_campaign_pickup_show = sompopark_campaign_pickup_show;
	}
	public boolean getSompoparkCampaignPickupShow() {
		return this.sompopark_campaign_pickup_show;
	}

	public void setSompoparkCampaignLinked(boolean sompopark_campaign_linked) {
		this.sompopark_campaign_linked = sompopark_campaign_linked;
	}
	public boolean getSompoparkCampaignLinked() {
		return this.sompopark_campaign_linked;
	}

	public void setSompoparkCampaignSendmail(boolean sompopark_campaign_sendmail) {
		this.sompopark_campaign_sendmail = sompopark_campaign_sendmail;
	}
	public boolean getSompoparkCampaignSendmail() {
		return this.sompopark_campaign_sendmail;
	}

	public void setDLAppliShow(boolean dlappli_show) {
		this.dlappli_show = dlappli_show;
	}
	public boolean getDLAppliShow() {
		return this.dlappli_show;
	}

	/**
	 * Stored by reference; a null argument is kept and returned as is by the getter.
	 */
	public void setDLAppliInstallCheck(HashMap<String, Boolean> dlappli_installcheck) {
		this.dlappli_installcheck = dlappli_installcheck;
	}
	public HashMap<String, Boolean> getDLAppliInstallCheck() {
		return this.dlappli_installcheck;
	}

	public void setFortuneShow(boolean fortune_show) {
		this.fortune_show = fortune_show;
	}
	public boolean getFortuneShow() {
		return this.fortune_show;
	}

	public void setEnqueteShow(boolean enquete_show) {
		this.enquete_show = enquete_show;
	}
	public boolean getEnqueteShow() {
		// Unboxes the wrapper; its false initializer and the null guard in copy keep it non-null.
		return this.enquete_show;
	}

	public void setEnqueteTimestamp(long enquete_timestamp) {
		this.enquete_timestamp = enquete_timestamp;
	}
	public long getEnqueteTimestamp() {
		return this.enquete_timestamp;
	}

	public void setTrendShow(boolean trend_show) {
		this.trend_show = trend_show;
	}
	public boolean getTrendShow() {
		return this.trend_show;
	}

	public void setTrendHomeTimestamp(long trend_home_timestamp) {
		this.trend_home_timestamp = trend_home_timestamp;
	}
	public long getTrendHomeTimestamp() {
		return this.trend_home_timestamp;
	}

	public void setTrendHomeData(String trend_home_data) {
		this.trend_home_data = trend_home_data;
	}
	public String getTrendHomeData() {
		return this.trend_home_data;
	}

	public void setWellfyShow(boolean wellfy_show) {
		this.wellfy_show = wellfy_show;
	}
	public boolean getWellfyShow() {
		return this.wellfy_show;
	}

	public void setPointMissionShow(boolean pointmission_show) {
		this.pointmission_show = pointmission_show;
	}
	public boolean getPointMissionShow() {
		return this.pointmission_show;
	}

	public void setPointConsumeShow(boolean pointconsume_show) {
		this.pointconsume_show = pointconsume_show;
	}
	public boolean getPointConsumeShow() {
		return this.pointconsume_show;
	}

	public void setPointMissionTimestamp(long pointmission_timestamp) {
		this.pointmission_timestamp = pointmission_timestamp;
	}
	public long getPointMissionTimestamp() {
		return this.pointmission_timestamp;
	}

	public void setPointmissionResultGuideTimestamp (long pointmission_resultguide_timestamp) {
		this.pointmission_resultguide_timestamp = pointmission_resultguide_timestamp;
	}
	public long getPointmissionResultGuideTimestamp () {
		return this.pointmission_resultguide_timestamp;
	}

	public void setPointMissionAgree(boolean pointmission_agree) {
		this.pointmission_agree = pointmission_agree;
	}
	public boolean getPointMissionAgree() {
		return this.pointmission_agree;
	}

	public void setPointMissionReminder(boolean pointmission_reminder) {
		this.pointmission_reminder = pointmission_reminder;
	}
	public boolean getPointMissionReminder() {
		return this.pointmission_reminder;
	}

	public void setPointMissionGuideInterval(long pointmission_guide_interval) {
		this.pointmission_guide_interval = pointmission_guide_interval;
	}
	public long getPointMissionGuideInterval() {
		return this.pointmission_guide_interval;
	}

	public void setPointMissionGuideTimestamp(long pointmission_guide_timestamp) {
		this.pointmission_guide_timestamp = pointmission_guide_timestamp;
	}
	public long getPointMissionGuideTimestamp() {
		return this.pointmission_guide_timestamp;
	}

	public void setGMOResearchShow(boolean gmoresearch_show) {
		this.gmoresearch_show = gmoresearch_show;
	}
	public boolean getGMOResearchShow() {
		return this.gmoresearch_show;
	}

	public void setOtokuInfoShow(boolean otokuinfo_show) {
		this.otokuinfo_show = otokuinfo_show;
	}
	public boolean getOtokuInfoShow() {
		return this.otokuinfo_show;
	}

	public void setPlayTimeShow(boolean playtime_show) {
		this.playtime_show = playtime_show;
	}
	public boolean getPlayTimeShow() {
		return this.playtime_show;
	}

	public void setGFRewardsShow(boolean gfrewards_show) {
		this.gfrewards_show = gfrewards_show;
	}
	public boolean getGFRewardsShow() {
		return this.gfrewards_show;
	}

	public void setSkyFlagShow(boolean skyflag_show) {
		this.skyflag_show = skyflag_show;
	}
	public boolean getSkyFlagShow() {
		return this.skyflag_show;
	}

	/**
	 * Stored by reference, so later changes to the caller's list are seen here.
	 */
	public void setHomePickups(List<String> homepickups) {
		this.homepickups = homepickups;
	}
	public List<String> getHomePickups() {
		return this.homepickups;
	}

	public void setPermissionNotificationTimestamp(long permission_notification_timestamp) {
		this.permission_notification_timestamp = permission_notification_timestamp;
	}
	public long getPermissionNotificationTimestamp() {
		return this.permission_notification_timestamp;
	}

	/**
	 * Counters and the monthly timestamp are stored as given; no monthly reset or increment runs
	 * in this class.
	 */
	public void setTimesDecodeResult(int times_decode_result) {
		this.times_decode_result = times_decode_result;
	}
	public int getTimesDecodeResult() {
		return this.times_decode_result;
	}

	public void setTimesPerMonth(int times_per_month) {
		this.times_per_month = times_per_month;
	}
	public int getTimesPerMonth() {
		return this.times_per_month;
	}

	public void setTimestampPerMonth(long timestamp_per_month) {
		this.timestamp_per_month = timestamp_per_month;
	}
	public long getTimestampPerMonth() {
		return this.timestamp_per_month;
	}

	public void setRemoteConfigDone(boolean remoteconfig_done) {
		this.remoteconfig_done = remoteconfig_done;
	}
	public boolean getRemoteConfigDone() {
		return this.remoteconfig_done;
	}

	/**
	 * 初期化
	 */
	public void reset() {
	}

	/**
	 * リリース
	 */
	public void release() {
		// Restores the basic preferences and recreates the four nested objects, but leaves
		// agreement, news visibility, new marks, remote configuration values and the dirty flags
		// as they are, and does not save.
		soundState = DEFAULT_SOUND_STATE;
		vibState = DEFAULT_VIB_STATE;
		zoomState = DEFAULT_ZOOM_STATE;
		launcher = DEFAULT_LAUNCHER;
		browserSetting = DEFAULT_BROWSER_SETTING;
		iconSheetRev = null;
		noticeRev = null;

		notification = new Notification();
		externalApp = new ExternalApp();
		productSearch = new ProductSearch();
		webSearch = new WebSearch();

		shareAlertNotShow = false;
	}

	/**
	 * Revisionの設定(新着ある場合は自動的に新着フラグも付加)
	 */
	public boolean setRevision(ClientInfo clientInfo) {
		// Delegates with ignoreNewMark false, so the new marks are recomputed.
		return setRevision(clientInfo, false);
	}

	public boolean setRevision(ClientInfo clientInfo, boolean ignoreNewMark) {
		// Logs the held and incoming revisions before they change; clientInfo must not be null,
		// since its fields are read here.
		LogUtil.s("current_notice_rev: " + noticeRev);
		LogUtil.s("current_iconsheet_rev: " + iconSheetRev);
		LogUtil.s("new_current_notice_rev: " + clientInfo.noticeRev);
		LogUtil.s("_current_iconsheet_rev: " + clientInfo.iconSheetRev);
		LogUtil.s("-------------------------------------------");

		// With ignoreNewMark true the marks are left untouched, but the incoming revisions are
		// still adopted below, so the next comparison starts from them.
		if (!ignoreNewMark) {
			// Noticeの既読判定
			notice_newmark = checkRevision(noticeRev, clientInfo.noticeRev);
			// announce_newmark is only raised here, never lowered, while notice_newmark is
			// recomputed on every call. Example: held "5" and incoming "5" set notice_newmark to
			// false even if it was true, and announce_newmark keeps an earlier true until
			// resetNewMark_announce.
			if (notice_newmark) {
				announce_newmark = notice_newmark;
			}

			// IconSheetの既読判定
			if (!iconSheet_newmark) {
				// The icon sheet mark is sticky: once true it is not recomputed, so an unchanged
				// revision later does not clear it; only resetNewMark_iconSheet does.
				iconSheet_newmark = checkRevision(iconSheetRev, clientInfo.iconSheetRev);
			}
		}

		// Assigned after the comparisons; doing this first would compare each revision with itself
		// and never raise a mark.
		noticeRev = clientInfo.noticeRev;
		iconSheetRev = clientInfo.iconSheetRev;

		// The result reflects the marks after the update, including a sticky icon sheet mark.
		// Example: held notice "3", incoming "4" returns true and raises isUpdateRevision; with
		// ignoreNewMark true and both marks false, the revisions change but isUpdateRevision is
		// not raised.
		if (!notice_newmark && !iconSheet_newmark) {
			return false;
		}

		isUpdateRevision = true;
		return true;
	}

	/**
	 * IconSheetのリビジョン設定
	 */
	public void setIconSheetRevision(String revision) {
		// Delegates with ignoreNewMark false, so the icon sheet mark may be raised.
		setIconSheetRevision(revision, false);
	}

	/**
	 * Unlike setRevision, ignoreNewMark true here always raises isUpdateRevision, so the adopted
	 * revision is written by the next saveIfNecessary; with false it is raised only when the mark
	 * is or becomes true.
	 */
	public void setIconSheetRevision(String revision, boolean ignoreNewMark) {

		if (!ignoreNewMark) {
			if (!iconSheet_newmark) {
				// IconSheetの既読判定
				iconSheet_newmark = checkRevision(iconSheetRev, revision);
			}
		}

		iconSheetRev = revision;
		if (!iconSheet_newmark && !ignoreNewMark) {
			return;
		}

		isUpdateRevision = true;
	}

	/**
	 * Noticeのリビジョン設定
	 */
	public void setNoticeRevision(String revision) {
		setNoticeRevision(revision, false);
	}

	/**
	 * Same steps as the notice part of setRevision: recompute notice_newmark, raise
	 * announce_newmark on a newer revision, adopt the revision, then mark it for saving.
	 */
	public void setNoticeRevision(String revision, boolean ignoreNewMark) {

		if (!ignoreNewMark) {
			// Noticeの既読判定
			notice_newmark = checkRevision(
					noticeRev,
					revision
			);
			if (notice_newmark) {
				announce_newmark = notice_newmark;
			}
		}

		noticeRev = revision;
		// Example: held "7", incoming "7", ignoreNewMark false: notice_newmark becomes false and
		// the method returns without raising isUpdateRevision; incoming "8" raises the notice and
		// announce marks and isUpdateRevision.
		if (!notice_newmark && !ignoreNewMark) {
			return;
		}

		isUpdateRevision = true;
	}

	/**
	 * 新着判定- アイコンシート
	 */
	public boolean hasNewMark_iconSheet() {
		// Stays true once raised until resetNewMark_iconSheet, since the revision setters do not
		// recompute it while it is true.
		return iconSheet_newmark;
	}

	/**
	 * 新着判定- お知らせ
	 */
	public boolean hasNewMark_notice() {
		// Reflects the last recomputation, so it can turn false again on an unchanged revision,
		// unlike the icon sheet mark.
		return notice_newmark;
	}

	/**
	 * 新着判定 - Announcement
	 */
	public boolean hasNewMark_announce() {
		// Stays true after a notice revision increase until resetNewMark_announce, even when
		// notice_newmark later drops.
		return announce_newmark;
	}

	/**
	 * 新着設定 - アイコンシート解除
	 */
	public void resetNewMark_iconSheet() {
		// Raises isUpdateRevision so that saveIfNecessary persists the cleared mark.
		isUpdateRevision = true;
		iconSheet_newmark = false;
	}

	/**
	 * 新着設定 - お知らせ解除
	 */
	public void resetNewMark_notice() {
		isUpdateRevision = true;
		notice_newmark = false;
	}

	/**
	 * 新着設定 - Announcement解除
	 */
	public void resetNewMark_announce() {
		isUpdateRevision = true;
		announce_newmark = false;
	}

	/**
	 * 新着判定 - 乙言
	 */
	public boolean hasNewMark_zigenchat() {
		// Unboxes the wrapper; the true initializer and the null guard in copy keep it non-null.
		return zigenchat_newmark;
	}

	/**
	 * 新着判定 - 楽天
	 */
	public boolean hasNewMark_rakuten() {
		return rakuten_newmark;
	}

	/**
	 * 新着判定 - GMOリサーチ
	 */
	public boolean hasNewMark_gmoresearch() {
		return gmoresearch_newmark;
	}

	/**
	 * 新着判定 - おとくインフォ
	 */
	public boolean hasNewMark_otokuinfo() {
		return otokuinfo_newmark;
	}

	/**
	 * 新着判定 - プレイタイム
	 */
	public boolean hasNewMark_playtime() {
		return playtime_newmark;
	}

	/**
	 * 新着判定 - GFREWARDS
	 */
	public boolean hasNewMark_gfrewards() {
		return gfrewards_newmark;
	}

	/**
	 * 新着判定 - SKYFLAG
	 */
	public boolean hasNewMark_skyflag() {
		return skyflag_newmark;
	}

	/**
	 * 新着設定 - 乙言
	 */
	public void setNewMark_zigenchat(boolean flag) {
		// Every setNewMark_ method raises isUpdateRevision, so a following saveIfNecessary writes
		// even when the value passed equals the one held.
		isUpdateRevision = true;
		zigenchat_newmark = flag;
	}

	/**
	 * 新着設定 - 楽天
	 */
	public void setNewMark_rakuten(boolean flag) {
		isUpdateRevision = true;
		rakuten_newmark = flag;
	}

	/**
	 * 新着設定 - 今日の運勢
	 */
	public void setNewMark_fortune(boolean flag) {
		isUpdateRevision = true;
		fortune_newmark = flag;
	}

	/**
	 * 新着設定 - GMOリサーチ
	 */
	public void setNewMark_gmoresearch(boolean flag) {
		isUpdateRevision = true;
		gmoresearch_newmark = flag;
	}

	/**
	 * 新着設定 - おとくインフォ
	 */
	public void setNewMark_otokuinfo(boolean flag) {
		isUpdateRevision = true;
		otokuinfo_newmark = flag;
	}

	/**
	 * 新着設定 - プレイタイム
	 */
	public void setNewMark_playtime(boolean flag) {
		isUpdateRevision = true;
		playtime_newmark = flag;
	}

	/**
	 * 新着設定 - GFREWARDS
	 */
	public void setNewMark_gfrewards(boolean flag) {
		isUpdateRevision = true;
		gfrewards_newmark = flag;
	}

	/**
	 * 新着設定 - SKYFLAG
	 */
	public void setNewMark_skyflag(boolean flag) {
		isUpdateRevision = true;
		skyflag_newmark = flag;
	}

	/**
	 * Revisionチェック
	 */
	protected boolean checkRevision(String oldRevision, String newRevision) {
		// 既読判定
		if (oldRevision == null) {
			// Null counts as "0", so a first incoming revision above 0 is new against nothing
			// held, while an incoming null or "0" is not.
			oldRevision = "0";
		}
		if (newRevision == null) {
			newRevision = "0";
		}
		// Parsing as long compares numerically: "9" against "10" gives true, where string order
		// would not. Empty strings count as 0, and a non-numeric string or one beyond the long
		// range makes Long.parseLong throw NumberFormatException, which reaches the revision
		// setters' callers.
		long old_revision = oldRevision.isEmpty() ? 0 : Long.parseLong(oldRevision);
		long new_revision = newRevision.isEmpty() ? 0 : Long.parseLong(newRevision);

		// Strictly less: equal revisions, or an incoming one lower than the held one, are not new.
		return (old_revision < new_revision);
	}

	/**
	 * 変更があったか（フラグをクリアするか）
	 */
	public boolean isUpdated(boolean isFlagClear) {
		// Returns the value from before any clearing, so isUpdated(true) reports a pending change
		// once and then resets it, while isUpdated(false) only peeks.
		boolean flag = isUpdate;

		if (isFlagClear) {
			isUpdate = false;
		}

		return flag;
	}

	/**
	 * アイコンシートのリビジョン取得
	 */
	public String getIconSheetRevision() {
		return iconSheetRev;
	}

	/**
	 * お知らせのリビジョン取得
	 */
	public String getNoticeRevision() {
		return noticeRev;
	}

	/**
	 * リクエスト用Settings生成
	 */
	public AppSettings createRequestSettings() {
		AppSettings request = new AppSettings();

		// Launcher values map to start views: 0 Camera, 1 Feed, 2 Sheet, 6 Home; any other value
		// leaves startView unassigned by this method. Example: after setLauncher(6) the request
		// carries "Home".
		switch (launcher) {
			case 6:
				request.startView = "Home";
				break;

			case 1:
				request.startView = "Feed";
				break;

			case 2:
				request.startView = "Sheet";
				break;

			case 0:
				request.startView = "Camera";
				break;
		}

		// Each nested setting contributes its getParam value, or null when the object is null, as
		// it is before load or release has created it.
		request.externalApp = (externalApp != null) ? externalApp.getParam() : null;
		request.goodsSearchUrl = (productSearch != null) ? productSearch.getParam() : null;
		request.textSearchUrl = (webSearch != null) ? webSearch.getParam() : null;

		return request;
	}

	public String getConfig_webview_nend_and_adgen() {
		return this.config_webview_nend_and_adgen;
	}

	// オファーウォール
	public void setOwUserId(String ow_user_id) {
		this.ow_user_id = ow_user_id;
	}
	public String getOwUserId() {
		return this.ow_user_id;
	}
	public String getOwDefaultCourse() {
		return this.ow_default_course;
	}
	/**
	 * These offerwall show flags are primitive and read false unless a value has been assigned.
	 */
	public boolean getAppDriverShow() {
		return this.appdriver_show;
	}
	public boolean getGreeAdsRewardShow() {
		return this.greeadsreward_show;
	}
	public boolean getCyberAgentSuperWallShow() {
		return this.cyberagent_superwall_show;
	}

	// スタンプラリーミッション (達成した日の日付キー)
	public boolean getStamprallyMissionShow() {
		return this.stamprally_mission_show;
	}
	public String getStamprallyMissionCameraDate() {
		return this.stamprally_mission_camera_date;
	}
	public String getStamprallyMissionFortuneDate() {
		return this.stamprally_mission_fortune_date;
	}
	public String getStamprallyMissionRpgDate() {
		return this.stamprally_mission_rpg_date;
	}
	/**
	 * The mission date setters store the string as given; no date format is checked here.
	 */
	public void setStamprallyMissionTrendDate(String date) {
		this.stamprally_mission_trend_date = date;
	}
	public String getStamprallyMissionTrendDate() {
		return this.stamprally_mission_trend_date;
	}
	public void setStamprallyMissionVideoRewardDate(String date) {
		this.stamprally_mission_videoreward_date = date;
	}
	public String getStamprallyMissionVideoRewardDate() {
		return this.stamprally_mission_videoreward_date;
	}
	public void setStamprallyMissionEnqueteDate(String date) {
		this.stamprally_mission_enquete_date = date;
	}
	public String getStamprallyMissionEnqueteDate() {
		return this.stamprally_mission_enquete_date;
	}
	public void setStamprallymissionSubmitDate(String date) {
		this.stamprally_mission_submit_date = date;
	}
	public String getstamprallymissionSubmitDate() {
		return this.stamprally_mission_submit_date;
	}

	// JAN/QR キャンペーン
	public String getJanQrCampaignUrl() {
		// Returns null when no URL has been assigned.
		return this.janqr_campaign_url;
	}
	public void setJanQrCampaignHelpFlag(boolean flag) {
		this.janqr_campaign_help_flag = flag;
	}
	public boolean getJanQrCampaignHelpFlag() {
		return this.janqr_campaign_help_flag;
	}

	// 動画リワードの実行回数
	public void setVideoRewardActionCount(int count) {
		// Stores the count as given; no increment happens here, so the argument is the new total.
		this.videoreward_action_count = count;
	}
	public int getVideoRewardActionCount() {
		return this.videoreward_action_count;
	}

	// ダウンロードプレゼントの達成状況
	public boolean getDlPresentCleared_QR() {
		// The download present flags are primitive, so each reads false until a value is assigned.
		return this.dlpresent_cleared_qr;
	}
	public boolean getDlPresentCleared_Kuchikomi() {
		return this.dlpresent_cleared_kuchikomi;
	}
	public boolean getDlPresentCleared_OCR() {
		return this.dlpresent_cleared_ocr;
	}
	public boolean getDlPresentCleared_RakutenReward() {
		return this.dlpresent_cleared_rakutenreward;
	}
	public boolean getDlPresentCleared_Loupe() {
		return this.dlpresent_cleared_loupe;
	}
}
