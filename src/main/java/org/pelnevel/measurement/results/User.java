/*
 * Identifies who reported the measurement; toJson writes provider and uid only when a provider is
 * set and otherwise returns an empty object.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Result {
  String provider;
  String url;
  String uid;

  public User() {
    this.url = null;
    this.provider = null;
    this.uid = null;
  }

  public User(String provider, String uuid) {
    this.provider = provider;
    this.uid = uuid;
  }

  public User(String provider, String url, String uuid) {
    this.provider = provider;
    this.url = url;
    this.uid = uuid;
  }

  static String tag = "user";

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();

    // uid is written even if null, which org.json turns into an absent key; url is not part of the
    // output.
    if (provider != null) {
      json.put("provider", provider);
      json.put("uid", uid);
    }

    return json;
  }
}
