/*
 * Keeps static lookup data: a default telephone string and an ordered map from short city keys to
 * city display names. The static block fills the map once, and the helpers search it in both
 * directions.
 */
package com.jalrarix.sdecoration.constants;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放应用中的常量项
 *
 */
public class AppArrays {
    public static Context context;
    public static String default_tel="400-8181-365";
    // 具体城市
    public static Map<String,String> citys;

    static{
        // LinkedHashMap keeps insertion order, so iteration yields "nj" and then "hf".
        citys=new LinkedHashMap<String, String>();
        citys.put("nj", "南京");
        citys.put("hf", "合肥");
    }


    public static Map<String, String> getCitys() {
        return citys;
    }

    /**
     * Scans every entry for a key equal to cityKey and returns its value, or null if none matches.
     * cityKey must not be null.
     */
    public static String getCity(String cityKey){
        String cityValue=null;
        for (Map.Entry<String, String> city : citys.entrySet()) {
            if (cityKey.equals(city.getKey())) {
                cityValue=city.getValue();
            }

        }
        return cityValue;
    }
    public static String[] getCityShowNames(){
        return citys.keySet().toArray(new String[]{});
    }
    /**
     * Reverse lookup: getCityShowname("合肥") returns "hf", and an unmatched value gives "".
     */
    public static String getCityShowname(String value){
        String showName="";
        for (Map.Entry<String, String> city : citys.entrySet()) {
            if (value.equals(city.getValue())) {
                showName=city.getKey();
            }

        }
        return showName;
    }
    public static String getCityKey(String citypy){

        return null;
    }



    public static List<String> localCityName;

}
