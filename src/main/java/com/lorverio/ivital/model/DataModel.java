/*
 * Carries one reading as six strings, the same five as the other data models plus offset, each
 * with a plain getter and setter and no validation.
 */
package com.lorverio.ivital.model;

public class DataModel {

    String timestamp;
    String data;
    String xAxis;
    String listdate;
    String graphdate;
    /**
     * Offset is kept as text like the rest; nothing here converts it, so callers parse it
     * themselves and must handle null if it was never set.
     */
    String offset;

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
    public void setOffset(String offset){
        this.offset = offset;
    }
    public String getOffset(){
        return this.offset;
    }
}
