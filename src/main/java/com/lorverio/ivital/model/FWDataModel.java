/*
 * Carries one reading as five strings with a getter and setter each; the fields and accessors
 * match BPMDataModel and SpODataModel one for one, yet the types are unrelated, so values must be
 * copied field by field to pass one as another.
 */
package com.lorverio.ivital.model;

public class FWDataModel {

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
