// Stand-in for B4A's JSONParser (own code, not the library), on org.json: objects become Map.MyMap.
package anywheresoftware.b4a.objects.collections;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Arrays stay org.json JSONArray objects here, while B4A's parser turns them into Lists.
 */
public class JSONParser {
    private String text;

    public void Initialize(String text) {
        this.text = text;
    }

    public Map NextObject() throws JSONException {
        Map m = new Map();
        m.setObject((Map.MyMap) convert(new JSONObject(text)));
        return m;
    }

    private static Object convert(Object o) throws JSONException {
        if (!(o instanceof JSONObject)) return o;
        JSONObject j = (JSONObject) o;
        Map.MyMap m = new Map.MyMap();
        for (Iterator<String> keys = j.keys(); keys.hasNext(); ) {
            String key = keys.next();
            m.put(key, convert(j.get(key)));
        }
        return m;
    }
}
