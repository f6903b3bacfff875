/*
 * A plain data holder for a user request's contact and comment details, with one getter and one
 * setter for each of its eight string fields.
 */
package com.gs.rrassociates;

public class clsAppUserRequest {
    /**
     * The fields are package-private, so classes in this package can also access them directly.
     */
    String id;
    String Name;
    String MobileNo1;
    String MobileNo2;
    String Email;
    String Address;

    String Comment;
    String RequestDate;

    /**
     * Leaves every field null until the setters fill it in.
     */
    public clsAppUserRequest(){

    }

    /**
     * Assigns the arguments to the fields in the order given, without checks, so null arguments
     * stay null.
     */
    public clsAppUserRequest(String id, String name, String mobileNo1, String mobileNo2, String email, String address, String comment, String requestDate){
        this.id = id;
        this.Name = name;
        this.MobileNo1 = mobileNo1 ;
        this.MobileNo2 = mobileNo2;
        this.Email = email;
        this.Address = address;
        this.Comment = comment;
        this.RequestDate = requestDate;
    }

    public String getId(){
        return  this.id;
    }

    public String getName(){
        return this.Name;
    }

    public String getMobileNo1(){
        return this.MobileNo1;
    }

    public String getMobileNo2(){
        return this.MobileNo2;
    }

    public String getEmail(){
        return this.Email;
    }

    public String getAddress(){
        return this.Address;
    }

    public String getComment(){
        return this.Comment;
    }

    public String getRequestDate(){
        return this.RequestDate;
    }

    public void setId(String id){
         this.id = id;
    }

    public void setName(String name){
        this.Name = name;
    }

    public void setMobileNo1(String mobileNo1){
        this.MobileNo1 = mobileNo1;
    }

    public void setMobileNo2(String mobileNo2){
        this.MobileNo2 = mobileNo2;
    }

    public void setEmail(String email){
        this.Email = email;
    }

    public void setAddress(String address){
        this.Address = address;
    }

    public void setComment(String comment){
        this.Comment = comment;
    }

    public void setRequestDate(String requestDate) {
        this.RequestDate = requestDate;
    }

}
