/*
 * Launches activities through an Intent subclass that can carry a chain of follow-on activities in
 * its extras. It also keeps one static stack of live activities so they can be removed or finished
 * together. A caller uses createIntent, which pushes the caller, then setCallActivity and
 * optionally appendAutoCallActivity or putActivity, and then starts the activity. Starting first
 * runs setupForCallActivity, which writes indexed entries, counts and a time stamp. The launched
 * activity calls parseIntent to rebuild an instance aimed at the next link and to push itself.
 * hasNext then decides whether post should continue the chain.
 */
package jp.teldera.app_barcodereader.model.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

import jp.teldera.app_barcodereader.util.LogUtil;

/***********************************************************
 *
 * 現在実行中のアクティビティから他アクティビティを累積して
 * 呼び出す必要のある場合に、スタック管理を行いつつ
 * アクティビティを起動するクラスです。
 *
 * ・実行時は本クラスを生成して呼び出し先を作成します。
 * ・呼び出し先では parseIntent で呼び出し情報を取り出します。
 * ・スタックへの登録には pushActivity メソッドを使用します。
 ***********************************************************/
public class IconitStackIntent extends Intent {
    // 呼び出し前の待ち時間(ミリ秒)をセットするキー
	public static final String NEXT_ACTIVTY_DELAY = "nextActivityDelay";
    // 次アクティビティに渡される情報のキー
	public static final String NEXT_ACTIVTY = "nextActivity";
	/**
	 * Number of indexed follow-on entries written under NEXT_ACTIVTY plus an index.
	 */
	public static final String NEXT_ACTIVTY_COUNT = "nextActivityCount";

	// 呼び出し先で展開するセットアップ情報のキー
	public static final String NEXT_SETUP = "nextSetup";

	/**
	 * Equals NEXT_ACTIVTY + 0, the first indexed entry setupForCallActivity writes, so the
	 * receiver finds its next target here.
	 */
	public static final String NEXT_FIRST_ACTIVTY = "nextActivity0";
	public static final String NEXT_FIRST_SETUP = "nextSetup0";

	/**
	 * Holds the sender's System.currentTimeMillis() at setup; parseIntent accepts the chain only
	 * within ENABLE_TIME after it.
	 */
	public static final String NEXT_VALIDATED_DATE = "nextTime";

	/**
	 * Entries are stored under this key plus an index, counted by PARAM_ACTIVITIES_COUNT;
	 * PARAM_CALL_ACTIVITY carries the sender's simple class name.
	 */
	public static final String PARAM_ACTIVITIES = "paramActivities";
	public static final String PARAM_ACTIVITIES_COUNT = "paramActivitiesCount";
	public static final String PARAM_CALL_ACTIVITY = "paramCallActivity";

	private Activity activity;

	/**
	 * nextArray holds the activities to chain after the target; putArray holds entries that are
	 * only passed along.
	 */
	private ArrayList<ActivityInformation> nextArray = new ArrayList<ActivityInformation>();
	private ArrayList<ActivityInformation> putArray = new ArrayList<ActivityInformation>();

    // 次呼び出しが許される時間 アクティビティ呼び出しの妥当性を判断する際に用いる
	public final static int ENABLE_TIME = 1000 * 20;

	/**
	 * Shared by every instance; the static mutators also lock the class.
	 */
	static Stack<Activity> activityStack = new Stack<Activity>();

	private IconitStackIntent(Activity a) {
		activity = a;
	}

	/**
	 * インスタンスを生成し、呼び出し元アクティビティをただちにスタックに追加する
	 */
	public static synchronized IconitStackIntent createIntent(Activity a) {
		IconitStackIntent intent = new IconitStackIntent(a);
		pushActivity(a);
		return intent;
	}

	/**
	 * 指定クラス名のアクティビティから呼び出されたのかどうかを判断する
	 */
	public static boolean checkCallActivityName(Activity activity, String clsName) {
		try {
			// Any failure, such as missing extras, yields false; compare against a simple class
			// name, since that is what setupForCallActivity writes.
			String cls = activity.getIntent().getExtras().getString(PARAM_CALL_ACTIVITY, "");
			if (cls.equals(clsName)) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * スタックに未登録の場合のみアクティビティを積む
	 */
	public static synchronized void pushActivity(Activity a) {
		// The equals-based check keeps an activity from being pushed twice.
		if (activityStack.indexOf(a) == -1) {
			activityStack.push(a);
		}
	}

	/**
	 * 起動されたアクティビティのIntentから呼び出し情報を取り出したインスタンスを返す。
	 * 前回の呼び出しから20秒を超えている場合は次のアクティビティを呼び出さない。
	 */
	public static IconitStackIntent parseIntent(Activity a) {
		IconitStackIntent intent = new IconitStackIntent(a);

		if (a != null) {
			Intent i = a.getIntent();
			if (i != null) {
				Bundle extras = i.getExtras();
				if (extras != null && extras.containsKey(IconitStackIntent.NEXT_FIRST_ACTIVTY)) {
					try {
						ActivityInformation nextInfo = (ActivityInformation) extras.getSerializable(IconitStackIntent.NEXT_FIRST_ACTIVTY);
						int next_count = extras.getInt(IconitStackIntent.NEXT_ACTIVTY_COUNT);
						intent.setCallActivity(nextInfo);
						// Copies the first entry to NEXT_SETUP on the activity's own intent, where
						// post later reads its map.
						i.putExtra(NEXT_SETUP, extras.getSerializable(IconitStackIntent.NEXT_FIRST_ACTIVTY));
						// Entries 1 to count-1 become this instance's follow-ons and are
						// re-indexed from 0 at the next setup: [B, C] sent to X gives X the target
						// B and the single follow-on C.
						for (int k = 1; k < next_count; k++) {
							ActivityInformation nextAddInfo = (ActivityInformation) extras.getSerializable(IconitStackIntent.NEXT_ACTIVTY + k);
							intent.appendAutoCallActivity(nextAddInfo);
						}
						// Removing the chain keys from the activity's intent means a later
						// parseIntent on it finds no chain.
						i.removeExtra(IconitStackIntent.NEXT_FIRST_ACTIVTY);
						i.removeExtra(IconitStackIntent.NEXT_ACTIVTY_COUNT);
						long validatedTime = extras.getLong(IconitStackIntent.NEXT_VALIDATED_DATE);
						// A future stamp, or one older than ENABLE_TIME, clears the NEXT_ACTIVTY
						// marker so hasNext is false. For example, sent at 1000 and parsed at
						// 25000 gives 25000 > 21000, so the chain is rejected.
						if (validatedTime > System.currentTimeMillis()) {
							intent.removeExtra(NEXT_ACTIVTY);
						} else if (System.currentTimeMillis() > validatedTime + ENABLE_TIME) {
							intent.removeExtra(NEXT_ACTIVTY);
							LogUtil.out("無効な日付: " + validatedTime);
						} else {
							intent.putExtra(NEXT_ACTIVTY, 0);
						}
						synchronized (activityStack) {
							activityStack.push(a);
						}
					} catch (Throwable e) {
						LogUtil.out(e);
					}
				}
			}
		}

		return intent;
	}

	public static boolean hasActivity(Activity activity) {
		return activityStack.lastIndexOf(activity) != -1;
	}

	/**
	 * スタックから取り除いてアクティビティを終了する
	 */
	public static synchronized void finish(Activity a) {
		remove(a);
		a.finish();
	}

	/**
	 * Pops until the stack throws EmptyStackException. The excluded activity is popped too, so it
	 * leaves the stack without being finished.
	 */
	public static synchronized void finishAll(Activity exclude) {
		try {
			while (true) {
				Activity a = activityStack.pop();
				if (a == null) {
					break;
				}
				if (exclude != null && exclude.equals(a)) {
					continue;
				} else {
					try {
						a.finish();
					} catch (Exception e) {
					}
				}
			}
		} catch (EmptyStackException e) {
			// スタックが空になったら終了
		}
	}

	/**
	 * スタックから指定アクティビティを取り除く
	 */
	public static synchronized void remove(Activity a) {
		// Only the topmost occurrence is removed.
		int index = activityStack.lastIndexOf(a);
		if (index != -1) {
			activityStack.remove(index);

		}
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * セットアップした呼び出しを開始する
	 */
	public void startActivity() {
		if (activity == null) {
			return;
		}
		// Setup must run first because the launched activity reads these extras from this intent.
		setupForCallActivity();
		activity.startActivity(this);
	}

	public void startActivityForResult(int requestCode) {
		startActivityForResult(requestCode, null);
	}

	public void startActivityForResult(int requestCode, Bundle options) {
		if (activity == null) {
			return;
		}
		setupForCallActivity();
		activity.startActivityForResult(this, requestCode, options);
	}

	public void startActivityForResult(Fragment fragment, int requestCode) {
		setupForCallActivity();
		fragment.startActivityForResult(this, requestCode);
	}

	/**
	 * 呼び出し先のアクティビティ情報をセットする
	 */
	public void setCallActivity(ActivityInformation nextInfo) {
		if (activity == null) {
			return;
		}
		putExtra(NEXT_ACTIVTY_DELAY, nextInfo.getDelay());
		// Calling super.setClass bypasses the override below, which would reset the delay just
		// stored to 0.
		super.setClass(activity, nextInfo.getActivity());
	}

	public void setCallActivity(Class<?> cls) {
		if (activity == null) {
			return;
		}
		putExtra(NEXT_ACTIVTY_DELAY, 0);
		super.setClass(activity, cls);
	}

	@Override
	public Intent setClass(Context packageContext, Class<?> cls) {
		Intent intent = super.setClass(packageContext, cls);
		// Any direct setClass call resets the delay, so post then starts at once.
		putExtra(NEXT_ACTIVTY_DELAY, 0);
		return intent;
	}

	/**
	 * 呼び出し先と、その次に呼び出すアクティビティ情報をセットする
	 */
	public void setCallActivity(ActivityInformation nextInfo, ActivityInformation nextInfo2) {
		setCallActivity(nextInfo);
		// Clearing makes nextInfo2 the only follow-on.
		nextArray.clear();
		nextArray.add(nextInfo2);
	}

	public void appendAutoCallActivity(ActivityInformation nextInfo) {
		nextArray.add(nextInfo);
	}

	public void putActivity(ActivityInformation putInfo) {
		putArray.add(putInfo);
	}

	public void setupForCallActivity() {
		if (activity != null) {
			// Indices run from 0 in list order, matching the keys parseIntent reads back.
			putExtra(NEXT_ACTIVTY_COUNT, nextArray.size());
			putExtra(NEXT_VALIDATED_DATE, System.currentTimeMillis());
			putExtra(PARAM_ACTIVITIES_COUNT, putArray.size());
			putExtra(PARAM_CALL_ACTIVITY, activity.getClass().getSimpleName());
			int k = 0;
			for (ActivityInformation o : nextArray) {
				LogUtil.out("newset: nextActivity" + k);
				putExtra(IconitStackIntent.NEXT_ACTIVTY + k, o);
				k++;
			}
			k = 0;
			for (ActivityInformation o : putArray) {
				putExtra(IconitStackIntent.PARAM_ACTIVITIES + k, o);
				k++;
			}
		}
	}

	/**
	 * 次のアクティビティ呼び出しが有効かどうかを判定する
	 */
	public boolean hasNext() {
		if (hasExtra(NEXT_ACTIVTY)) {
			return true;
		}
		return false;
	}

	/**
	 * 呼び出し先クラス情報に基づいて、待ち時間後に次のアクティビティを起動する
	 */
	public void post() {
		if (activity == null) {
			return;
		}
		int delay = 0;
		if (hasExtra(NEXT_ACTIVTY_DELAY)) {
			delay = getExtras().getInt(NEXT_ACTIVTY_DELAY);
		}
        // セットアップが存在する場合は事前に各種Extraを展開しておく
		if (activity.getIntent().hasExtra(NEXT_SETUP)) {
			// Map values are cast to Serializable and copied into this outgoing intent.
			ActivityInformation setupInfo = (ActivityInformation) activity.getIntent().getSerializableExtra(NEXT_SETUP);
			if (setupInfo != null) {
				if (setupInfo.hasMap()) {
					HashMap<String, Object> buff = setupInfo.getMap();
					for (String key : buff.keySet()) {
						Serializable value = (Serializable) buff.get(key);
						putExtra(key, value);
					}
				}
			}
		}
		if (delay == 0) {
			startActivity();
		} else {
			// The no-argument Handler binds to the current thread's Looper, so a delayed post
			// needs a thread that has one.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity();
				}
			}, delay);
		}
	}

	public Intent getIntent() {
		return this;
	}


}
