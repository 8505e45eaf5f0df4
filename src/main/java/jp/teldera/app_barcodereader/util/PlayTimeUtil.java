/*
 * Opens the Playtime SDK catalog after a server check: PlaytimePlayTask runs first, and only an
 * "OK" result leads to building the options and showing the catalog. The caller's
 * PlayTimeLaunchListener learns of opening and closing through a catalog listener registered on
 * the SDK. It learns of failures from the task, from the launch, or from any exception. destroy
 * removes that catalog listener again.
 */
package jp.teldera.app_barcodereader.util;

import android.app.Activity;
import android.os.Handler;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeCatalogLaunchListener;
import io.privonor.sdk.PlaytimeCatalogListener;
import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.PlaytimeOptions;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.connect.playtime.PlaytimePlayTask;
import jp.teldera.app_barcodereader.model.json.response.PlaytimePlayResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;


public class PlayTimeUtil {

    /**
     * Sent as the SDK hash with every catalog request.
     */
    private static final String PLAYTIME_SDK_HASH = "YOUR_PLAYTIME_SDK_HASH";

    /**
     * Playtimeのカタログを開く
     * @param activity
     * @param handler
     * @param listener
     */
    public static void launch(Activity activity, Handler handler, PlayTimeLaunchListener listener) {
        if (activity == null) {
            return;
        }
        // execute runs the task asynchronously, so launch logs its end and returns before any
        // response arrives.
        new PlaytimePlayTask(handler, new PlaytimePlayTask.Listener() {
            @Override
            public void onPostExecute(PlaytimePlayResponse response) {
                try {
                    if ("OK".equals(response.result)) {
                        // The user ID is the device ID plus an environment suffix, keeping test
                        // and live users apart; for example, device ID abc gives abc_prod with a
                        // production config and abc_dev otherwise.
                        String userName = PointMissionManager.getInstance().getDeviceId(activity) + "_" + (ConnectConfig.isProductuon() ? "prod" : "dev");
                        PlaytimeOptions playtimeOptions = new PlaytimeOptions().setUserId(userName)
                                .setSDKHash(PLAYTIME_SDK_HASH);
                        // The catalog listener is set on the SDK as a whole, so each launch
                        // replaces the one before it. It stays registered until destroy is called.
                        Playtime.setCatalogListener(new PlaytimeCatalogListener() {
                            @Override
                            public void onCatalogOpened(String s) {
                                LogUtil.s("PlaytimeCatalogListener#onCatalogOpened: type=" + s);
                                if (listener != null) {
                                    listener.onOpened();
                                }
                            }

                            @Override
                            public void onCatalogClosed(String s) {
                                LogUtil.s("PlaytimeCatalogListener#onCatalogClosed: type=" + s);
                                if (listener != null) {
                                    listener.onClosed();
                                }
                            }
                        });
                        Playtime.showCatalog(activity, playtimeOptions, new PlaytimeCatalogLaunchListener() {
                            @Override
                            public void onCatalogLaunched() {
                                LogUtil.s("PlaytimeCatalogLaunchListener#onCatalogLaunched");
                            }

                            @Override
                            public void onError(PlaytimeException error) {
                                LogUtil.s("PlaytimeCatalogLaunchListener#onError: message=" + error.getMessage());
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
                        // The return skips the onError call below. A non-OK result, a null
                        // response or a thrown exception all reach that onError.
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                onError();
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
            }
        }).execute(activity);
        LogUtil.s("PlayTimeUtil#launch end");
    }

    public static void destroy() {
        try {
            Playtime.removeCatalogListener();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callbacks for one launch. onOpened and onClosed come from the catalog listener; onError
     * comes from a failed task, a launch error or an exception. A null listener is allowed, since
     * every call is null-checked.
     */
    public interface PlayTimeLaunchListener {
        void onOpened();
        void onClosed();
        void onError();
    }
}
