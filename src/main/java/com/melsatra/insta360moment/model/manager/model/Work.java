/*
 * Abstract model of a captured photo or video. Subclasses supply file access, size, name and
 * thumbnails through the abstract methods, while the concrete getters here read capture settings
 * from the shared ARObject metadata. The mARObject field must be set by the subclass before those
 * getters run. Works sort by creation time through compareTo, and getDetailType classifies a work
 * from its name, gamma mode and frame rate.
 */
package com.melsatra.insta360moment.model.manager.model;

import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.model.manager.AirSensorManager;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;

public abstract class Work implements Serializable, Comparable {

    /**
     * Example: a creation time of 100 against 200 gives -1, and 200 against 100 gives 1.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        // Equal creation times yield 0. Non-Work arguments yield -1.
        if (!(another instanceof Work)) return -1;
        long otherTime = ((Work) another).getCreateTime();
        return getCreateTime() > otherTime ? 1 : (getCreateTime() < otherTime ? -1 : 0);
    }

    /**
     * This class's getDetailType returns only NORMAL, LOG, BULLET_TIME, FPS_60, PRO_8K and
     * PRO_8K3D; RAW comes from USBWork.
     */
    public enum DetailType {
        NORMAL,
        RAW,
        LOG,
        BULLET_TIME,
        FPS_60,
        PRO_8K,
        PRO_8K3D,
        VRV,
        VRV_3D,
    }

    public interface IWorkLoadThumbListener {
        void onExtraThumbnailLoadFinish(int code);
    }

    public abstract Work setGyroAutoEnabled(boolean gyroAutoEnabled);

    public abstract Work setGps(Location gps);

    public abstract Work setEuler(Euler euler);

    public abstract Work setStyleFilter(StyleFilter styleFilter);

    public abstract Work setGyro(AirSensorManager.AirGyro gyro);

    public abstract Work setBeautyFilterLevel(int beautifyFilterLevel);

    public abstract Work setRemovePurpleBoundary(boolean removePurpleBoundary);

    public abstract Work setCreationTime(long time);

    public abstract int getBitrate();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getUrl();

    public abstract String getName();

    public abstract boolean isPhoto();

    public abstract boolean isVideo();

    public abstract boolean isUnPanorama();

    public abstract long getSize();

    public abstract long getCreateTime();

    public abstract long getDuration();

    public abstract void save();

    public abstract void saveExif(Location location, long timestamp);

    public abstract boolean delete();

    public abstract void loadThumb(IWorkLoadThumbListener listener);

    public abstract boolean isThumbSourceAvailable();

    public abstract String getThumbSourcePath();

    public abstract Work setSerial(String serial);

    public abstract Work setOffset(String quaternionOffset);

    public abstract Work setOriginalOffset(String quaternionOriginalOffset);

    public abstract Work setLogoEnabled(boolean enable);

    public abstract Work setCameraType(String cameraType);

    public abstract Work setIP(String ip);

    public abstract Work setFirmwareVersionName(String firmwareVersionName);

    public abstract Work setAntiShakeEnabled(boolean antiShakeEnabled);

    /**
     * Package-private metadata shared with subclasses. Every getter below except getSerial
     * dereferences it without a null check.
     */
    ARObject mARObject;
    /**
     * Lazily opened media source that subclasses may reuse for width and height.
     */
    ISource mSource;
    /**
     * Cached media values, where 0 means not yet computed.
     */
    int mBitrate = 0;
    int mWidth = 0;
    int mHeight = 0;

    /**
     * Only photos can report automatic gyro, whatever the metadata flag says.
     */
    public boolean isGyroAutoEnabled() {
        return isPhoto() && mARObject.isGyroEnabled();
    }

    public Gyro getGyro() {
        return mARObject.getGyro();
    }

    /**
     * Builds a new gyro controller from the stored gyro data on each call and converts its
     * quaternion to a rotation matrix.
     */
    public Matrix4 getGyroAutoMatrix() {
        return new CImageGyroController(getGyro()).getGyroQuaternion().toRotationMatrix();
    }

    public Euler getEuler() {
        return mARObject.getEuler();
    }

    public Matrix4 getEulerMatrix(){
        return GestureController.getMatrixFromEuler(getEuler());
    }

    public boolean isEulerEnabled() {
        return mARObject.isEulerEnabled();
    }

    /**
     * An explicit INSTA_LOGO type enables the logo. An unknown type falls back to the trigger
     * source, enabling it only for USB, and every other logo type disables it.
     */
    public boolean isLogoEnabled() {
        switch (getLogoType()) {
            case INSTA_LOGO:
                return true;
            case UNKNOWN_LOGO_TYPE:
                switch (ExtraMetadata.TriggerSource.fromValue(mARObject.getTriggerSource())) {
                    case USB:
                        return true;
                }
                return false;
            default:
                return false;
        }
    }

    public ExtraMetadata.ExtraUserOptions.LogoType getLogoType() {
        return ExtraMetadata.ExtraUserOptions.LogoType.fromValue(mARObject.getLogoType());
    }

    /**
     * A null filter name matches a supported filter whose name is also null. If nothing matches,
     * the original filter is returned.
     */
    public StyleFilter getStyleFilter() {
        String filterName = mARObject.getFilter();
        for (StyleFilter styleFilter : SystemUtils.getSupportedStyleFilterList())
            if (styleFilter.getFilterName() == null && filterName == null
                    || styleFilter.getFilterName() != null && styleFilter.getFilterName().equals(filterName))
                return styleFilter;
        return StyleFilterOriginal.getInstance();
    }

    /**
     * Example: "Beautify3" gives 3. Null, "none" or an unparsable value gives 0, and parse errors
     * are only printed.
     */
    public int getBeautyFilterLevel() {
        String beFilter = mARObject.getBeFilter();
        int level = 0;
        if (beFilter != null && !beFilter.equals("none")) {
            try {
                level = Integer.valueOf(beFilter.replaceFirst("Beautify", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return level;
    }

    /**
     * Requires all three: a video, gyro data present, and the apply flag set.
     */
    public boolean isAntiShakeEnabled() {
        return isVideo() && mARObject.hasVideoGyroData() && mARObject.isVideoGyroApply();
    }

    public boolean hasAntiShakeData() {
        return mARObject.hasVideoGyroData();
    }

    public boolean isRemovePurpleBoundary() {
        return mARObject.isRmPurple();
    }

    public String getSerial() {
        return mARObject == null ? null : mARObject.getSerialNumber();
    }

    public Gps getGps() {
        return mARObject.getGps();
    }

    /**
     * A null or empty offset counts as no offset.
     */
    public boolean hasOffset() {
        return !TextUtils.isEmpty(getOffset());
    }

    public String getOffset() {
        return mARObject.getOffset();
    }

    public String getOriginalOffset() {
        return mARObject.getOriginalOffset();
    }

    public String getCameraType() {
        return mARObject.getCameraType();
    }

    /**
     * Names starting "PIC_" and containing "pano" give PRO_8K, or containing "3d" give PRO_8K3D;
     * other "PIC_" names fall through. A "log" gamma mode gives LOG for photos and videos.
     * Otherwise video frame rates of 115–125 give BULLET_TIME and 55–65 give FPS_60, so 120 gives
     * BULLET_TIME, 60 gives FPS_60 and 30 gives NORMAL.
     */
    public DetailType getDetailType() {
        String workName = getName();
        if (workName.startsWith("PIC_")) {
            if (workName.contains("pano")) {
                return DetailType.PRO_8K;
            } else if (workName.contains("3d")) {
                return DetailType.PRO_8K3D;
            }
        }
        String gammaMode = mARObject.getGammaMode();
        if (gammaMode == null || !gammaMode.equals("log")) {
            if (isVideo()) {
                int fps = mARObject.getFrameRate();
                if (fps >= 115 && fps <= 125) {
                    return DetailType.BULLET_TIME;
                } else if (fps >= 55 && fps <= 65) {
                    return DetailType.FPS_60;
                } else {
                    return DetailType.NORMAL;
                }
            } else {
                return DetailType.NORMAL;
            }
        } else {
            return DetailType.LOG;
        }
    }

    public int getFps() {
        return mARObject.getFrameRate();
    }

    private String mHeaderTitle;
}
