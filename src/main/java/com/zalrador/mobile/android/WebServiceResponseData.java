/*
 * Holds one parsed record as an ordered list of string values, a name-to-value field map and a
 * list of child records, forming the tree that WebServiceResponse builds.
 */
package com.zalrador.mobile.android;

import java.util.ArrayList;
import java.util.HashMap;

public class WebServiceResponseData {

    private ArrayList<String> _data;
    private ArrayList<WebServiceResponseData> _children;
    private HashMap<String, String> _fields;


    public ArrayList<String> getAllData() {

        return _data;
    }

    /**
     * ArrayList.add inserts at the index and shifts later entries, so the index must lie between 0
     * and the current size; the parser always passes the size, which appends.
     */
    public void setData(int index, String s) {

        _data.add(index, s);

    }

    public ArrayList<WebServiceResponseData> getChildren() {
        return _children;
    }


    public void addChild(WebServiceResponseData child) {

        this._children.add(child);

    }

    public void addField(String name, String value) {

        _fields.put(name, value);
    }

    public String getField(String name) {

        return _fields.containsKey(name) ? _fields.get(name) : "";


    }


    public WebServiceResponseData() {
        _data = new ArrayList<String>();
        _children = new ArrayList<WebServiceResponseData>();
        _fields = new HashMap<String, String>();

    }


}
