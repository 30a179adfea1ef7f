package com.melsatra.insta360moment.ui.freecapture.mode;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The music tracks offered for free capture: "no music" first, then the tracks listed in an asset
 * file of {@code <music name="..." file="..."/>} entries (files relative to the asset's folder).
 */
public class MusicConfig {
    public static final String NO_MUSIC_NAME = "none";

    private final List<Music> mMusics = new ArrayList<>();

    private MusicConfig() {
        mMusics.add(new Music(NO_MUSIC_NAME, ""));
    }

    /**
     * A missing or unreadable asset gives the list with "no music" only.
     */
    public static MusicConfig createFromAssets(Context context, String assetPath) {
        MusicConfig config = new MusicConfig();
        String folder = assetPath.contains("/") ? assetPath.substring(0, assetPath.lastIndexOf('/') + 1) : "";
        try (InputStream in = context.getAssets().open(assetPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "music".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String file = parser.getAttributeValue(null, "file");
                    if (name != null && file != null) {
                        config.mMusics.add(new Music(name, "file:///android_asset/" + folder + file));
                    }
                }
            }
        } catch (Exception e) {
            // no asset list: only "no music"
        }
        return config;
    }

    /**
     * Index of the track with the music's file (0 for no music), -1 when it is not listed.
     */
    public int getMusicPosition(Music music) {
        if (music == null) {
            return -1;
        }
        for (int i = 0; i < mMusics.size(); i++) {
            if (mMusics.get(i).getUrl().equals(music.getUrl())) {
                return i;
            }
        }
        return -1;
    }
}
