// Stand-in for xmltojsonlib's XmlToJson: converts an XML string to a JSONObject by handing it to org.json's XML class.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class XmlToJson {

    private static final String TAG = "XmlToJson";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /** The converted document, or null when the XML could not be parsed. */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json == null ? null : json.toString();
    }

    public static class Builder {

        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                return new XmlToJson(XML.toJSONObject(xml));
            } catch (JSONException e) {
                Log.e(TAG, "Could not convert the XML", e);
                return new XmlToJson(null);
            }
        }
    }
}
