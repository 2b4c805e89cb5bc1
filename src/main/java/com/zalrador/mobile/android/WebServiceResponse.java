/*
 * Turns a ksoap2 reply into a map of named string values plus a tree of WebServiceResponseData
 * records. ParseWebServiceResponse walks the SoapObject up to four levels deep. Top-level
 * primitives become fields and set the response type and message. Primitives inside each top-level
 * object are appended to the root record's data list, and deeper objects become child and
 * grandchild records. Callers read the result through getResponseType, getField,
 * getResponseMessage and getData.
 */
package com.zalrador.mobile.android;

import android.util.Log;

import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WebServiceResponse {

    private static String tag = "WebServiceResponse";
    private WebServiceResponseData _data;
    private ResponseType _responseType;
    /**
     * Holds names from the top level and the first nested level together; a later property with
     * the same name overwrites an earlier one, so a nested ResponseMessage would replace the
     * top-level one.
     */
    private HashMap<String, String> _fields;
    private String _responseMessage;

    public ResponseType getResponseType() {
        return _responseType;
    }

    public void setResponseType(ResponseType _responseType) {
        this._responseType = _responseType;
    }

    /**
     * Prefers the parsed ResponseMessage field and falls back to the value given to
     * setResponseMessage only when no such field was parsed.
     */
    public String getResponseMessage() {

        return _fields.containsKey("ResponseMessage") ? _fields.get("ResponseMessage") : _responseMessage;
    }

    public void setResponseMessage(String responseMessage) {

        this._responseMessage = responseMessage;

    }

    /**
     * Returns an empty string for an unknown name, so a missing field and an empty value look the
     * same to callers.
     */
    public String getField(String name) {

        return _fields.containsKey(name) ? _fields.get(name) : "";

    }

    public WebServiceResponseData getData() {

        return _data;
    }

    /**
     * Constant names must match the ResponseCode text exactly, since the parser maps that text
     * with valueOf.
     */
    public static enum ResponseType {
        Success,
        DatabaseError,
        AuthenticationFailure,
        ParseError,
        DeviceUnknown,
        InternalError

    }

    /**
     * Creates both collections up front so the parser and the getters never meet a null data
     * record or field map.
     */
    public WebServiceResponse() {

        _data = new WebServiceResponseData();
        _fields = new HashMap<String, String>();
    }

    public static WebServiceResponse ParseWebServiceResponse(SoapObject result) {

        WebServiceResponse response = new WebServiceResponse();
        // With no properties the result keeps a null response type and an empty data record.
        int count = result.getPropertyCount();

        Log.d(tag, "Result has " + count + " objects");

        for (int i = 0; i < count; i++) {

            Object child = result.getProperty(i);
            PropertyInfo childp = new PropertyInfo();
            result.getPropertyInfo(i, childp);

            if (child instanceof SoapPrimitive) {

                SoapPrimitive p = (SoapPrimitive) child;
                String val = p.toString();

                response._fields.put(childp.name, val);
                if (childp.name.equals("ResponseCode")) {

                    // Enum valueOf is case-sensitive and throws IllegalArgumentException for any
                    // code not listed in ResponseType, which ends the whole parse.
                    response.setResponseType(ResponseType.valueOf(val));
                } else if (childp.name.equals("ResponseMessage")) {

                    response.setResponseMessage(val);
                }

            } else if (child instanceof SoapObject) {

                SoapObject o = (SoapObject) child;
                int subcount = o.getPropertyCount();
                for (int j = 0; j < subcount; j++) {

                    Object subchild = o.getProperty(j);
                    PropertyInfo subchildp = new PropertyInfo();
                    o.getPropertyInfo(j, subchildp);

                    if (subchild instanceof SoapPrimitive) {

                        String subs = ((SoapPrimitive) subchild).toString();
                        // Passing the current size makes setData append, so values keep their
                        // arrival order across all top-level objects.
                        response._data.setData(response._data.getAllData().size(), subs);

                        response._fields.put(subchildp.name, subs);

                    } else if (subchild instanceof SoapObject) {

                        SoapObject subo = (SoapObject) subchild;

                        int subsubcount = subo.getPropertyCount();

                        // An empty object still takes a slot as an empty string, keeping later
                        // positions in the data list in step with the property order.
                        if (subsubcount == 0) {

                            response._data.setData(response._data.getAllData().size(), "");

                        } else {

                            WebServiceResponseData childData = new WebServiceResponseData();
                            response._data.addChild(childData);
                            // kk counts stored entries, not properties: for properties [text,
                            // non-empty object, text], k runs 0, 1, 2 but kk gives 0 and 1, and
                            // using k would insert at index 2 into a list of size 1 and throw.
                            int kk = 0;
                            for (int k = 0; k < subsubcount; k++) {
                                Object subsubchild = subo.getProperty(k);
                                PropertyInfo subsubchildp = new PropertyInfo();
                                subo.getPropertyInfo(k, subsubchildp);

                                if (subsubchild instanceof SoapPrimitive) {

                                    SoapPrimitive ppp = (SoapPrimitive) subsubchild;
                                    childData.setData(kk, ppp.toString());
                                    childData.addField(subsubchildp.name, ppp.toString());

                                    kk++;
                                } else if (subsubchild instanceof SoapObject) {
                                    SoapObject subsubo = (SoapObject) subsubchild;

                                    int subsubsubcount = subsubo.getPropertyCount();

                                    if (subsubsubcount == 0) {
                                        childData.setData(kk, "");
                                        kk++;
                                    } else {
                                        // Each nested object becomes its own child record
                                        for (int t = 0; t < subsubsubcount; t++) {
                                            // Every property of this object is cast to SoapObject,
                                            // so this branch expects a list of objects, one per
                                            // record.
                                            SoapObject subsubot = (SoapObject) subsubo.getProperty(t);
                                            int osubsubsubcount = subsubot.getPropertyCount();
                                            WebServiceResponseData childchildData = new WebServiceResponseData();
                                            childData.addChild(childchildData);
                                            int ll = 0;
                                            for (int l = 0; l < osubsubsubcount; l++) {
                                                Object subsubsubchild = subsubot.getProperty(l);
                                                PropertyInfo subsubsubchildp = new PropertyInfo();
                                                subsubot.getPropertyInfo(l, subsubsubchildp);

                                                // Only primitives are kept at this depth; any deeper
                                                // object is skipped.
                                                if (subsubsubchild instanceof SoapPrimitive) {

                                                    SoapPrimitive pppp = (SoapPrimitive) subsubsubchild;
                                                    childchildData.setData(ll, pppp.toString());
                                                    childchildData.addField(subsubsubchildp.name, pppp.toString());

                                                    ll++;
                                                }

                                            }

                                        }
                                    }

                                }
                            }
                        }

                    }
                }
            }

        }

        return response;
    }

}
