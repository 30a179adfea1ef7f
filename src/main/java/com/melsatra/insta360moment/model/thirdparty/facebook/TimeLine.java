/*
 * Holds a privacy choice for posting, an id and a display name, that is serializable and converts
 * to and from JSON under the keys "privacyId" and "privacyName". The JSON constructor keeps only
 * the three ids declared here and maps any other id to EVERYONE, with a name read from app
 * resources.
 */
package com.melsatra.insta360moment.model.thirdparty.facebook;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook timeline
 */
public class TimeLine implements Serializable {

    public static final String EVERYONE = "0";
    public static final String FRIENDS = "1";
    public static final String SELF = "2";

    private String privacyId;
    private String privacyName;

    public TimeLine(String privacyId, String privacyName) {
        this.privacyId = privacyId;
        this.privacyName = privacyName;
    }

    /**
     * JSON errors are caught and printed, not thrown, so the object can come out partly read. For
     * example, with privacyId "1" and no privacyName key, privacyId ends as "1" and privacyName as
     * null.
     */
    public TimeLine(JSONObject jsonObject) {
        try {
            String privacyId = jsonObject.getString("privacyId");
            // An unknown id such as "5" becomes EVERYONE, and any privacyName in the JSON is
            // ignored.
            if (!privacyId.equals(EVERYONE) && !privacyId.equals(FRIENDS) && !privacyId.equals(SELF)) {
                this.privacyId = EVERYONE;
                this.privacyName = AirApplication.getInstance().getString(R.string.privacy_world);
            } else {
                this.privacyId = privacyId;
                this.privacyName = jsonObject.getString("privacyName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null field is left out of the output, because put with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("privacyId", privacyId);
            jsonObject.put("privacyName", privacyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public void setPrivacyName(String privacyName) {
        this.privacyName = privacyName;
    }
}
