/*
 * Reads the mail address, mail server and token fields from a configuration JSON object; optString
 * returns an empty string when a key is absent.
 */
package ch.hin.mobile.setup;

import org.json.JSONObject;

public class ConfigurationUtil {

    public static String getEmailAddress(JSONObject jsonObject) {
        return jsonObject.optString("HINMail");
    }

    public static String getMailserver(JSONObject jsonObject) {
        return jsonObject.optString("MailServer");
    }

    public static String getToken(JSONObject jsonObject) {
        return jsonObject.optString("Token");
    }

}
