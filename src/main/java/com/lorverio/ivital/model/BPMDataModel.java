/*
 * Carries one reading as five strings, timestamp, data, xAxis, listdate and graphdate, each set
 * and read through its own accessor pair with no parsing or checks.
 */
package com.lorverio.ivital.model;

public class BPMDataModel {

    /**
     * Package-private, so classes in this package can also read or write the fields directly; each
     * is null until its setter is called.
     */
    String timestamp;
    String data;
    String xAxis;
    String listdate;
    String graphdate;

    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
    public String getTimestamp(){
        return timestamp;
    }
    public void setData(String data){
        this.data = data;
    }
    public String getData(){
        return this.data;
    }
    public void setxAxis(String xAxis){
        this.xAxis = xAxis;
    }
    public String getxAxis(){
        return xAxis;
    }
    public void setListdate(String listdate){
        this.listdate = listdate;
    }
    public String getListdate(){
        return listdate;
    }
    public void setGraphdate(String graphdate){
        this.graphdate = graphdate;
    }
    public String getGraphdate(){
        return this.graphdate;
    }
}
