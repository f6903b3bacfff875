/*
 * A plain data holder for an app user's details, with one getter and one setter for each of its
 * nine string fields.
 */
package com.gs.rrassociates;

public class clsAppUser {

    /**
     * The fields are package-private, so any class in com.gs.rrassociates can read or write them
     * directly as well as through the accessors.
     */
    String LoginId = null;
    String Name = null;
    String Address = null;
    String ContactNo = null;
    String Status =null;
    String Type = null;
    String RechargeExpDate = null;
    String GroupName = null;
    String AppVersion = null;

    /**
     * Leaves every field null until the setters fill it in.
     */
    public clsAppUser(){

    }

    /**
     * Assigns the arguments to the fields in the order given. No value is checked or trimmed, so
     * nulls pass straight through.
     */
    public clsAppUser(String loginId, String name, String address, String contactNo, String status, String type, String rechargeExpDate,String groupName, String appVersion){
        this.LoginId = loginId;
        this.Name = name;
        this.Address = address ;
        this.ContactNo = contactNo;
        this.Status = status;
        this.Type = type;
        this.RechargeExpDate = rechargeExpDate;
        this.GroupName = groupName;
        this.AppVersion = appVersion;
    }

    /**
     * The getters return the stored values as they are and may return null if a field was never
     * set.
     */
    public String getLoginId(){
        return  this.LoginId;
    }

    public String getName(){
        return this.Name;
    }

    public String getAddress(){
        return this.Address;
    }

    public String getContactNo(){
        return this.ContactNo;
    }

    public String getStatus(){
        return this.Status;
    }

    public String getType(){
        return this.Type;
    }

    public String getRechargeExpDate(){
        return this.RechargeExpDate;
    }

    public String getGroupName(){
        return this.GroupName;
    }

    public String getAppVersion(){
        return this.AppVersion;
    }

    /**
     * The setters overwrite a value without validation, and may be used to reset a field to null.
     */
    public void setLoginId(String loginId){
         this.LoginId = loginId;
    }

    public void setName(String name){
        this.Name = name;
    }

    public void setAddress(String address){
        this.Address = address;
    }

    public void setContactNo(String contactNo){
        this.ContactNo = contactNo;
    }

    public void setStatus(String status){
        this.Status = status;
    }

    public void setType(String type){
        this.Type = type;
    }

    public void setRechargeExpDate(String rechargeExpDate) {
        this.RechargeExpDate = rechargeExpDate;
    }

    public void setGroupName(String groupName) {
        this.GroupName = groupName;
    }

    public void setAppVersion(String appVersion) {
        this.AppVersion = appVersion;
    }
}
