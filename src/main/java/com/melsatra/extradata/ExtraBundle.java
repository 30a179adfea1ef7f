/*
 * Wraps an Android Bundle so callers put and get typed values by string key, with nearly every
 * method forwarding to the same-named Bundle call. It crosses process boundaries as a Parcelable
 * by writing and reading that single Bundle. clone and copy produce a new wrapper that shares the
 * same Bundle rather than duplicating its entries.
 */
package com.melsatra.extradata;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

/**
 * a wrapper for the Bundle
 */

class ExtraBundle implements Parcelable, Cloneable {

    /**
     * Used by copy to wrap an existing Bundle as is; the Bundle is not duplicated here.
     */
    private ExtraBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The single store behind every getter and putter; getBundle returns it directly, so edits
     * through that reference are seen by this wrapper.
     */
    private Bundle bundle;

    public ExtraBundle(){
        bundle = new Bundle();
    }
    protected ExtraBundle copy(){
        // The result shares this.bundle, so a put or clear on the copy also changes the original:
        // copy().putInt("a", 1) makes containsKey("a") true here.
        return new ExtraBundle(this.bundle);
    }

    private ExtraBundle(Parcel parcel) {
       // Reads back the one Bundle that writeToParcel wrote, so the parcel must hold that Bundle
       // at its current position.
       bundle = parcel.readBundle();
    }

    public void clear(){
        bundle.clear();
    }

    @Override
    protected Object clone(){
        // Returns copy() instead of calling Object.clone, so there is no
        // CloneNotSupportedException path and the clone shares the same Bundle.
        return this.copy();
    }

    public boolean containsKey(String key){
        return bundle.containsKey(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public Object get(String key){
        return bundle.get(key);
    }

    public boolean getBoolean(String key){
        // A missing key reads as false.
        return getBoolean(key,false);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return bundle.getBoolean(key,defaultValue);
    }

    @Nullable
    public boolean[] getBooleanArray(@Nullable String key){
        return bundle.getBooleanArray(key);
    }

    public Bundle getBundle(){
        return bundle;
    }

    public byte getByte(String key){
        // Bundle returns 0 for a missing key and also when the key holds a value of another type,
        // so 0 cannot tell absence from a stored zero; the other no-default primitive getters here
        // behave the same way with their own zero value.
        return bundle.getByte(key);
    }

    public Byte getByte(String key, byte defaultValue){
        // The result is boxed to Byte, unlike the no-default getByte, which returns a primitive.
        return bundle.getByte(key,defaultValue);
    }

    public char getChar(String key){
        return bundle.getChar(key);
    }

    public char getChar(String key, char defaultValue){
        return bundle.getChar(key,defaultValue);
    }

    public CharSequence getCharSequence(@Nullable String key){
        return bundle.getCharSequence(key);
    }

    public CharSequence getCharSequence(@Nullable String key, CharSequence defaultValue){
        return bundle.getCharSequence(key,defaultValue);
    }

    public double getDouble(String key){
        return bundle.getDouble(key);
    }

    public double getDouble(String key, double defaultValue){
        return bundle.getDouble(key,defaultValue);
    }

    @Nullable
    public double[] getDoubleArray(@Nullable String key){
        return bundle.getDoubleArray(key);
    }

    public float getFloat(String key){
        return bundle.getFloat(key);
    }

    public float getFloat(String key, float defaultValue){
        return bundle.getFloat(key,defaultValue);
    }

    public int getInt(String key){
        return bundle.getInt(key);
    }

    public int getInt(String key, int defaultValue){
        return bundle.getInt(key,defaultValue);
    }

    @Nullable
    public int[] getIntArray(@Nullable String key){
        return bundle.getIntArray(key);
    }

    public long getLong(String key){
        return bundle.getLong(key);
    }

    public long getLong(String key, long defaultValue){
        return bundle.getLong(key,defaultValue);
    }

    @Nullable
    public long[] getLongArray(@Nullable String key){
        return bundle.getLongArray(key);
    }

    public Serializable getSerializable(@Nullable String key){
        return bundle.getSerializable(key);
    }

    public short getShort(String key){
        return bundle.getShort(key);
    }

    public short getShort(String key, short defaultValue){
        return bundle.getShort(key,defaultValue);
    }

    /**
     * Null when the key is absent or holds a value that is not a String.
     */
    public String getString(@Nullable String key){
        return bundle.getString(key);
    }

    public String getString(@Nullable String key, String defaultValue){
        // The default is used when the key is missing or maps to null.
        return bundle.getString(key,defaultValue);
    }

    @Nullable
    public String[] getStringArray(@Nullable String key){
        return bundle.getStringArray(key);
    }

    public boolean isEmpty(){
        return bundle.isEmpty();
    }

    public Set<String> keySet(){
        return bundle.keySet();
    }

    public void putBoolean(@Nullable String key, boolean value){
        // Bundle accepts a null key, and a later put under an existing key replaces its value
        // whatever the old type was.
        bundle.putBoolean(key,value);
    }

    public void putBooleanArray(@Nullable String key, @Nullable boolean[] values){
        bundle.putBooleanArray(key,values);
    }

    public void putByte(@Nullable String key, byte value){
        bundle.putByte(key,value);
    }

    public void putByteArray(@Nullable String key, @Nullable byte[] values){
        bundle.putByteArray(key,values);
    }
    public void putChar(@Nullable String key, char value){
        bundle.putChar(key,value);
    }
    public void putCharArray(@Nullable String key, @Nullable char[] values){
        bundle.putCharArray(key,values);
    }

    public void putCharSequence(@Nullable String key, @Nullable CharSequence value){
        bundle.putCharSequence(key,value);
    }

    public void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] values){
        bundle.putCharSequenceArray(key,values);
    }

    public void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> list){
        bundle.putCharSequenceArrayList(key,list);
    }

    public void putDouble(@Nullable String key, double value){
        bundle.putDouble(key,value);
    }

    public void putDoubleArray(@Nullable String key, @Nullable double[] values){
        bundle.putDoubleArray(key,values);
    }

    public void putFloat(@Nullable String key, float value){
        bundle.putFloat(key,value);
    }

    public void putFloatArray(@Nullable String key, @Nullable float[] values){
        bundle.putFloatArray(key,values);
    }

    public void putInt(@Nullable String key, int value){
        bundle.putInt(key,value);
    }

    public void putIntArray(@Nullable String key, @Nullable int[] values){
        bundle.putIntArray(key,values);
    }

    public void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> list){
        bundle.putIntegerArrayList(key,list);
    }

    public void putLong(@Nullable String key, long value){
        bundle.putLong(key,value);
    }

    public void putLongArray(@Nullable String key, @Nullable long[] values){
        bundle.putLongArray(key,values);
    }

    public void putSerializable(@Nullable String key, @Nullable Serializable serializable){
        // Values must be Serializable so the Bundle can write them into a Parcel in writeToParcel.
        bundle.putSerializable(key,serializable);
    }

    public void putShort(@Nullable String key, short value){
        bundle.putShort(key,value);
    }

    public void putShortArray(@Nullable String key, @Nullable short[] values){
        bundle.putShortArray(key,values);
    }

    public void putString(@Nullable String key, @Nullable String value){
        bundle.putString(key,value);
    }

    public void putStringArray(@Nullable String key, @Nullable String[] values){
        bundle.putStringArray(key,values);
    }

    public void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> list){
        bundle.putStringArrayList(key,list);
    }

    public void remove(String key){
        // Removing a key that is not present does nothing.
        bundle.remove(key);
    }

    public int size(){
        return bundle.size();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the Bundle, which is exactly what the Parcel constructor reads back.
        parcel.writeBundle(bundle);
    }

    /**
     * Android uses this creator to rebuild ExtraBundle objects from parcels; createFromParcel goes
     * through the private Parcel constructor.
     */
    public static final Creator<ExtraBundle> CREATOR = new Creator<ExtraBundle>() {
        @Override
        public ExtraBundle createFromParcel(Parcel parcel) {
            return new ExtraBundle(parcel);
        }

        @Override
        public ExtraBundle[] newArray(int size) {
            return new ExtraBundle[size];
        }
    };
}
