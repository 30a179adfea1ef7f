/*
 * Gives named, typed properties over an ExtraBundle, each reading and writing one fixed string key
 * such as "gyro" or "frame_rate". Scalars and strings use the bundle's typed calls, while Euler,
 * Gyro, Orientation, Gps and ByteString values are stored as Serializable and cast back on read.
 * Missing keys yield defaults that differ per property: zero, false or null for most, -1 for the
 * version and some time and index fields, true for the two enabled flags, and a new empty object
 * for Euler and Gyro.
 */
package com.melsatra.extradata;

import okio.ByteString;

/**
 * Extra Data object can save multiple type Data
 *
 * the key and value in Extra Data is based on the Bundle,
 * different property can  get using  property getter and setter
 *
 *
 * extra data Class is based on the ExtraBundle, you don't use this class directly
 */

class ExtraData extends ExtraBundle implements ExtraDataConstant{

    public Euler getEuler(){
        Euler euler = null;
        // A stored value of a type other than Euler makes this cast throw ClassCastException.
        if(containsKey("euler")){
           euler = (Euler)getSerializable("euler");
        }
        // An absent key or a stored null gives a new Euler, so callers never get null; the new
        // object is not put back, so each later call gets a fresh one until setEuler stores one.
        if(null == euler){
            euler = new Euler();
        }
        return euler;
    }

    public void setEuler(Euler euler){
        putSerializable("euler",euler);
    }

    public int getLogoType(){
        return getInt("logo_type");
    }

    public void setLogoType(int value){
        putInt("logo_type",value);
    }

    public Gyro getGyro(){
        Gyro gyro = null;
        if(containsKey("gyro")){
            gyro = (Gyro)getSerializable("gyro");
        }
        // As in getEuler, the result is never null, and the default Gyro is not stored.
        if(null == gyro){
            gyro = new Gyro();
        }
        return gyro;
    }

    public void setGyro(Gyro gyro){
        putSerializable("gyro",gyro);
    }

    public Orientation getOrientation(){
        // Unlike Euler and Gyro, this returns null when nothing is stored.
        if(containsKey("orientation")){
           return (Orientation)getSerializable("orientation");
        }
        return null;
    }

    public void setOrientation(Orientation orientation){
        putSerializable("orientation",orientation);
    }

    public String getOffset(){
        return getString("offset");
    }

    public void setOffset(String offset){
        putString("offset",offset);
    }
    //camera type
    public String getCameraType(){
        return getString("camera_type");
    }

    public void setCameraType(String cameraType){
        putString("camera_type",cameraType);
    }

    //fw version
    public String getFWVersion(){return getString("fw_version");}

    public void setFWVersion(String FWVersion){
        putString("fw_version", FWVersion);
    }

    //frame rate
    public int getFrameRate(){return getInt("frame_rate");}

    public void setFrameRate(int frameRate){
        putInt("frame_rate", frameRate);
    }

    //version
    public int getVersion(){return getInt("version", -1);}

    /**
     * The getter reads this key with a default of -1, so -1 means no version was ever set.
     */
    public void setVersion(int version){putInt("version", version);}

    //file type
    public String getFileType(){return getString("file_type");}

    public void setFileType(String fileType){
        putString("file_type", fileType);
    }

    //serial number
    public String getSerialNumber(){return getString("serial_number");}

    public void setSerialNumber(String serialNumber){
        putString("serial_number", serialNumber);
    }

    //gamma mode
    public String getGammaMode(){return getString("gamma_mode");}

    public void setGammaMode(String gammaMode){
        putString("gamma_mode", gammaMode);
    }

    //IP
    public String getIp(){return getString("ip");}

    public void setIp(String ip){
        putString("ip", ip);
    }

    //filter
    public String getFilter(){return getString("filter");}

    public void setFilter(String filter){
        putString("filter", filter);
    }

    //be filter
    public String getBeFilter(){return getString("be_filter");}

    public void setBeFilter(String beFilter){
        putString("be_filter", beFilter);
    }

    //rm purple
    public boolean isRmPurple(){
        return getBoolean("rm_purple");
    }

    public void setRmPurple(boolean isRmPurple){
        putBoolean("rm_purple", isRmPurple);
    }

    //dimension
    public int[] getDimension(){
        // Returns null when absent; when present, the array is whatever was stored, which
        // setDimension(int, int) fills as {width, height}.
        if(containsKey("dimension")){
            return getIntArray("dimension");
        }
        return null;
    }

    public void setDimension(int width, int height){
        // The order is fixed: index 0 is width and index 1 is height, so setDimension(3840, 1920)
        // stores {3840, 1920}.
        putIntArray("dimension", new int[]{width, height});
    }

    public void setDimension(int[] dimension){
        // Stores the array as passed; readers of index 0 and 1 rely on the caller giving width,
        // then height.
        putIntArray("dimension", dimension);
    }

    //euler enabled
    public boolean isEulerEnabled(){
        // Defaults to true, so a bundle that never set this key treats Euler data as enabled;
        // isGyroEnabled works the same way.
        return getBoolean("euler_enabled", true);
    }

    public void setEulerEnabled(boolean eulerEnabled){
        putBoolean("euler_enabled", eulerEnabled);
    }

    //gyro enabled
    public boolean isGyroEnabled(){
        return getBoolean("gyro_enabled", true);
    }

    public void setGyroEnabled(boolean gyroEnabled){
        putBoolean("gyro_enabled", gyroEnabled);
    }

    //origin offset
    public String getOriginalOffset(){return getString("original_offset");}

    public void setOriginalOffset(String originalOffset){
        putString("original_offset", originalOffset);
    }

    //file size
    public long getFileSize(){return getLong("file_size");}

    public void setFileSize(long fileSize){
        putLong("file_size", fileSize);
    }

    //hdr identifier
    public String getHDRIdentifier(){return getString("hdr_identifier");}

    public void setHDRIdentifier(String hdrIdentifier){
        putString("hdr_identifier", hdrIdentifier);
    }

    /**
     * Reads 0 when the key is missing, like getFileSize and getFirstFrameTimestamp.
     */
    public long getFileLastModifiedTime(){return getLong("file_last_modified_time");}

    public void setFileLastModifiedTime(long fileLastModifiedTime){
        putLong("file_last_modified_time", fileLastModifiedTime);
    }

    //fist frame timestamp
    public long getFirstFrameTimestamp(){return getLong("first_frame_timestamp");}

    public void setFirstFrameTimestamp(long firstFrameTimestamp){
        putLong("first_frame_timestamp", firstFrameTimestamp);
    }

    //creation time
    public long getCreationTime(){return getLong("create_time", -1);}

    /**
     * The getter reads "create_time" with a default of -1, and getExportTime does the same for
     * "export_time", so -1 marks an unset time while the other long time getters here default to
     * 0.
     */
    public void setCreationTime(long creationTime){putLong("create_time", creationTime);}

    public long getExportTime(){return getLong("export_time", -1);}

    public void setExportTime(long exportTime){putLong("export_time", exportTime);}

    //trigger source
    public int getTriggerSource(){return getInt("trigger_source");}

    public void setTriggerSource(int shootType){
        putInt("trigger_source", shootType);
    }

    //time total
    public int getTotalTime(){return getInt("total_time");}

    public void setTotalTime(int timeTotal){
        putInt("total_time", timeTotal);
    }

    //hdr state
    public int getHDRState(){return getInt("hdr_state");}

    public void setHDRState(int hdrState){
        putInt("hdr_state", hdrState);
    }

    //gyro calibrate mode
    public int getGyroCalibrateMode(){return getInt("thumbnail_gyro_calibrate_mode");}

    /**
     * Stored under "thumbnail_gyro_calibrate_mode", the key that code outside this class must use
     * to reach the same value.
     */
    public void setGyroCalibrateMode(int gyroCalibrateMode){
        putInt("thumbnail_gyro_calibrate_mode", gyroCalibrateMode);
    }

    //thumb gyro index
    public int getThumbGyroIndex(){return getInt("thumbnail_gyro_index", -1);}

    /**
     * The getter defaults to -1 when this key is missing, so 0 is a real index.
     */
    public void setThumbGyroIndex(int thumbGyroIndex){
        putInt("thumbnail_gyro_index", thumbGyroIndex);
    }

    //thumb gyro timestamp
    public long getThumbGyroTimestamp(){return getLong("thumbnail_gyro_timestamp", -1);}

    public void setThumbGyroTimestamp(long thumbGyroTimestamp){
        // Its getter likewise returns -1 when the key is unset.
        putLong("thumbnail_gyro_timestamp", thumbGyroTimestamp);
    }

    //extra data version
    public int getExtraDataVersion(){return getInt("extra_data_version", -1);}

    //image translate
    public int[] getImageTranslate(){
        // Null when absent; setImageTranslate(int, int) stores {left, bottom} in that order.
        if(containsKey("image_translate")){
            return getIntArray("image_translate");
        }
        return null;
    }

    public void setImageTranslate(int left, int bottom){
        putIntArray("image_translate", new int[]{left, bottom});
    }

    public void setImageTranslate(int[] imageTranslate){
        putIntArray("image_translate", imageTranslate);
    }

    //GPS
    public Gps getGps(){
        if(containsKey("gps")){
            return (Gps)getSerializable("gps");
        }
        return null;
    }

    public void setGps(Gps gps){
        putSerializable("gps",gps);
    }

    //video thumbnail
    public ByteString getThumbnailData(){
        // The key holds an okio ByteString, which is Serializable and so can travel inside the
        // bundle; a value of any other type makes the cast throw ClassCastException.
        if(containsKey("video_thumbnail_data")){
            return (ByteString) getSerializable("video_thumbnail_data");
        }
        return null;
    }

    public void setThumbnailData(ByteString thumbnailData){
        putSerializable("video_thumbnail_data",thumbnailData);
    }

    //video gyro
    public boolean isVideoGyroApply(){
        // The video gyro block is written as five separate keys (apply flag, count, data type,
        // time offset and data) by the setters below; each reads independently, giving false, 0 or
        // null when missing.
        return getBoolean("video_gyro_isapply");
    }

    public int getVideoGyroCount(){return getInt("video_gyro_count");}

    public int getVideoGyroDataType(){return getInt("video_gyro_data_type");}

    public long getVideoGyroTimeOffset(){return getLong("video_gyro_time_offset");}

    public ByteString getVideoGyroData(){
        if(containsKey("video_gyro_data")){
            return (ByteString) getSerializable("video_gyro_data");
        }
        return null;
    }
    public void setVideoGyroApply(boolean gyroIsApply){
        putBoolean("video_gyro_isapply", gyroIsApply);
    }
    public void setVideoGyroCount(int gyroCount){
        putInt("video_gyro_count", gyroCount);
    }

    public void setVideoGyroDataType(int gyroType){
        putInt("video_gyro_data_type", gyroType);
    }

    public void setVideoGyroTimeOffset(long timeOffset){
        putLong("video_gyro_time_offset", timeOffset);
    }
    public void setVideoGyroData(ByteString thumbnailData){
        // Stored under "video_gyro_data", the key that getVideoGyroData reads.
        putSerializable("video_gyro_data",thumbnailData);
    }

}
