/*
 * Describes one stored file by date, file name, path and an mPatid string, all plain text with
 * accessor pairs.
 */
package com.lorverio.ivital.model;

public class FileManagerModel {

    String mDate;
    String mFileName;
    /**
     * Nothing here checks that the path exists or agrees with mFileName; callers must keep the two
     * consistent.
     */
    String mFilePath;
    String mPatid;

    public void setmDate(String mDate){
        this.mDate =mDate;
    }
    public String getmDate(){
        return this.mDate;
    }
    public void setmFileName(String mFileName){
        this.mFileName =mFileName;
    }
    public String getmFileName(){
        return this.mFileName;
    }
    public void setmFilePath(String mFilePath){
        this.mFilePath =mFilePath;
    }
    public String getmFilePath(){
        return this.mFilePath;
    }
    public void setmPatid(String mPatid){
        this.mPatid =mPatid;
    }
    public String getmPatid(){
        return this.mPatid;
    }

}
