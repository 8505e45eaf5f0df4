/*
 * Holds serializable notification settings: message, sound and vibration flags, a retry flag and a
 * token. The token is handed out by getTokenIfEnable only while the message flag is on.
 */
package jp.teldera.app_barcodereader.model.basic;

import java.io.Serializable;

public class Notification implements Serializable {
    private static final long serialVersionUID = 7478275793293598885L;

    private boolean messageState;
    private boolean soundState;
    private boolean vibState;
    private String token;
    private boolean retry;

    public Notification() {
        // Clears the three flags; token stays null and retry false by default.
        resetAll();
    }

    /**
     * Copies the token and three flags but not retry, which stays false in the copy.
     */
    public Notification(Notification param) {
        if (param.token != null) {
            this.token = new String(param.token);
        }
        this.messageState = param.messageState;
        this.soundState = param.soundState;
        this.vibState = param.vibState;
    }

    public void setSoundPlay(boolean soundState) {
        this.soundState = soundState;
    }

    public boolean isSoundPlay() {
        return soundState;
    }

    public void setVibration(boolean vibState) {
        this.vibState = vibState;
    }

    public boolean isVibration() {
        return vibState;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void resetAll() {
        this.setMessageState(false);
        this.setSoundPlay(false);
        this.setVibration(false);
    }

    public void resetToken() {
        // Also turns messaging off, so getTokenIfEnable returns null.
        this.setToken(null);
        this.setMessageState(false);
    }

    public String getToken() {
        return token;
    }

    /**
     *
     * 状態を確認しトークンを返却する。 メッセージの有効状態に応じた戻り値とする。
     */

    public String getTokenIfEnable() {

        if (messageState) {
            return this.token;
        }

        return null;
    }

    public boolean hasToken() {
        // An empty string counts as no token.
        return this.token != null && token.length() != 0;
    }


    /**
     *
     * 通知状態チェックしつつトークンの有無を判定する
     */
    public boolean hasTokenIfEnable() {
        // False when messaging is off or the token is null or empty.
        String token = getTokenIfEnable();
        if (token != null && token.length() > 0) {
            return true;
        }

        return false;
    }

    public void setMessageState(boolean messageState) {
        this.messageState = messageState;
    }

    public boolean isEnableMessageState() {
        return messageState;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
