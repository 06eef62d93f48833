/*
 * Turns a key-to-value map into a URL query string, writing each entry as "&key=value". Subclasses
 * take over chosen keys by overriding isCustomParamAppend.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.HashMap;
import java.util.Map;

public class KMSUrlParamsBuilder {

    protected Map<String, Object> paramsMap = new HashMap<>();
    protected StringBuilder urlparams = new StringBuilder();

    public String getUrlParams(){
        // Reset on each call so that repeated calls do not pile up output. Subclass overrides then
        // append into this fresh builder.
        this.urlparams = new StringBuilder();

        // HashMap iteration order is not defined, so the order of parameters in the output may
        // vary. Values are not URL-encoded here.
        for (Map.Entry<String, Object> param : paramsMap.entrySet()){
            if(!isCustomParamAppend(param)) {
                // Common Params
                this.urlparams.append("&" + param.getKey() + "=" + param.getValue());
            }
        }

        if(urlparams.length()>0){
            // The leading "&" is replaced with "?". For example, {page=2} gives "?page=2", and an
            // empty map gives just "?".
            urlparams.replace(0,1,"?");
        }
        else urlparams.append("?");

        return urlparams.toString();
    }

    public void addParam(String key,String value){
        this.paramsMap.put(key, value);
    }

    // Override for specific params behaviour
    protected boolean isCustomParamAppend(Map.Entry<String, Object> param) {
        return false;
    }
}
