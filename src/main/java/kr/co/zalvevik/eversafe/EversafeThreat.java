package kr.co.zalvevik.eversafe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of one threat JSON object. The getters return null or an empty list instead of
 * throwing when a field is missing.
 */
public class EversafeThreat {

    private final JSONObject json;

    private static class Field {
        public static final String code = "code";
        public static final String localized_description = "localized_description";
        public static final String relevant_items = "relevant_items";
    }

    protected EversafeThreat(JSONObject json) {
        this.json = json;
    }

    /**
     * Used when the threat list is empty, so subscribers always get at least one entry.
     */
    protected EversafeThreat(String code, String localizedDescription) {
        this.json = new JSONObject();
        try {
            this.json.put(Field.code, code);
            this.json.put(Field.localized_description, localizedDescription);
        } catch (JSONException e2) {
        	// Nothing to do here.
        }
    }

    public String getCode() {
        try {
            return this.json.getString(Field.code);
        } catch (JSONException e) {
            return null;
        }
    }

/**
 * If you plan to use a SDK client API, you don't need to call this method.
 * This method only for INTERNAL USE or Web API Client.
 */
    public String getLocalizedDescription() {
        try {
            return this.json.getString(Field.localized_description);
        } catch (JSONException e) {
            return null;
        }
    }

/**
 * If you plan to use a SDK client API, you don't need to call this method.
 * This method only for INTERNAL USE or Web API Client.
 */
    public void setLocalizedDescription(String localizedDescription) {
        try {
            this.json.put(Field.localized_description, localizedDescription);
        } catch (JSONException e) {
          
        }
    }

    /**
     * Each item is converted with toString, so non-string entries come back as their JSON text. A
     * missing field gives an empty list.
     */
    public ArrayList<String> getRelevantItems() {
        ArrayList<String> relevants = new ArrayList<String>();
        try {
            JSONArray arr = this.json.getJSONArray(Field.relevant_items);
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    relevants.add(arr.get(i).toString());
                }
            }
        } catch (JSONException e) {
           
        }
        return relevants;
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
