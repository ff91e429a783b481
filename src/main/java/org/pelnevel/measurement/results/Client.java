/*
 * Collects identity and connection details for the client application. It writes them as one JSON
 * object with nested application, sdk and settings objects. Fixed details come in through the
 * constructor. The address, port, brand and interval fields can be filled in later by setters
 * before toJson is called.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Client implements Result {
    static String tag = "client";

    String installationId;
    String applicationName;
    String applicationVersion;
    String platform;
    String localIpAddress;
    String publicIpAddress;
    /**
     * Boxed and null until set, as are the other address fields and backgroundInterval.
     */
    Integer localPort;
    Integer publicPort;
    String brand;
    Integer backgroundInterval;
    /**
     * apiKey and sdkVersion can only be set through the constructor.
     */
    String apiKey;
    String sdkVersion;

    public Client(String installationId, String applicationName, String applicationVersion, String platform, String brand, String apiKey, String sdkVersion) {
        this.installationId = installationId;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.platform = platform;
        this.brand = brand;
        this.apiKey = apiKey;
        this.sdkVersion = sdkVersion;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    /**
     * Sets applicationVersion, which is written as application.version.
     */
    public void setVersion(String version) {
        this.applicationVersion = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLocalIpAddress(String localIpAddress) {
        this.localIpAddress = localIpAddress;
    }

    public void setPublicIpAddress(String publicIpAddress) {
        this.publicIpAddress = publicIpAddress;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }

    public void setPublicPort(Integer publicPort) {
        this.publicPort = publicPort;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBackgroundInterval(int interval) {
        this.backgroundInterval = interval;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // org.json's put removes the key for a null value, so any unset field here is simply
        // absent. An unset backgroundInterval leaves settings as an empty object.
        json.put("installationId", installationId);
        json.put("platform", platform);
        json.put("brand", brand);
        json.put("apiKey", apiKey);

        JSONObject application = new JSONObject();
        application.put("name", applicationName);
        application.put("version", applicationVersion);
        json.put("application", application);

        JSONObject sdk = new JSONObject();
        sdk.put("version", sdkVersion);
        json.put("sdk", sdk);

        JSONObject settings = new JSONObject();
        settings.put("backgroundInterval", backgroundInterval);
        json.put("settings", settings);

        // The four address fields are written only when localIpAddress is set. A null public
        // address or port is still dropped by put.
        if (localIpAddress != null) {
            json.put("localIpAddress", localIpAddress);
            json.put("publicIpAddress", publicIpAddress);
            json.put("localPort", localPort);
            json.put("publicPort", publicPort);
        }

        return json;
    }
}
