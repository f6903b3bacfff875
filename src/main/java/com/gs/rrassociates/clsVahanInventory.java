/*
 * Holds the five strings of one list row. VahanInventoryListActivity creates one object per JSON
 * row, and CustAdpt reads it through the getters.
 */
package com.gs.rrassociates;

public class clsVahanInventory {

    String Id;
    String RegNo;
    String Owner;
    String Date;
    String Status;

    public clsVahanInventory(){

    }

    /**
     * The argument order is id, regNo, owner, date, status, which matches the JSON keys ID, REGNO,
     * OWNER, DATE and STATUS read by the activity.
     */
    public clsVahanInventory(String id, String regNo, String owner, String date, String status){
        this.Id = id;
        this.RegNo = regNo;
        this.Owner = owner ;
        this.Date = date;
        this.Status = status;
    }

    public void setId(String id){
        this.Id = id;
    }

    public void setRegNo(String regNo){
        this.RegNo = regNo;
    }

    public void setOwner(String owner){
        this.Owner = owner;
    }

    public void setDate(String date){
        this.Date = date;
    }

    public void setStatus(String status){
        this.Status = status;
    }

    public String getId(){
        return  this.Id;
    }

    public String getRegNo(){
        return this.RegNo;
    }

    public String getOwner(){
        return this.Owner;
    }

    public String getDate(){
        return this.Date;
    }

    public String getStatus(){
        return this.Status;
    }

}
