/*
 * Turns a message's data map into an FCMMessage: it copies the string fields, parses the badge,
 * swaps in localized text for two known message keys, decodes the icon id and logs the result. It
 * always returns a new object, and fields that could not be read stay null or 0.
 */
package jp.teldera.app_barcodereader;

import com.google.firebase.messaging.RemoteMessage;

import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.util.LogUtil;

public class FCMParser {

	public static FCMMessage parseFCMMessage(RemoteMessage message){

		FCMMessage parseMessage = new FCMMessage();

		try {
			parseMessage.messagekey = message.getData().get("message-key");
			// A missing or non-numeric badge leaves badge at its default value; the remaining
			// fields and the decode below are still read.
			try {
				parseMessage.badge = Integer.parseInt(message.getData().get("badge"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			parseMessage.iconitId = message.getData().get("iconitId");
			parseMessage.caption = message.getData().get("caption");
			parseMessage.iconType = message.getData().get("iconType");
			parseMessage.message = message.getData().get("message");

			// For NTF_MSG_DM or NTF_MSG_GM the sent message text is replaced by a string resource;
			// any other key keeps the payload's message.
			if (parseMessage.messagekey!=null)
			{
				if (parseMessage.messagekey.equals("NTF_MSG_DM"))
					parseMessage.message = MyApplication.getResourceString(R.string.notice_dm_message);
				else
				if (parseMessage.messagekey.equals("NTF_MSG_GM"))
					parseMessage.message = MyApplication.getResourceString(R.string.notice_gm_message);
			}

			if (parseMessage.iconitId!=null) {
				try {
					// A decode failure only leaves decode_iconitId null; FCMRun uses this decoded
					// field, not iconitId, for the image request.
					parseMessage.decode_iconitId = IconitParser
							.decodeIconitId(parseMessage.iconitId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogUtil.s("messagekey: " + parseMessage.messagekey);
			LogUtil.s("     badge: " + parseMessage.badge);
			LogUtil.s("   caption: " + parseMessage.caption);
			LogUtil.s("  iconType: " + parseMessage.iconType);
			LogUtil.s("  iconitId: " + parseMessage.iconitId);
			LogUtil.s("deiconitId: " + parseMessage.decode_iconitId);
		}catch(Exception e){
			e.printStackTrace();
		}
		return parseMessage;

	}

}
