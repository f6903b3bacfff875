/*
 * Builds base URLs for the remote API and supplies the name of the local user database.
 */
package com.gs.rrassociates;

public class _genFun {
    /**
     * The base comes from the system property rrassociates.server and falls back to a fixed
     * default when the property is unset.
     */
    private String server = System.getProperty("rrassociates.server", "http://api.example");
    String agencylogincode = "RRASSOCIATES";
    String appVersion = "5.3";

    public String getApiUrlForAgencyUser(){
        return server+ "/api/RecoveryAgency?pin=APP_PIN_PLACEHOLDER&" + "agencyloginid=" + agencylogincode + "&";
    }

    public String getApiUrlForAgency(){
        return server+ "/api/easyrecovery?pin=AGENCY_PIN_PLACEHOLDER&";
    }

    /**
     * The URL ends in '&' so callers can append parameters directly, as readRepoInventoryList
     * does.
     */
    public String getApiUrlForApp(){
        return server + "/api/easyrecoveryapp?pin=APP_PIN_PLACEHOLDER&" + "agencyloginid=" + agencylogincode + "&";
    }

    // A value for the query string of the API's URLs (arg1..argN of getApiUrlForApp).
    public static String enc(String value) {
        try {
            // Every JVM must support UTF-8, so the fallback that returns the value unencoded is
            // not expected to run.
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    public String getDbNameUserInformation()
    {
        return "dbUserInfo";
    }

}
