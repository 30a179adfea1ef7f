package com.melsatra.insta360moment.model.manager;

import com.melsatra.insta360moment.model.manager.model.Logo;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The logo stamped on the bottom of panoramas (player and exports). The choice made in
 * ChooseLogoActivity is kept in the preferences as the logo's JSON (Logo.toString) plus its type;
 * a custom logo's id is the path of its image.
 */
public class AirLogoManager {

    private static final Logger sLogger = Logger.getLogger(AirLogoManager.class);

    private static final String PREF_LOGO = "setting_logo";
    private static final String PREF_LOGO_TYPE = "setting_logo_type";

    public static final String DEFAULT_LOGO_ID = "default_logo_air_logo_black";

    /**
     * Built-in logos in the order ChooseLogoActivity shows them.
     */
    private static final String[] DEFAULT_LOGO_IDS = {
            "default_logo_none",
            "default_logo_black",
            "default_logo_white",
            "default_logo_air_logo_black",
            "default_logo_air_logo_white",
            "default_logo_air_logo_baby",
    };

    private static AirLogoManager sInstance;

    public static synchronized AirLogoManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirLogoManager();
        }
        return sInstance;
    }

    private AirLogoManager() {
    }

    public List<Logo> getDefaultLogos() {
        List<Logo> logos = new ArrayList<>();
        for (String id : DEFAULT_LOGO_IDS) {
            logos.add(new Logo(id.equals("default_logo_none") ? Logo.LogoType.NONE : Logo.LogoType.INSTA, id));
        }
        return logos;
    }

    /**
     * The chosen logo; the default one when nothing was chosen, the saved value is unreadable or
     * a custom logo's image is gone.
     */
    public synchronized Logo getCurrentLogo() {
        String json = SharedPreferenceUtils.getString(PREF_LOGO, null);
        String type = SharedPreferenceUtils.getString(PREF_LOGO_TYPE, null);
        if (json != null && type != null) {
            try {
                Logo logo = new Logo(Logo.LogoType.valueOf(type), new JSONObject(json));
                if (logo.getLogoId() != null && (!logo.isCustomLogo() || new File(logo.getLogoId()).isFile())) {
                    return logo;
                }
            } catch (JSONException | IllegalArgumentException e) {
                sLogger.e("bad saved logo: " + e);
            }
        }
        return new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_ID);
    }

    public synchronized void setCurrentLogo(Logo logo, Logo.LogoType type) {
        SharedPreferenceUtils.setString(PREF_LOGO, logo.toString());
        SharedPreferenceUtils.setString(PREF_LOGO_TYPE, type.name());
    }
}
