/*
 * Turns calls from a web page into app behaviour. Each public run method gets one raw argument
 * string, parses it into a WebParam, and branches on its command name or a 'type' argument. It can
 * navigate between stacked web views and fragments, dispatch a user Action, open icon detail
 * screens, or run longer commands such as pickers, uploads, account switches and local
 * notifications. Results go back to the page as 'javascript:' URLs, built by the static helpers at
 * the end and loaded through WebViewStatus, often later from a dialog or network callback. Two
 * static timestamps, shared by every instance, throttle repeated actions and commands.
 */
package jp.teldera.app_barcodereader.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.BookViewerV4Activity;
import jp.teldera.app_barcodereader.activity.BootActivity;
import jp.teldera.app_barcodereader.activity.DataWebInputActivity;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.IconDetailNewDecodeResultActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.connect.ConnectCameraGallery;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.connect.ConnectRetry;
import jp.teldera.app_barcodereader.connect.ConnectUploadListener;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.IConnectSimpleResponse;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.connect.gmoresearch.GMOResearchDeleteTask;
import jp.teldera.app_barcodereader.connect.point.PointDeleteTask;
import jp.teldera.app_barcodereader.connect.point.PointMergeTask;
import jp.teldera.app_barcodereader.dialogfragment.CalendarDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.DatePickerDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ProgressDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.UploadDialogFragment;
import jp.teldera.app_barcodereader.fragment.IconDetailNewDecodeResultFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.model.history.HistoryManager;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.AppData;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.icon.Source;
import jp.teldera.app_barcodereader.model.json.History;
import jp.teldera.app_barcodereader.model.json.LocalNotificationsWrapper;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.json.response.PointMergeResponse;
import jp.teldera.app_barcodereader.model.json.response.UpgradeResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.notify.LocalNotifications;
import jp.teldera.app_barcodereader.notify.LocalNotificationsParam;
import jp.teldera.app_barcodereader.notify.LocalNotificationsResult;
import jp.teldera.app_barcodereader.notify.LocalNotifyManager;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;
import jp.teldera.app_barcodereader.util.UserSetting;

import net.arnx.jsonic.JSON;

/**
 * Holds no instance fields, so any number of instances share the same throttling through the
 * static timestamps below.
 */
public class WebCommand {
	
	/**
	 * Time in milliseconds of the last action handed to LogicUtil.takeAction. iconit_action_run
	 * ignores calls within 300 ms of it. It is set only after a successful dispatch, so schedule,
	 * unsupported and failing calls never open the window.
	 */
	private static long action_time;
	/**
	 * Time of the last iconit_cmd_run call. Its finally block sets it on every path, including the
	 * early return for an ignored click, so a burst of taps keeps pushing the 500 ms window
	 * forward.
	 */
	private static long cmd_time;
	
	/**
	 * With both stamps at 0, the checks compare 0 + 300 or 0 + 500 against the current clock, so
	 * the next action and command always pass.
	 */
	public static void reset_runtime() {
		action_time = 0;
		cmd_time = 0;
	}

	public static int flag;
	public static boolean purchase_error_debug;
	

	/**
	 * javascriptからの呼び出し
	 *
	 * webuiからiconitに戻るなど
	 */
	public boolean iconit_webui_run(final Activity activity, WebViewStatus viewStatus, final String argument) {
		try {
			// The argument string is parsed once here, and every lookup below reads this WebParam.
			// 'page' is taken out of the request map because the page path is handed to the
			// request builders as its own argument.
			final WebParam param = new WebParam(argument);
			param.print();
			HashMap<String, Object> reqParams = param.getRequestParams();
			reqParams.remove("page");

			final String cmd  = param.getCmd();
			final String page = param.findArgLowerValue("page");
			final String iconitId = param.findArgValue("iconitId");

			LogUtil.out("webui_run cmd = " + cmd);

			// A book page overrides the command: whatever cmd says, the book viewer activity opens
			// with the whole WebParam as the 'webParam' extra, and the method returns true.
			if(page != null && page.length() > 0 && page.equals("icon/book/")) {
				IconitStackIntent intent = IconitStackIntent.createIntent(activity);
				intent.setCallActivity( new ActivityInformation(BookViewerV4Activity.class));
				intent.putExtra("webParam", param);
				intent.startActivity();
				return true;
			}

			// The fragment's manager keeps a stack of WebViewUI views. With more than one, only
			// the top view is removed. With the last one, the whole screen goes: a standalone
			// WebViewActivity is finished, and in any other host the fragment back stack is
			// popped. A null cmd throws here, and the catch returns false.
			if(cmd.equals("close")) {
				int size = viewStatus.fragment.getManager().getList().size();
				if(size > 1) {
					viewStatus.fragment.getManager().removeFrontView();
				} else {
					if(viewStatus.fragment.getActivity() instanceof WebViewActivity) {
						viewStatus.fragment.getActivity().finish();
					} else {
		    			((BaseFragmentActivity)viewStatus.fragment.getActivity()).popBackFragmentStack();
					}
				}

				return true;
			} else if(cmd.equals("open")) {
				// 'open' stacks a new view instead of navigating the current one, so a later
				// 'close' returns to the page below it. A missing or empty page reports false.
				if(page == null || page.length() == 0) return false;

		    	WebUIConnector.WebUIRequest uri = WebUIConnector.createPageRequest(iconitId, page, reqParams);

		    	Bundle args = new Bundle();
		    	args.putString ("url", uri.url);
		    	args.putBoolean("nav", false);
		    	args.putBoolean("fromTab", true);
		    	args.putString ("post", uri.post);

		    	// The new view is set up against the same fragment and its activity, registered
		    	// with the manager, and its layout is then added full size to the web view root,
		    	// so it covers the views under it.
		    	WebViewUI view = new WebViewUI();
		    	view.setup((BaseFragmentActivity) viewStatus.fragment.getActivity(), viewStatus.fragment, null, args, null);
				viewStatus.fragment.getManager().add(view);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				viewStatus.getWebViewRoot().addView(view.getBaseLayout(), params);
				return true;
			} else {
				// Every other cmd navigates inside the current screen, and a page is required.
				if (page == null || page.length() == 0) return false;

				// The back/forward list of the calling web view is emptied before the new page
				// loads, so it no longer holds the pages that led here.
				viewStatus.webView.clearHistory();
	    		// The icon detail page also needs iconitId, otherwise false. The request's url and
	    		// post body go into the fragment arguments. With exactly one view in the manager,
	    		// replaceFragmentNotPopbackReally is used; with more, replaceFragment with the
	    		// 'test' tag and true.
	    		if(page.equals("icon/detail/")) {
					WebViewFragment fragment = new WebViewFragment();
	    			if(iconitId == null || iconitId.length() == 0) return false;
		    		WebUIConnector.WebUIRequest req2 = WebUIConnector.createIconDetailRequest2(iconitId, reqParams);

					
					Bundle args = new Bundle();
					args.putString ("url", req2.url);
					args.putBoolean("nav", false);
					args.putBoolean("fromTab", true);
					args.putString ("post", req2.post);
					
					int size = viewStatus.fragment.getManager().getList().size();
		    		if(size == 1) {
						viewStatus.fragment.replaceFragmentNotPopbackReally(fragment, args);
					} else {
						viewStatus.fragment.replaceFragment(fragment, "test", true, args);
					}
	    		} else {
	    			// Any other page is loaded into the top view of the manager as a POST, with
	    			// the request's post string sent as its bytes.
	    			WebUIConnector.WebUIRequest req2 = WebUIConnector.createPageRequest(iconitId, page, reqParams);
	    			viewStatus.fragment.getManager().getFrontView().postUrl(req2.url, req2.post.getBytes(), true);
	    		}

				return true;
			}
		}catch(Exception e) {
			return false;
		}
	}
	
	
	/**
	 * javascriptからの呼び出し
	 * ユーザアクション
	 */
	public boolean iconit_action_run(Activity activity, WebViewStatus viewStatus, String argument) {
		// Throttle: after a dispatched action at t=1000, a call at t=1250 gives 1300 > 1250 and is
		// ignored, while a call at t=1300 proceeds. An ignored call still returns true, so the
		// page sees no failure.
		if(action_time + 300 > System.currentTimeMillis()) {
			LogUtil.s("ignore click");
			return true;
		}

		// The branches below only fill Action and Params. The two are joined and dispatched after
		// the chain; the schedule branch and the unsupported branch return before that.
		WebParam param = new WebParam(argument);
		Action action = new Action();
		Params params = new Params();
		
		try {
			param.print();
			if(!param.hasArgs()) return false;
			// type is required: without it this line throws, and the catch returns false. Because
			// of toLowerCase, 'URL' and 'url' pick the same branch.
			final String type = param.findArgLowerValue("type").toLowerCase();
			
			if(type.equals("url")) {
				action.setType("URL");
				// autoStart defaults to 'off'. Only the exact string 'on' sets it, since this
				// comparison has no lowercasing.
				String autoStart = param.findArgValue("autoStart", "off");
				if( autoStart != null && autoStart.length()>0 ) {
					if(autoStart.equals("on")) {
						action.autoStart=true;
					}
				}
				// In every branch, an optional argument is copied into Params only when it is
				// non-empty, so an absent key leaves the Params field at its default.
				String url = param.findArgLowerValue("url");
				if(url != null && url.length() > 0) params.setData(url);

				String confirm = param.findArgLowerValue("confirm");
				if(confirm != null && confirm.length() > 0) params.setConfirm(confirm);
			} else if(type.equals("tel")) {
				action.setType("Tel");
				
				String num = param.findArgLowerValue("num");
				if(num != null && num.length() > 0) params.setData(num);
			}  else if(type.equals("sms")) {
				action.setType("SMS");
				
				String to = param.findArgLowerValue("to");
				if(to != null && to.length() > 0) params.setAddress(to);
				
				String body = param.findArgLowerValue("body");
				if(body != null && body.length() > 0) params.setBody(body);
			} else if(type.equals("mail")) {
				action.setType("Mail");
				
				String to = param.findArgLowerValue("to");
				if(to != null && to.length() > 0) params.setAddress(to);

				String subject = param.findArgLowerValue("sub");
				if(subject != null && subject.length() > 0) params.setSubject(subject);
				
				String body = param.findArgLowerValue("body");
				if(body != null && body.length() > 0) params.setBody(body);
			} else if(type.equals("text")) {
				action.setType("Text");
				String data = param.findArgLowerValue("text");
				if(data != null && data.length() > 0) params.setData(data);
				
				String title = param.findArgLowerValue("title");
				if(title != null && title.length() > 0) params.setSubject(title);
			} else if(type.equals("image")) {
				action.setType("Image");

				String src = param.findArgLowerValue("src");
				if(src != null && src.length() > 0) {
					// A relative src is resolved against ConnectConfig.URL_V4_MEDIA, while
					// anything starting with 'http', including 'https', is kept. Example:
					// 'a/b.png' becomes URL_V4_MEDIA + 'a/b.png'. The movie branch does not prefix
					// src.
					if( !src.startsWith("http") ) src = ConnectConfig.URL_V4_MEDIA + src;
					params.setData(src);
				}
				String url = param.findArgLowerValue("url");
				if(url != null && url.length() > 0) params.setUrl(url);
				// auth defaults to 'false', and only a case-insensitive 'true' turns it on.
				String auth = param.findArgLowerValue("auth","false");
				if(auth.toLowerCase().equals("true")) params.setAuth(true);
			} else if(type.equals("movie")) {
				action.setType("Movie");
				String src = param.findArgLowerValue("src");
				if(src != null && src.length() > 0) params.setData(src);
				String url = param.findArgLowerValue("url");
				if(url != null && url.length() > 0) params.setUrl(url);
				String auth = param.findArgLowerValue("auth","false");
				if(auth.toLowerCase().equals("true")) params.setAuth(true);
			} else if(type.equals("appli")) {
				action.setType("Appli");
				// The app target is one Android AppData holding the package id and url, and Params
				// receives it as a one-element platform list.
				AppData app = new AppData();
				app.setType("Android");

				String id = param.findArgLowerValue("id");
				if(id != null && id.length() > 0) app.setPackageName(id);
				
				String url = param.findArgLowerValue("url");
				if(url != null && url.length() > 0) app.setUrl(url);

				ArrayList<AppData> plat = new ArrayList<AppData>();
				plat.add(app);
				params.setPlatform(plat);
			} else if(type.equals("webview")) {
				action.setType("WebView");
				// When nav is present, any value other than a case-insensitive 'true' sets it to
				// false. Only an absent or empty nav leaves the default.
				String nav = param.findArgLowerValue("nav");
				if(nav != null && nav.length() > 0) {
					if(nav.toLowerCase().equals("true")) {
						params.setNav(true);
					} else {
						params.setNav(false);
					}
				}
				String url = param.findArgLowerValue("url");
				if(url != null && url.length() > 0) params.setData(url);

				// The top view's timeout is cancelled before the web view action is dispatched. If
				// this fails it is only logged, and the action still goes ahead.
				try {
					WebViewUI view = viewStatus.fragment.getManager().getFrontView();
					if(view != null) view.cancelTimeout();
				} catch(Exception e) { e.printStackTrace();}

			} else if(type.equals("addressbook")) {
				action.setType("AddressBook");
				String ln = param.findArgLowerValue("ln");
				if(ln != null && ln.length() > 0) params.setLastName(ln);
				String fn = param.findArgLowerValue("fn");
				if(fn != null && fn.length() > 0) params.setFirstName(fn);
				String tel = param.findArgLowerValue("tel");
				// Several numbers or addresses are separated by commas with no trimming: 'a,b'
				// gives two entries, and 'a, b' keeps the leading space on the second.
				if(tel != null && tel.length() > 0) params.setTel(tel.split(","));
				String email = param.findArgLowerValue("email");
				if(email != null && email.length() > 0) params.setEmail(email.split(","));
			} else if(type.equals("place")) {
				action.setType("Map");
				String loc = param.findArgLowerValue("loc");
				if(loc != null && loc.length() > 0) params.setData(loc);
			} else if(type.equals("schedule")) {
				// schedule goes straight to LogicUtil.callCalendar instead of takeAction, and
				// returns before action_time is set, so it neither is throttled nor starts the
				// throttle. Missing location, note and freq become empty strings, while title and
				// datetime are passed as found, possibly null.
				String title = param.findArgLowerValue("title");
				String datetime = param.findArgLowerValue("datetime");
				String location = param.findArgLowerValue("loc");
				String note = param.findArgLowerValue("note");
				String freq = param.findArgLowerValue("freq");
				
				if(location == null) location = "";
				if(note == null) note = "";
				if(freq == null) freq = "";
				
				LogicUtil.callCalendar(viewStatus.fragment.getActivity(), title, location, datetime, note, freq);
				return true;
			} else {
				// An unknown type shows a toast and still returns true, and the throttle window is
				// not started.
				Toast.makeText(activity, R.string.action_not_support, Toast.LENGTH_SHORT).show();
				return true;
			}
		
			action.setParams(params);
			// The cast requires the activity to be a BaseFragmentActivity; anything else throws,
			// and the catch returns false.
			LogicUtil.takeAction((BaseFragmentActivity) activity, action, null);
			
			action_time = System.currentTimeMillis();
			
			return true;
		}catch(Exception e) {
			LogUtil.out(e.toString());
			return false;
		}
	}
	
	
	/**
	 * javascriptからの呼び出し
	 * アイコン保存
	 */
	public boolean iconit_icon_run(Activity activity, WebViewStatus viewStatus, String argument) {
		WebParam param = new WebParam(argument);
		
		try {
			param.print();
			// Without any arguments there is nothing to build from, so false is returned.
			if(param.hasArgs() == false) {
				return false;
			}

			final String type = param.findArgLowerValue("type").toLowerCase();
			// Only the 'plain' type is handled; any other type falls through to false.
			if(type.equals("plain")) {
				//保存後の操作としては、さちょくページを表示する。

				final String rawdata = param.findArgLowerValue("rawdata");
				// rawdata is turned into bytes with String.getBytes, which uses the platform
				// default charset, and IconitParser.parse turns those bytes into the items
				// createPlainIconFromBarcode builds the icon from.
				final ParseResult result = IconitParser.parse(rawdata.getBytes());

				final String sourceType = param.findArgLowerValue("sourcetype"); //CODE128/JAN/QR...
				// A 'JAN' sourcetype replaces the parsed symbol type with 4 before the icon is
				// built. The comparison is case-sensitive, and a missing sourcetype throws, so the
				// method returns false.
				if(sourceType.equals("JAN")) result.setSymbolType(4);
				
				final BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(result);
				
				// Title, time, a Source rebuilt from the original sourcetype and rawdata, and a
				// one-time image URL are all copied from the arguments onto the new icon.
				icon.setTitle(param.findArgLowerValue("caption"));
				icon.setOpTime(param.findArgLowerValue("time"));
				Source src = new Source(param.findArgLowerValue("sourcetype"), param.findArgLowerValue("rawdata"));
				icon.setSource(src);
				icon.setOnceImageURL(param.findArgLowerValue("iconurl"));
				
				// The bundle travels as the 'args' extra of the detail activity, with 'prev' and
				// 'from' marking the path that opened it.
				Bundle args = new Bundle();
				args.putSerializable("icon", icon);
				args.putString ("prev", "PlainIcon");
				args.putString ("from", "Webui");
				
				IconitStackIntent intent = IconitStackIntent.createIntent(viewStatus.fragment.getActivity());
				intent.setCallActivity( new ActivityInformation( IconDetailNewDecodeResultActivity.class));
				intent.putExtra("args", args);
				intent.startActivity();
				return true;
			}

			return false;
		} catch(Exception e) {
			LogUtil.out(e.toString());
			return false;
		}		
	}
	
	/**
	 * javascriptからの呼び出し
	 * ともかくボタンを押すといくよ
	 */
	public boolean iconit_cmd_run(final FragmentActivity activity, final WebViewStatus viewStatus,
			final String argument, ConnectCameraGallery cameraGallery) {
		
		try {
			final WebParam param = new WebParam(argument);
			param.print();

			// forced defaults to '0', and any nonzero integer skips the 500 ms throttle. A
			// non-numeric value throws, the catch below logs it, and the method still returns true
			// after finally stamps cmd_time.
			String forced = param.findArgLowerValue("forced", "0");
			int force = Integer.parseInt(forced);
			if(force != 0) {
				LogUtil.s(">>cmd is forced mode.");
			} else {
				// Example: with the last call at t=2000, a call at t=2400 is ignored. Because
				// finally still runs, cmd_time becomes 2400, and the next call must wait until
				// t=2900.
				if(cmd_time + 500 > System.currentTimeMillis()) {
					LogUtil.s("ignore cmd click");
					return true;
				}
			}

			// The fragment's handler is captured once so the upload callbacks below can post
			// progress and results back through it.
			final Handler uiHandler = viewStatus.fragment.getHandler();
			// Commands are matched in lowercase, so 'GetDate' and 'getdate' are the same command.
			final String cmd = param.getCmd().toLowerCase();

			if(cmd.equals("getloc")) {
				commandGetLocation(activity, viewStatus, param);
				return true;
			}
			
			// For image and movie editing, the command parameters and the fragment's own listener
			// are handed to cameraGallery before capture starts. The result arrives through that
			// listener, not through this method.
			if(cmd.equals("editimage")) {
				cameraGallery.setParameter_editcmd(param);
				cameraGallery.setEventListener(viewStatus.fragment.listener);
				cameraGallery.takePicture(viewStatus.fragment);
				return true;
			}
			
			if(cmd.equals("editmovie")) {
				LogUtil.out("editmovie");
				cameraGallery.setParameter_editcmd(param);
				cameraGallery.setEventListener(viewStatus.fragment.listener);
				cameraGallery.takeMovie(viewStatus.fragment);
				return true;
			}
			
			if(cmd.equals("getdate")) {
				final String callback = param.findArgLowerValue("callback");
				final String titleStr = param.findArgLowerValue("title");
				String date      = param.findArgLowerValue("date");
				String mintime   = param.findArgLowerValue("min");
				String maxtime   = param.findArgLowerValue("max");
				String type      = param.findArgLowerValue("type");
				String minyearStr = param.findArgLowerValue("minyear");
				
				// Without type, a DatePickerDialogFragment is shown. With type 'calendar', a
				// CalendarDialogFragment is shown. Any other type shows nothing, but the command
				// still returns true.
				if(type == null || type.length() == 0) {
					int year  = 1980;
					int month = 1;
					int day   = 1;
					
					// date is read by position: characters 0-3 are the year, 4-5 the month and 6-7
					// the day. The month is made 0-based to match Calendar.MONTH. If parsing
					// fails, the values read so far are kept.
					if(date != null && date.length() > 0) {
						try {
							year  = Integer.parseInt(date.substring(0, 4));
							month = Integer.parseInt(date.substring(4, 6)) - 1;
							day   = Integer.parseInt(date.substring(6, 8));
						} catch(Exception e ) {e.printStackTrace(); }
					} else {
						Calendar cal = Calendar.getInstance();
						year  = cal.get(Calendar.YEAR);
						month = cal.get(Calendar.MONTH);
						day   = cal.get(Calendar.DAY_OF_MONTH);
					}
					
	    			DatePickerDialogFragment picker = new DatePickerDialogFragment();
	    			
	    			Bundle args = new Bundle();
	    			args.putInt("year",  year);
	    			// The picker gets a 1-based month back. The calendar branch below passes its
	    			// 0-based month unchanged, and each listener mirrors this: onResult formats
	    			// month as received, while onDoneClick adds 1.
	    			args.putInt("month", month + 1);
	    			args.putInt("day",   day);
	    			
	    			// Only a null bound is skipped. Any other string, even an empty one, is
	    			// converted through TimeUtil.getCalendarBy_yyyymmdd into epoch milliseconds.
	    			if(mintime != null) {
	    				Calendar cal=TimeUtil.getCalendarBy_yyyymmdd(mintime);
	    				args.putLong("minTime", cal.getTimeInMillis());
	    			}
	    			if(maxtime != null) {
	    				Calendar cal=TimeUtil.getCalendarBy_yyyymmdd(maxtime);
	    				args.putLong("maxTime", cal.getTimeInMillis());
	    			}
	    			if(titleStr == null) {
	    				args.putString("title", MyApplication.getResourceString(R.string.birthday));
	    			} else {
	    				args.putString("title", titleStr);
	    			}
	    			picker.setArguments(args);
	    			// The chosen date goes back to the page as eight zero-padded digits, so month
	    			// 3 and day 9 become '03' and '09'. createJavascriptArg1 escapes the value and
	    			// quotes it for the callback.
	    			picker.setListener(new DatePickerDialogFragment.DatePickerListener() {
	    				@Override
	    				public void onResult(int year, int month, int day) {
	    					String time = String.format("%04d%02d%02d", year, month, day);
	    					LogUtil.s("time: " + time);
	    					String arg = createJavascriptArg1(callback, time);
	    					viewStatus.loadUrl(arg);
	    				}
	    			});
	    			picker.show(activity.getSupportFragmentManager(), null);
				} else if(type.toLowerCase().equals("calendar")) {
					int year  = 1980;
					int month = 1;
					int day   = 1;
					
					if(date != null && date.length() > 0) {
						try {
							year  = Integer.parseInt(date.substring(0, 4));
							month = Integer.parseInt(date.substring(4, 6)) - 1;
							day   = Integer.parseInt(date.substring(6, 8));
						} catch(Exception e ) {e.printStackTrace(); }
					} else {
						Calendar cal = Calendar.getInstance();
						year  = cal.get(Calendar.YEAR);
						month = cal.get(Calendar.MONTH);
						day   = cal.get(Calendar.DAY_OF_MONTH);
					}
					
					
					// The calendar dialog receives title and minYear as raw strings, possibly
					// null, and is shown through the fragment's parent fragment manager rather
					// than the activity's.
					CalendarDialogFragment frag = new CalendarDialogFragment();
	    			
	    			Bundle args = new Bundle();
	    			args.putString("title", titleStr);
	    			args.putInt("year",  year);
	    			args.putInt("month", month);
	    			args.putInt("day",   day);
	    			args.putString("minYear", minyearStr);
	    			
	    			
	    			frag.setArguments(args);
	    			frag.setDoneClickListener(new CalendarDialogFragment.DoneClickListener(){
						@Override
						public void onDoneClick(int year, int month, int day) {
		    				String time = String.format("%04d%02d%02d", year, month + 1, day);
		    				LogUtil.s("time: " + time);
		    				String arg = createJavascriptArg1(callback, time);
		    				viewStatus.loadUrl(arg);
						}
	    			});
	    			frag.show(viewStatus.fragment.getParentFragmentManager(), null);
				}
				
				return true;
			}

			// The template keeps '%s' inside quotes, so the token goes through escapeJsString
			// before String.format puts it in. A missing type throws and is caught, and a type
			// other than the two below sends nothing.
			if(cmd.equals("gettoken")) {
				String type = param.findArgLowerValue("type").toLowerCase();
				final String callback = param.findArgLowerValue("callback");
				final String method_format = createJavascriptTemplate_Arg1(callback);

				// A stored token of null is sent as an empty string, so the callback is always
				// called.
				if(type.equals("notification") == true) {
					Notification notification = SettingsV4.getInstance().getNotification();
					String token = notification.getToken();
					if(token == null) token = "";
					String tmp = String.format(method_format, escapeJsString(token));
					LogUtil.s(tmp);
					viewStatus.loadUrl(tmp);
				} else if(type.equals("webui") == true) {
					// The WebUI token is fetched through the top view. A connection error or a
					// response that fails to parse both give an empty token, so the page callback
					// runs on every outcome.
					viewStatus.fragment.getManager().getFrontView().loadWebUIToken(new IConnectSimpleResponse() {
						@Override
						public void onPostExecuteImpl(ConnectClient client, Throwable e) throws Exception {
							String token = "";
							if(e == null) {
								try {
									CommonResponse req = client.getResponseWithJsonic(CommonResponse.class);
									token = req.token;
									LogUtil.s(client.getResponse());
								} catch(Exception ee) {
									ee.printStackTrace();
								}
							}
							
							String tmp = String.format(method_format, escapeJsString(token));
							LogUtil.s(">>onTokenResult---------------------------exception: " + e);
							LogUtil.s(tmp);
							viewStatus.loadUrl(tmp);
							return;
						}
					});
				}

				return true;
				
			} else if(cmd.equals("setaccount")) {
				// The id is wrapped as a parseable string and parsed back, and only a non-empty id
				// extracted from it triggers a switch. Otherwise nothing changes, and true is
				// still returned.
				final String new_iconitId = param.findArgValue("id");
				final String reason = param.findArgValue("reason");
				final String new_iconSheetRev = param.findArgValue("iconSheetRev");
				final String new_noticeRev = param.findArgValue("noticeRev");
				final String view = getIconitParam(new_iconitId);

				final String newId = getIconitIdByString(view.getBytes());
				LogUtil.out("new id = " + newId);

				if(newId != null && newId.length() != 0) {
					User user = User.getInstance();
					final String old_iconitId = user.getIconitId();
					// reason picks the flow: 'Login' switches accounts locally at once, 'Upgrade'
					// waits for the server, and 'Deleted' or 'Quit' resets and restarts the app.
					// Any other reason changes nothing.
					if(reason.equals("Login")) {
						// The notification settings are read before removeUserSettings and written
						// back right after it. That way the token that gettoken reports survives a
						// login switch.
						Notification old_notification = SettingsV4.getInstance().getNotification();
						
				    	// Logging in again as the same account returns before any settings are
				    	// touched.
				    	if(newId.equals(old_iconitId)) {
				    		//同一アカウントの場合はnopとする
				    		return true;
				    	}
						
					    //カレントidのデータ削除とnewIdでのファイル生成など
						UserSetting.removeUserSettings();
						SettingsV4.getInstance().setNotification(old_notification);
						// The new id's settings are created, the icon sheet new mark is reset, and
						// both revisions are stored, all before the new mark is drawn again on
						// MainActivity. The cast there requires that activity.
						UserSetting.upgradeUserSettings(newId, new_iconSheetRev, new_noticeRev);
						SettingsV4.getInstance().resetNewMark_iconSheet();

						//update revision
						SettingsV4.getInstance().setIconSheetRevision(new_iconSheetRev ,true);
						SettingsV4.getInstance().setNoticeRevision(new_noticeRev, true);

						((MainActivity) activity).setupNewMark();

					    // The account page is reloaded as a POST, then points are merged using
					    // old_iconitId, which was read before the settings switch.
					    WebUIConnector.WebUIRequest req = WebUIConnector.createAccountRequest();
						viewStatus.postUrl(req.url, req.post.getBytes(), true);
						executePointMerge(activity, viewStatus, newId, old_iconitId);
				    	
						return true;
				    } else if(reason.equals("Upgrade")) {
				    	LogUtil.s("あっぷぐれーど");
				    	
				    	showProgressDialog(viewStatus);
				    	requestWebUpgrade(viewStatus, activity, newId, new_iconSheetRev, new_noticeRev);
				    	executePointMerge(activity, viewStatus, newId, old_iconitId);
				    	
				    	return true;
				    }
					
					// Before the settings are wiped, local notification timers and reminder alarms
					// are destroyed, and cached images are removed after the new settings exist.
					if (reason.equals("Deleted") || reason.equals("Quit")){
						//Webから「アカウント情報が削除された為、iconitDroid側を初期化」の場合
						LocalNotifyManager.getInstance().destroy();
						AlarmUtil.reminderDeleteAll(activity);
							
						Notification old_notification = SettingsV4.getInstance().getNotification();

						UserSetting.removeUserSettings();
						
						//カレントidのデータ削除とnewIdでのファイル生成など
						UserSetting.upgradeUserSettings(newId, new_iconSheetRev, new_noticeRev);
						//キャッシュファイルのみを削除する
						UserSetting.removeCacheImages();
						
						//update revision
						SettingsV4.getInstance().setIconSheetRevision(new_iconSheetRev);
						SettingsV4.getInstance().setNoticeRevision(new_noticeRev);
						
						//ポイントマイル削除
						if(reason.equals("Deleted")) {
							executePointDelete(activity, viewStatus, old_iconitId);
						}
						
						// The restart finishes every stacked activity and starts BootActivity with
						// 'deleteData' set. It runs only from the dialog's button.
						final Runnable runnable = new Runnable() {
							@Override
							public void run() {
								IconitStackIntent.finishAll(null);
								IconitStackIntent bootIntent = IconitStackIntent.createIntent(activity);
								bootIntent.setCallActivity( new ActivityInformation(BootActivity.class));
								bootIntent.putExtra("deleteData", true);

								bootIntent.startActivity();
								activity.finish();
							}
						};
						
						// The dialog is built on the UI thread. 'Deleted' and 'Quit' share a title
						// but show different messages, and both share the restart listener.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										runnable.run();
									}
								};
								
								if("Deleted".equals(reason)) {
						    		DialogUtil.showQuitDialog(activity
						    			, MyApplication.getResourceString(R.string.withdrawal_already)
						    			, MyApplication.getResourceString(R.string.finish_data_deleted)
						    			, onClickListener);
									
								} else if("Quit".equals(reason)) {
						    		DialogUtil.showQuitDialog(activity
								    , MyApplication.getResourceString(R.string.withdrawal_already)
								    , MyApplication.getResourceString(R.string.withdrawal_account)
								    , onClickListener);
								}
							}
						});
					}
				}
				return true;
			} else if(cmd.equals("setrev")) {
				String rev = param.findArgValue("rev");
				String type = param.findArgValue("type");
				if(type.equals("iconSheetRev")) {
					LogUtil.s("  hasNewMark_iconSheet: " + SettingsV4.getInstance().hasNewMark_iconSheet());
					
					SettingsV4.getInstance().setIconSheetRevision(rev, true);
					LogUtil.s("update iconSheetRev: " + rev);
					LogUtil.s("  hasNewMark_iconSheet: " + SettingsV4.getInstance().hasNewMark_iconSheet());
				}
				if(type.equals("noticeRev")) {
					SettingsV4.getInstance().setNoticeRevision(rev, true);
					LogUtil.s("update noticeRev: " + rev);
				}
				return true;
			} else if(cmd.equals("createshortcut")) {
				final String iconType = param.findArgLowerValue("icontype");
				final String iconitId = IconitParser.decodeIconitId(param.findArgLowerValue("id"));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final ConfirmationDialogFragment dialog
						= new ConfirmationDialogFragment();
						final ProgressDialogFragment progressDialog
						= new ProgressDialogFragment();

						// 引数を渡す
						Bundle args = new Bundle();
						args.putSerializable("title",   MyApplication.getResourceString(R.string.confirm));
						args.putSerializable("message", MyApplication.getResourceString(R.string.make_shortcut));
						dialog.setArguments(args);

						// リスナを登録
						dialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								// which is compared with the R.string.ok resource id, not with a
								// DialogInterface button constant, so any other value closes the
								// dialog without action.
								if (which == R.string.ok) {
									try {
										Bundle args = new Bundle();
										args.putInt("messageId", R.string.creating_shortcut);
										progressDialog.setArguments(args);
										DialogUtil.showDialogFragment(activity, progressDialog);
										
										IConnectImageResponseV4 response = new IConnectImageResponseV4() {
				        					@Override
				        					public ConnectRetry onConnect(
				        							ImageConnect cnt, int res_code, Object data,
				        							ConnectRetry retry) {
				        						
				        						// A null img means the download failed: a toast is
				        						// shown and the progress dialog is closed on the UI
				        						// thread. Every path returns null as the
				        						// ConnectRetry value.
				        						if (cnt.img == null) {
				        							LogUtil.s("画像取得失敗: " + iconitId);
				        							activity.runOnUiThread(new Runnable() {
				        								@Override
				        								public void run() {
				        									Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
				        									try{
				        										progressDialog.dismiss();
				        									} catch(Exception e) {
				        										e.printStackTrace();
				        									}
				        								}
				        							});
				        							return null;
				        						}
				        						try {
				        							// If building the shortcut throws, the user sees the
				        							// same failure toast, and the progress dialog is
				        							// still closed.
				        							commandShortCutIntent(activity, cnt, param, progressDialog);
				        						}catch(final Exception e) {
				        							activity.runOnUiThread(new Runnable() {
				        								@Override
				        								public void run() {
				        									Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
				        									try{
				        										progressDialog.dismiss();
				        									} catch(Exception ee) {
				        										ee.printStackTrace();
				        									}
				        								}
				        							});
				        							e.printStackTrace();
				        						}

				        						return null;
				        					}
				                		};
				                		
				        				// The image request carries only iconitId, and the three
				        				// request kinds below all receive the same 0 and null
				        				// extra arguments.
				        				ImageConnect image_connect_request = new ImageConnect();
				        				image_connect_request.iconitId = iconitId;
				                		if(iconType.equals("Plain")) {
				                			ImageConnectCacheManagerV4.getInstance().getOnceImageByPlainIconImageRequest(
				                					image_connect_request
				                					,0
				                					,null
				                					, response
				                			);
				                		} else if(iconType.equals("Profile")) {
				                			ImageConnectCacheManagerV4.getInstance().getOnceImageByProfileIconImagePostRequest(
				                					image_connect_request
				                					, 0
				                					, null
				                					, response
				                					);
				                		} else {
					                		ImageConnectCacheManagerV4.getInstance().getOnceImageByIconImageRequest(
					                				image_connect_request
					                				, 0
					                				, null
					                				, response
					                				);
				                		}
				                		LogUtil.s("カードタイプ] " + iconType);
										
									} catch(Exception e) {
										e.printStackTrace();
										try{
											progressDialog.dismiss();
										} catch(Exception ee) {
											ee.printStackTrace();
										}
									}
								}
							}
						});

						// ダイアログを表示
						DialogUtil.showDialogFragment(activity, dialog);
					}
				});

				// Returns as soon as the confirmation dialog is queued; the download and shortcut
				// work happen later in its callbacks.
				return true;
			} else if(cmd.equals("show")) {
				// A missing menu throws and is caught. The first four menus clear the web view
				// stack, pop the activity's back stack, swap in that tab's fragment and redraw the
				// tab area, which requires the activity to be a MainActivity.
				String menu = param.findArgLowerValue("menu");
				menu = menu.toLowerCase();
				if(menu.equals("iconsheet")) {
					viewStatus.fragment.getManager().clearView();
					MainActivity actionActivity = ((MainActivity)viewStatus.fragment.getActivity());
					actionActivity.popBackFragmentStack(true);
					actionActivity.replaceSheetFragment(param.getRequestParams());
					actionActivity.updateTabArea();
				} else if(menu.equals("feed")) {
					viewStatus.fragment.getManager().clearView();
					MainActivity actionActivity = ((MainActivity)viewStatus.fragment.getActivity());
					actionActivity.popBackFragmentStack(true);
					actionActivity.repalceFeedFragment(param.getRequestParams());
					actionActivity.updateTabArea();
				} else if(menu.equals("camera")) {
					viewStatus.fragment.getManager().clearView();
					MainActivity actionActivity = ((MainActivity)viewStatus.fragment.getActivity());
					actionActivity.popBackFragmentStack(true);
					actionActivity.repalceCameraFragment(param.getRequestParams());
					actionActivity.updateTabArea();
				} else if(menu.equals("account")) {
					viewStatus.fragment.getManager().clearView();
					MainActivity actionActivity = ((MainActivity)viewStatus.fragment.getActivity());
					actionActivity.popBackFragmentStack(true);
					actionActivity.replaceProfileFragment();
					actionActivity.updateTabArea();
				} else if(menu.equals("detail")) {
					final String rawdata = param.findArgLowerValue("rawdata");
					final ParseResult result = IconitParser.parse(rawdata.getBytes());

					final String sourceType = param.findArgLowerValue("sourcetype"); //CODE128/JAN/QR...
					if(sourceType.equals("JAN")) result.setSymbolType(4);
					
					final BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(result);
					icon.setTitle(param.findArgLowerValue("caption"));
					icon.setOpTime(param.findArgLowerValue("time"));
					Source src = new Source(param.findArgLowerValue("sourcetype"), param.findArgLowerValue("rawdata"));
					icon.setSource(src);
					icon.setOnceImageURL(param.findArgLowerValue("iconurl"));
					
					// uuidを持っておく
					icon.setUUID(UUID.randomUUID().toString());
					icon.registDetailTime(icon.getOpTime());
					
					Bundle args = new Bundle();
					args.putSerializable("icon", icon);
					args.putString ("prev", "Topics");
					args.putString ("from", "Webui");

					IconDetailNewDecodeResultFragment fragment = new IconDetailNewDecodeResultFragment();
					fragment.setArguments(args);
					viewStatus.fragment.replaceFragment(fragment, "test", true, args);
				}

				return true;
			} else if(cmd.equals("showad")) {
				// The ad calls go to whatever WebViewFragment sits in R.id.container, which can
				// differ from viewStatus.fragment. When that container is empty, the command does
				// nothing.
				WebViewFragment fragment = (WebViewFragment)activity.getSupportFragmentManager().findFragmentById(R.id.container);
				String type = param.findArgLowerValue("type");
				
				if(type != null) type = type.toLowerCase();
				
				// An ad is loaded only when no type is given; any type value leaves the ad alone.
				if(type == null) {
					try {
						String unitId = param.findArgLowerValue("unitid");
						if(fragment == null) return true;
						fragment.getManager().getFrontView().loadAdIconDetail(unitId);
					} catch(Exception e) {e.printStackTrace();}
				}
				
				
				return true;
			} else if(cmd.equals("hidead")) {
				WebViewFragment fragment = (WebViewFragment)activity.getSupportFragmentManager().findFragmentById(R.id.container);
				if(fragment != null) {
					fragment.getManager().getFrontView().destroyAdIconDetail();
				}
				return true;
			} else if(cmd.equals("gettext")) {
				// All options are copied as strings into the input parameters, and
				// DataWebInputActivity is started for a result with REQUEST_DATA_WEB_INPUT. The
				// entered value does not come back through this method.
				WebDataInputParam dataInputParam = new WebDataInputParam();
				dataInputParam.submit      = param.findArgLowerValue("submit");
				dataInputParam.title       = param.findArgLowerValue("title");
				dataInputParam.caption     = param.findArgLowerValue("caption");
				dataInputParam.type        = param.findArgLowerValue("type");
				dataInputParam.placeholder = param.findArgLowerValue("placeholder");
				dataInputParam.placeholder2= param.findArgLowerValue("placeholder2");
				dataInputParam.value       = param.findArgLowerValue("value");
				dataInputParam.desc        = param.findArgLowerValue("desc");
				dataInputParam.callback    = param.findArgLowerValue("callback");
				dataInputParam.required    = param.findArgLowerValue("required");	/* 必須入力項目 */
				dataInputParam.minlength   = param.findArgLowerValue("minlength");	/* 最小文字数 */
				dataInputParam.maxlength   = param.findArgLowerValue("maxlength");	/* 最大文字数 */
				dataInputParam.format      = param.findArgLowerValue("format");		/* 入力フォーマット */
				dataInputParam.formatError = param.findArgLowerValue("formatError");/* 入力フォーマットエラーメッセージ */
				dataInputParam.inputType   = param.findArgLowerValue("inputType");	/* 入力タイプ */

				IconitStackIntent intent = IconitStackIntent.createIntent(viewStatus.fragment.getActivity());
				intent.setCallActivity( new ActivityInformation(DataWebInputActivity.class));
				intent.putExtra("param", dataInputParam);
				intent.startActivityForResult(CommonType.REQUEST_DATA_WEB_INPUT);
				
				return true;
			} else if(cmd.equals("uploadimage")) {
				// The picked image is uploaded once the upload dialog appears, and the response
				// body, trimmed, is passed to the callback as the file id. The front view's
				// progress indicator and the command parameters are given to cameraGallery before
				// the picker starts.
				final String callback = param.findArgLowerValue("callback");
				cameraGallery.setProgress(viewStatus.fragment.getManager().getFrontView().getWebViewProgress());
				cameraGallery.setParameter_uploadcmd(param);
				cameraGallery.setEventListener(new ConnectCameraGallery.EventListener() {
					@Override
					public void setImage(String image) {
					}
					@Override
					public void onImageGallery(final android.net.Uri uri, long size) {
						final UploadDialogFragment dialog = new UploadDialogFragment();
		    			
		    			Bundle args = new Bundle();
		    			args.putString ("title", MyApplication.getResourceString(R.string.image_upload_title));
	    				args.putString ("message", MyApplication.getResourceString(R.string.image_upload_message));
		    			dialog.setArguments(args);
		    			
		    			dialog.setUploadDialogListener(new UploadDialogFragment.UploadDialogListener() {
							@Override
							public void onCreate(UploadDialogFragment fragment) {
								// onCreate calls onUpload straight away, so an image upload starts
								// as soon as its dialog is created. The movie upload instead waits
								// for onUpload.
								this.onUpload(fragment);
							}
							
							@Override
							public void onUpload(final UploadDialogFragment fragment) {
								// The dialog action switches to 1 while uploading, and a failed
								// upload sets it back to 0, leaving the dialog open.
								dialog.setAction(1);

								try {
									viewStatus.fragment.requestUriStreamUpload(
											uri,
											new ConnectUploadListener() {
												// max holds the total length from onUploadStart; a
												// reported length of 0 becomes 1 so the progress
												// division below never divides by zero.
												long max;
												@Override
												public void onUploadStart(long length) {
													max = length;
													if(max == 0) max = 1;
												}
												@Override
												public void onUpload(final long totalUploadSize, final long uploadSize) {
													uiHandler.post(new Runnable() {
														@Override
														public void run() {
															// Transfer progress is scaled to 0..50 in long
															// arithmetic, then onUploadEnd sets 100. Example:
															// 300 of 600 bytes gives 300*50/600 = 25.
															int val = (int)((totalUploadSize*50) / max);
															dialog.setProgress(val);
														}
													});
												}
												@Override
												public void onUploadEnd() {
													dialog.setProgress(100);
												}
											}, new IConnectSimpleResponse() {
									    		@Override
									    		public void onPostExecuteImpl(ConnectClient con, Throwable exception) throws Exception {
													if(exception == null) {
														final String fileId = con.getResponse().trim();
														uiHandler.post(new Runnable() {
															@Override
															public void run() {
																dialog.dismiss();
																String tmp = createJavascriptArg1(callback, fileId);
																LogUtil.s(tmp);
																viewStatus.loadUrl(tmp);
															}
														});
														
														//後始末
														LogicUtil.removeExternalApplicationImageGallery("attach_picture.jpg");
													} else {
														uiHandler.post(new Runnable() {
															@Override
															public void run() {
																dialog.setAction(0);
															}
														});
													}
												}
												@Override
												public void onConnectDropped(ConnectClient con) {
													// A dropped connection goes through the same onClose
													// path: pending connections are cancelled, the
													// dialog is dismissed, and the temporary file is
													// removed.
													dialog.getUploadDialogListener().onClose(dialog);
												}
											}
									);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onClose(UploadDialogFragment fragment) {
								// Connections are cancelled before the dismiss is posted, and the
								// dismiss itself ignores any exception.
								viewStatus.fragment.getConnectController().connectCancelAsync(true);
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										try{
											dialog.dismiss();
										} catch(Exception e) {
										}
									}
								});
								
								//後始末
								LogicUtil.removeExternalApplicationImageGallery("attach_picture.jpg");
							}
						});
		    			
		    			DialogUtil.showDialogFragment((BaseFragmentActivity)viewStatus.fragment.getActivity(), dialog);
					}
					@Override
					public void onVideoGallery(String url, long size) {}
				});
				cameraGallery.takePicture(viewStatus.fragment);
			} else if(cmd.equals("setlocalnotification")) {
				// n holds a JSON object, which JSONIC decodes into LocalNotificationsParam. When n
				// is absent, nothing is registered or removed and no callback is made.
				String notifyStr = param.findArgLowerValue("n");

				if(notifyStr != null) {
					LocalNotificationsParam notifyParams = JSON.decode(notifyStr, LocalNotificationsParam.class);
					if(notifyParams == null) {
						LogUtil.s("json decode に失敗しました");
					}

					// With notifications, timers are registered and the page gets back one entry
					// per notification holding only its datetime. suppressNull leaves the null
					// fields out of the reply.
					if(notifyParams != null && notifyParams.hasNotifications()) {
						notifyParams.init();
						LocalNotifyManager.getInstance().registLocalNotifyTimer(notifyParams);
						
						//戻り値用
						LocalNotificationsResult notifications = new LocalNotificationsResult();
						for(LocalNotifications notify : notifyParams.notifications) {
							LocalNotifications result = new LocalNotifications(notify.datetime, null);
							notifications.notifications.add(result);
						}
						JSON t = new JSON();
						t.setSuppressNull(true);
						String str = t.format(notifications);
						String value = createJavascript_ArgJSON(notifyParams.callback, str);
						LogUtil.s(value);
						viewStatus.loadUrl(value);
					} else {
						//configがnullの場合は、IDを渡して削除する。
						LocalNotifyManager.getInstance().removeLocalNotifyTimer(notifyParams.iconitId);
						Toast.makeText(viewStatus.fragment.getActivity().getApplicationContext(), "通知設定を削除しました", Toast.LENGTH_SHORT).show();
						// An empty JSON argument produces 'callback();', so the page is called
						// with no arguments after removal.
						String value = createJavascript_ArgJSON(notifyParams.callback, "");
						LogUtil.s(value);
						viewStatus.loadUrl(value);
					}
				}
			} else if(cmd.equals("clearlocalnotification")) {
				String callback = param.findArgLowerValue("callback");

				// Every local notification is destroyed, whatever its id, before the callback is
				// called with no arguments.
				LocalNotifyManager.getInstance().destroy();
				String value = createJavascriptArg0(callback);
				viewStatus.loadUrl(value);
			} else if(cmd.equals("getlocalnotification")) {
				String iconitId = param.findArgLowerValue("iconitid");
				String callback = param.findArgLowerValue("callback");
				
				
				ArrayList<LocalNotifications> notifications = LocalNotifyManager.getInstance().getLocalNotify(iconitId);
				
				LocalNotificationsWrapper notificationsParam = new LocalNotificationsWrapper();
				notificationsParam.notifications = notifications;
				
				// The stored notifications for iconitid are wrapped, JSON-encoded and passed to
				// the callback as a raw object literal, not as a quoted string.
				String json = JSON.encode(notificationsParam);
				
				LogUtil.s(json);
				
				String value = createJavascript_ArgJSON(callback, json);
				LogUtil.s(value);
				
				viewStatus.loadUrl(value);
			} else if(cmd.equals("purchase")) {
				// 何もしない
			} else if(cmd.equals("uploadmovie")) {
				// maxsize is read in units of 1,024,000 bytes: '10' gives a 10,240,000-byte limit,
				// and the error message divides by 1024 and then 1000 to show 10 again.
				final long maxsize = Integer.parseInt(param.findArgLowerValue("maxsize")) * 1024000;
				final String callback = param.findArgLowerValue("callback");

				cameraGallery.setEventListener(new ConnectCameraGallery.EventListener() {
					@Override
					public void setImage(String image) {
					}

					@Override
					public void onImageGallery(android.net.Uri uri, long size) {
					}

					@Override
					public void onVideoGallery(String url, long fileSize) {
						// A null url means the picked video could not be used, so only a toast is
						// shown.
						if(url == null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, R.string.video_unsupport, Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						LogUtil.s("filesize: " + fileSize);
						// A file of zero bytes, or of at least the limit, is rejected. With a
						// 10,240,000-byte limit, a file of exactly that size is refused.
						if(fileSize >= maxsize || fileSize == 0) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String msgFmt = String.format(
											MyApplication.getResourceString(R.string.video_upload_size_error)
											, (maxsize / 1024 / 1000));
									Toast.makeText(activity, msgFmt, Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							final UploadDialogFragment dialog = new UploadDialogFragment();
			    			
			    			Bundle args = new Bundle();
			    			args.putString ("title", MyApplication.getResourceString(R.string.video_upload_title));
		    				// The shown size is fileSize/1024/1024 as a double, a different
		    				// divisor from the limit: 5,242,880 bytes shows as 5.0.
		    				args.putString ("message", String.format(MyApplication.getResourceString(R.string.video_upload_message), (double)fileSize/1024/1024));
			    			dialog.setArguments(args);
			    			
			    			// onCreate does nothing, so a video upload starts only when the dialog
			    			// calls onUpload.
			    			dialog.setUploadDialogListener(new UploadDialogFragment.UploadDialogListener() {
								@Override
								public void onCreate(UploadDialogFragment fragment) {
								}
								
								@Override
								public void onUpload(UploadDialogFragment udialog) {
									dialog.setAction(1);
									//Uriからのリクエスト
									viewStatus.fragment.requestUriFileUpload(url, new ConnectUploadListener() {
										long max;
										 
										@Override
										public void onUploadStart(long length) {
											max = length;
											if(max == 0) max = 1;
										}
										@Override
										public void onUpload(final long totalUploadSize, final long uploadSize) {
											uiHandler.post(new Runnable() {
												@Override
												public void run() {
													int val = (int)((totalUploadSize*50) / max);
													dialog.setProgress(val);
												}
											});
										}
										@Override
										public void onUploadEnd() {
											dialog.setProgress(100);
										}
									}, new IConnectSimpleResponse() {
										@Override
										public void onPostExecuteImpl(ConnectClient con, Throwable exception) throws Exception {
											if(exception == null) {
												final String fileId = con.getResponse().trim();
												uiHandler.post(new Runnable() {
													@Override
													public void run() {
														dialog.dismiss();
														String tmp = createJavascriptArg1(callback, fileId);
														LogUtil.s(tmp);
														viewStatus.loadUrl(tmp);
													}
												});
											} else {
												uiHandler.post(new Runnable() {
													@Override
													public void run() {
														dialog.setAction(0);
													}
												});
											}
										}
									});
								}
		
								@Override
								public void onClose(UploadDialogFragment fragment) {
									// Closing cancels pending connections and then dismisses the
									// dialog on the handler.
									viewStatus.fragment.getConnectController().connectCancelAsync(true);
			                		uiHandler.post(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
										}
									});
								}
							});
			    			
			    			DialogUtil.showDialogFragment((BaseFragmentActivity)viewStatus.fragment.getActivity(), dialog);
						}
					}
				});
				// The gallery opens after the listener is installed, because the picked video is
				// delivered to that listener.
				cameraGallery.takeVideoFromGallery(viewStatus.fragment);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			cmd_time = System.currentTimeMillis();
		}
		
		// Every path returns true, so this result never tells the page whether a command worked;
		// the callbacks carry that.
		return true;
	}

	private void commandShortCutIntent(final Activity activity, final ImageConnect image, final WebParam param, final DialogFragment df)
			throws Exception {
		if (activity == null) return;

		// The arguments are read again from the same WebParam. The id is decoded the same way as
		// in the caller, and 'type' here is the 'type' argument, not 'icontype'.
		final String type    = param.findArgLowerValue("type");
		final String caption = param.findArgLowerValue("caption");
		final String iconitId    = IconitParser.decodeIconitId(param.findArgLowerValue("id"));
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.s("ショートカットの作成: " + iconitId);
				// When the shortcut is launched, it opens BootActivity in a new task with anything
				// above it cleared, and carries 'fromShortCut', the type and the id.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(activity, BootActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("fromShortCut", true);
				intent.putExtra("type", type);
				intent.putExtra("iconitId", iconitId);
				
				final Bitmap shortImage = LogicUtil.makeShortcut(activity, image.img, caption, intent);
				// The downloaded bitmap is recycled right after makeShortcut returns. The returned
				// bitmap is recycled on a later pass of the UI thread's looper, where the progress
				// dialog is also dismissed.
				image.img.recycle();
				
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (shortImage.isRecycled() == false) {
							shortImage.recycle();
						}
						try{
							df.dismiss();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	/**
	 * GPSサービスの状態を確認する
	 * javascript cmd
	 */
	private void commandGetLocation(Activity activity, WebViewStatus viewStatus, WebParam param) {
		// mode is required: if it is missing, this line throws before the GPS check, and
		// iconit_cmd_run's catch absorbs the exception.
		final String callback_mode = param.findArgLowerValue("mode").toLowerCase();
		final String callback_method = param.findArgLowerValue("callback");

		LogicUtil.checkGpsService(activity, true);
	}
	
	
	/**
	 * アップグレード時の処理
	 */
	private void showProgressDialog(WebViewStatus viewStatus) {
		// A fragment with no activity shows nothing. Otherwise the dialog is shown on the UI
		// thread, and any failure is only logged.
		final Activity activity = viewStatus.fragment.getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						viewStatus.fragment.showProgressDialog(activity, R.string.connect_msg, false);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void requestWebUpgrade(final WebViewStatus viewStatus, final Activity activity, final String new_iconitId, final String new_iconSheetRev, final String new_noticeRev) {
		// Only a successful response changes anything locally: settings are wiped, history is
		// rebuilt from the server's list, the new id's settings are created, and the app restarts
		// at BootActivity.
		viewStatus.fragment.requestWebUpgrade(new_iconitId, new IConnectSimpleResponse() {
			@Override
			public void onPostExecuteImpl(ConnectClient con, Throwable e) throws Exception {
				LogUtil.s(">>onPostExecuteImpl: " + new_iconitId);
				if(e == null) {
					UpgradeResponse req = con.getResponseWithJsonic(UpgradeResponse.class);
					LogUtil.s(con.getResponse());
					
					Notification old_notification = SettingsV4.getInstance().getNotification();
					String old_token = old_notification.getTokenIfEnable();
					UserSetting.removeUserSettings();
					
					// Each history entry is rebuilt on its own, and an entry that throws is logged
					// and skipped, so one bad record does not stop the rest.
					History[] datas = req.getHistory();
					if(datas != null) {
						for(History un : datas) {
							Source source = un.source;
							try {
								final ParseResult result = IconitParser.parse(source.getRawData().getBytes());
								String type = source.getType();
								
								// The source type string is mapped to a fixed symbol-type number
								// with a case-sensitive match, and any unlisted type falls back to
								// 0x01.
								if(type.equals("JAN")) {
									result.setSymbolType(0x04);
								} else if(type.equals("NW7")) {
									result.setSymbolType(0x10);
								} else if(type.equals("CODE39")) {
									result.setSymbolType(0x20);
								} else if(type.equals("GS1")) {
									result.setSymbolType(0x40);
								} else if(type.equals("GS1Omni")) {
									result.setSymbolType(0x41);
								} else if(type.equals("GS1Stacked")) {
									result.setSymbolType(0x42);
								} else if(type.equals("GS1Composite")) {
									result.setSymbolType(0x43);
								} else if(type.equals("ITF")) {
									result.setSymbolType(0x80);
								} else if(type.equals("EAN")) {
									result.setSymbolType(0x08);
								} else if(type.equals("DATAMATRIX")) {
									result.setSymbolType(0x100);
								} else {
									result.setSymbolType(0x01);
								}
								
								// Entries that parse to no items are dropped. Each restored icon
								// gets a new UUID, and address and mail icons get captions derived
								// from the parse result.
								if(result.getItems().length != 0) {
									BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(result);
									
									icon.setOpTime(un.opTime);
									icon.setTitle(un.title);
									icon.setSource(source);
									icon.setIconURL(un.iconURL);
									icon.setUUID(UUID.randomUUID().toString());
									
									if(icon.getType().equals("PlainAddress")) {
										ArrayList<LocalizableData> caption = LogicUtil.getAddressBookCaption(result);
										if(caption  != null) icon.setCaption(caption);
									} else if(icon.getType().equals("PlainMail")) {
										ArrayList<LocalizableData> caption = LogicUtil.getMailCaption(result);
										if(caption  != null) icon.setCaption(caption);
									}
									
									HistoryManager.getInstance().versionUpAdd(icon);
								}
							} catch(Exception add) {
								add.printStackTrace();
							}
						}
					}
					
					UserSetting.upgradeUserSettings(new_iconitId, new_iconSheetRev, new_noticeRev);
					
		        	// run is called directly on the callback's thread, and all it does is post the
		        	// restart to the UI thread.
		        	Runnable sendTokenThread = new Runnable() {
						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.s("main の起動");

									//かねてのmainの起動
									try {
										viewStatus.fragment.closeProgressDialog();
									} catch(Exception e) {
										e.printStackTrace();
									}

									// All stacked activities are finished before BootActivity
									// starts, and then the current activity is finished too.
									IconitStackIntent.finishAll(null);
									IconitStackIntent intent = IconitStackIntent.createIntent(activity);
									intent.setCallActivity(new ActivityInformation(BootActivity.class));
									intent.startActivity();
									activity.finish();
								}
							});
						}
					};
					sendTokenThread.run();
				} else {
					// On failure the progress dialog closes and a dialog offers a retry. Retry
					// shows the progress dialog again and repeats the same request; OK leaves the
					// old account's settings in place.
					try {
						viewStatus.fragment.closeProgressDialog();
					} catch(Exception e1) {
						e1.printStackTrace();
					}

                	LogUtil.s("通信エラー");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
					            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					            builder.setTitle(R.string.permission_network_title)
					                   .setMessage(R.string.failed_connect)
					                   .setPositiveButton(R.string.connect_retry, new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int id ) {
												showProgressDialog(viewStatus);
												requestWebUpgrade(viewStatus, activity, new_iconitId, new_iconSheetRev, new_noticeRev);
											}
							           })
									   .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												//Do nothing
											}
							           });
					            AlertDialog alert = builder.create();
					            alert.show();
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	
	/**
	 * すなおなスクリプトを作成する
	 */
	public static String createJavascriptTemplate_Arg1(String method) {
		// The method name goes in as given, and the one argument is left as a quoted '%s' for
		// String.format. Example: 'cb' gives "javascript:cb('%s');".
		String javascript = new StringBuilder()
		.append("javascript:")
		.append(method)
		.append("(")
		.append("'%s'")
		.append(");")
		.toString();
		
		return javascript;
	}
	/**
	 * Example: 'cb' gives "javascript:cb();".
	 */
	public static String createJavascriptArg0(String method) {
		String javascript = new StringBuilder()
		.append("javascript:")
		.append(method)
		.append("(")
		.append(");")
		.toString();

		return javascript;
	}

	/**
	 * The argument is escaped and single-quoted. Example: method 'cb' with 'x' gives
	 * "javascript:cb('x');".
	 */
	public static String createJavascriptArg1(String method, String arg1) {
		String javascript = new StringBuilder()
		.append("javascript:")
		.append(method)
		.append("(")
		.append("'").append(escapeJsString(arg1)).append("'")
		.append(");")
		.toString();
		
		return javascript;
	}

	private static String escapeJsString(String value) {
		// String.valueOf turns null into the text 'null', so a null argument reaches the page as
		// the string 'null'.
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if(c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Example: 'cb', 'a', 'b' gives "javascript:cb('a','b');", each argument escaped separately.
	 */
	public static String createJavascriptArg2(String method, String arg1, String arg2) {
		String javascript = new StringBuilder()
		.append("javascript:")
		.append(method)
		.append("(")
		.append("'").append(escapeJsString(arg1)).append("'")
		.append(",")
		.append("'").append(escapeJsString(arg2)).append("'")
		.append(");")
		.toString();
		
		return javascript;
	}
	
	public static String createJavascriptArgs(String method, String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:")
		.append(method)
		.append("(");
		// A comma goes between arguments but not after the last one, and an empty array gives
		// "javascript:cb();".
		for(int i = 0; i < args.length; i++) {
			sb.append("'").append(escapeJsString(args[i])).append("'");
			if(i+1 < args.length) sb.append(",");
		}
		sb.append(");");
		
		String javascript = sb.toString();
		
		return javascript;
	}
	
	/**
	 * The JSON text is inserted unquoted and unescaped, so it must already be a valid JavaScript
	 * expression. An empty string gives a call with no arguments.
	 */
	public static String createJavascript_ArgJSON(String method, String json) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:")
		.append(method)
		.append("(").append(json).append(");"); //無邪気に渡す
		
		String javascript = sb.toString();
		
		return javascript;
	}
	
    
	public void iconit_destroy() {
	}
	
	
    /**
     * 新規作成されたIDを返す。
     */
    private String getIconitIdByString(byte[] data) throws Exception {
        // Returns the data of the first parsed item whose data type is 10, as a String in the
        // default charset, or null when there is none. Parse errors propagate to the caller.
        ParseResult result = IconitParser.parse(data);
        for(ParseItem item : result.getItems()) {
            if (item.getDataType() == 10) {
                return new String(item.getData());
            }
        }
        return null;
    }
    
	private String getIconitParam(String iconitId) {
		// Wraps the bare id in a fixed scheme prefix so getIconitIdByString can run it through
		// IconitParser.parse.
		return "iconit://i/"+iconitId;
	}
	
	
	private void executePointMerge(
		final Activity activity,
		final WebViewStatus status,
		final String currentId,
		final String oldId
	) {
		// Only when the point mission is shown does a merge task run, from the old id to the new
		// one. Otherwise the old id is just queued in PointMissionManager for a later merge.
		if( SettingsV4.getInstance().getPointMissionShow() == true ) {
			Handler handler = status.fragment.getHandler();
			new PointMergeTask(handler, new PointMergeTask.Listener() {
				@Override
				public void onPostExecute(PointMergeResponse response) {
					try {
						// On 'OK' the agree flag is set, and a dialog appears only when more than
						// zero points were merged.
						if("OK".equals(response.result)) {
							PointMissionManager.setAgreeFlag(true);
							
							if(response.points > 0) {
								SimpleDialogFragment fragment = new SimpleDialogFragment();
								Bundle args = new Bundle();
								args.putBoolean("cancel", false);
								args.putString("message", String.format(MyApplication.getResourceString(R.string.pointmerge_success), response.points));
								fragment.setArguments(args);
								
								DialogUtil.showDialogFragment((FragmentActivity)activity, fragment);
							}
							
						} else {
							// Error code 201 matters only if the user had agreed. In that case the
							// agree flag is cleared, the old id is queued, the manager is saved
							// unconditionally and a dialog is shown. Any other error code goes to
							// onError.
							if(response.errcode == 201) {
								if(SettingsV4.getInstance().getPointMissionAgree() == true) {
									PointMissionManager.setAgreeFlag(false);

									PointMissionManager.getInstance().addHoldingData4Merge(oldId);
									PointMissionManager.getInstance().save();
									
									SimpleDialogFragment fragment = new SimpleDialogFragment();
									Bundle args = new Bundle();
									args.putBoolean("cancel", false);
									args.putString("message", String.format(MyApplication.getResourceString(R.string.pointmerge_disagree), response.points));
									fragment.setArguments(args);
									
									DialogUtil.showDialogFragment((FragmentActivity)activity, fragment);
								}
							} else {
								onError();
							}
						}
						
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError() {
					try {
						// onError saves only when addHoldingData4Merge reports true, unlike the
						// 201 path above.
						if(PointMissionManager.getInstance().addHoldingData4Merge(oldId)) {
							PointMissionManager.getInstance().save();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}).execute(currentId, oldId);
		} else {
			try {
				if(PointMissionManager.getInstance().addHoldingData4Merge(oldId)) {
					PointMissionManager.getInstance().save();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void executePointDelete(
		final Activity activity,
		final WebViewStatus status,
		final String iconitId
	) {
		// Only when the point mission is shown: the agree flag is cleared and two delete tasks
		// start for the old id. Both have null listeners, so their results are not observed here.
		if( SettingsV4.getInstance().getPointMissionShow() == true ) {
			Handler handler = status.fragment.getHandler();
			PointMissionManager.setAgreeFlag(false);
			new GMOResearchDeleteTask(handler, null).execute(activity, iconitId);
			new PointDeleteTask(handler, null).execute(iconitId);
		}
	}

}
