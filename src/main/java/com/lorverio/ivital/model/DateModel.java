/*
 * Holds a date string; timestamp and xAxis have no accessors.
 */
package com.lorverio.ivital.model;

public class DateModel {
    
    String timestamp;
    String date;
    String xAxis;

    public void setDate(String date){
        this.date = date;
    }
    public String getDate(){
        return date;
    }
}
