/*
 * Reports search output for a single folder name plus the AirWork list found, with the int code
 * passed to BaseEvent. The setter stores the list reference without copying it, so later changes
 * the sender makes to that list show through getResultFiles.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.model.AirWork;

import java.util.ArrayList;

public class AirFileSearchProgressEvent extends BaseEvent {

    private String mFolder;
    private ArrayList<AirWork> mResultFiles;

    public AirFileSearchProgressEvent(int event) {
        super(event);
    }

    public void setFolder(String folder) {
        mFolder = folder;
    }

    public String getFolder() {
        return mFolder;
    }

    public void setResultFiles(ArrayList<AirWork> resultFiles) {
        mResultFiles = resultFiles;
    }

    public ArrayList<AirWork> getResultFiles() {
        return mResultFiles;
    }
}
