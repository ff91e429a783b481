/*
 * Keeps result records in order and turns them into a JSON array of their JSON forms.
 */
package org.pelnevel.measurement.results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultList<E extends Result> extends ArrayList<E>{
    static String tag =  "resultList";

    public JSONArray toJson() throws JSONException {
        List jsonList = new ArrayList();
        for(E s : this) {
            // The first element whose toJson throws stops the loop, and its JSONException
            // propagates.
            jsonList.add(s.toJson());
        }
        return new JSONArray(jsonList);
    }
}
