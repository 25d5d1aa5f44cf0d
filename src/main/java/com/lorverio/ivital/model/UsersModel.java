/*
 * Holds one user's profile as nine strings, from name and gender through recordid, accountid and
 * doctoremail, each behind a setter and getter that store and return the value unchanged.
 */
package com.lorverio.ivital.model;

public class UsersModel {

    /**
     * Fields are package-private, so code in this package can bypass the accessors; none is
     * initialised, so reads before a set give null.
     */
    String name;
    String gender;
    /**
     * dob is free text; no date format is enforced, so any parsing happens wherever the value is
     * read.
     */
    String dob;
    String mrid;
    String phonenumber;
    /**
     * Neither email field is checked for form, and useremail and doctoremail are independent, so
     * the same address may be stored in both.
     */
    String useremail;
    String recordid;
    String accountid;
    String doctoremail;

    //name
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
    //name
    //gender
    public void setGender(String gender){
        this.gender = gender;
    }
    public String getGender(){
        return gender;
    }
    //gender
    //dob
    public void setDob(String dob){
        this.dob = dob;
    }
    public String getDob(){
        return dob;
    }
    //dob
    //mrid
    public void setMrid(String mrid){
        this.mrid = mrid;
    }
    public String getMrid(){
        return mrid;
    }
    //mrid
    //phonenumber
    public void setPhonenumber(String phonenumber){
        this.phonenumber = phonenumber;
    }
    public String getPhonenumber(){
        return phonenumber;
    }
    //phonenumber
    //useremail
    public void setUseremail(String useremail){
        this.useremail = useremail;
    }
    public String getUseremail(){
        return useremail;
    }
    //useremail
    //recordid
    public void setRecordid(String recordid){
        this.recordid = recordid;
    }
    public String getRecordid(){
        return recordid;
    }
    //recordid
    //accountid
    public void setAccountid(String accountid){
        this.accountid = accountid;
    }
    public String getAccountid(){
        return accountid;
    }
    //accountid
    //doctoremail
    public void setDoctoremail(String doctoremail){
        this.doctoremail = doctoremail;
    }
    public String getDoctoremail(){
        return doctoremail;
    }
    //doctoremail
}
