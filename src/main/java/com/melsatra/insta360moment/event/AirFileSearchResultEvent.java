/*
 * Reports search output across several folders as a String array plus the AirWork list found, with
 * the int code passed to BaseEvent; both the array and the list are kept by reference, not copied.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.model.AirWork;

import java.util.ArrayList;

public class AirFileSearchResultEvent extends BaseEvent {

    private String[] mFolders;
    private ArrayList<AirWork> mResultFiles;

    public AirFileSearchResultEvent(int event) {
        super(event);
    }

    public void setFolders(String[] folders) {
        mFolders = folders;
    }

    public String[] getFolders() {
        return mFolders;
    }

    public void setResultFiles(ArrayList<AirWork> resultFiles) {
        mResultFiles = resultFiles;
    }

    public ArrayList<AirWork> getResultFiles() {
        return mResultFiles;
    }

}
