package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Technology-specific detail, serialized under the owning reading's type key.
 */
interface SignalStrength$Data {
  public JSONObject toJson() throws JSONException;
}
