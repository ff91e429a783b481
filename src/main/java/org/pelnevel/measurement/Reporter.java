/*
 * Uploads measurement results as JSON in an HTTP POST and keeps a private file of results whose
 * upload failed. sendResults first retries every stored result, then serializes and posts the
 * current results, and on any failure appends that JSON to the file so a later call retries it. In
 * the file, each result is one line followed by a blank line, and reading skips the empty lines.
 * The two sending methods are synchronized, so their calls on one Reporter instance do not
 * interleave.
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.pelnevel.measurement.results.Results;
import org.pelnevel.util.DNSResolver;

class Reporter {

    private Context service;
    private Results results;
    private MeasurementConfiguration config;

    Reporter(Context service, MeasurementConfiguration config, Results results) {
        this.service = service;
        this.results = results;
        this.config = config;
    }

    /**
     * Returns the non-empty lines of the file. A missing file gives an empty list, and so does an
     * IOException while reading, even if some lines were already read.
     */
    private static ArrayList<String> readNotSentResults(Context context) {
        String file = MeasurementConfiguration.waitingJsonsFilename;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(file);   
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            ArrayList<String> array = new ArrayList<String>();
            String strLine;
            while ((strLine = br.readLine()) != null)   {
                if (strLine.length() > 0)
                    array.add(strLine);
            }
            return array;
        } catch (FileNotFoundException e) {
            return new ArrayList<String>();
        } catch (IOException e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {}
            }
        }
        return new ArrayList<String>();
    }

    /**
     * Counts by reading the whole file, so each stored result is one entry.
     */
    public static int unsentResultsCount(Context context) {
        return readNotSentResults(context).size();
    }

    public int unsentResultsCount() {
        return readNotSentResults(service).size();
    }

    /**
     * Replaces the whole file with the given list rather than appending; an empty list leaves an
     * empty file. Write errors are printed and otherwise ignored.
     */
    private static void storeNotSentResults(Context context, ArrayList<String> results) {
        String file = MeasurementConfiguration.waitingJsonsFilename;
        String resultText = "";
        for (String result : results) {
            resultText += result + "\n\n";
        }
        try {
            FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            try {
                fos.write(resultText.getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries each stored result once and writes back only those that threw, so the file ends
     * holding just the failures. A reply counts as sent if it parses and has a boolean "created"
     * key, whether true or false. For example, three stored results with one timeout leave one
     * line in the file and return 2.
     */
    public synchronized int sendNotSentResults() {
        ArrayList<String> results = readNotSentResults(service);
        ArrayList<String> failed = new ArrayList<String>();
        int succeeded = 0;
        Log.d("JSON", "Trying to send " + results.size() + " measurements.");
        for (String result : results) {
            try {
                send(result).getBoolean("created");
                ++succeeded;
            } catch (Exception ex) {
                Log.w("JSON", "sending failed, trying again later.");
                failed.add(result);
            }
        }
        storeNotSentResults(service, failed);
        return succeeded;
    }

    /**
     * Any DNS, HTTP or parse failure propagates, and the callers use it to decide whether to keep
     * the JSON for a later retry.
     */
    private JSONObject send(String jsonString) throws Exception {
        // verify that dns works
        String host = new URL(this.config.reportUrl).getHost();

        // Resolves the report host with a 15-second value before any connection is made.
        DNSResolver.resolve(host, 15 * 1000); // 15 seconds
        HttpClient client;
        HttpResponse response;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000); // 15 seconds
        HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000); // 15 seconds

        // The cast requires sslClient to return a DefaultHttpClient; setParams then applies the
        // 15-second connect and read timeouts.
        client = SSLHttpClient.sslClient();
        ((DefaultHttpClient) client).setParams(httpParams);
        HttpPost post = new HttpPost(config.reportUrl);
        post.addHeader("Content-Type", "application/json");
        StringEntity entity = null;

        entity = new StringEntity(jsonString);
        post.setEntity(entity);
        response = client.execute(post);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        /* Now we wait... */
        response.getEntity().writeTo(out);
        // The body is decoded with the platform default charset.
        String jsonResponse = new String(out.toByteArray());
        StringBuilder postHeader = new StringBuilder();
        for (Header h : post.getAllHeaders()) {
            postHeader.append(h.toString() + "\n");
        }
        try {
            // Looks up a fixed host only for the log; the result does not affect the upload, and a
            // failed lookup is just logged.
            InetAddress api = InetAddress.getByName("api.measure-service.example");
            Log.i("JSON", "api.measure-service.example:"
                    + InetAddress.getByName("api.measure-service.example").getHostAddress().toString());
        } catch (Exception e) {
            Log.w("JSON", "failed", e);
        }
        Log.d("JSON",
                "HTTP POST HEADER to url " + post.getURI() + "\n"
                        + postHeader.toString());
        // If the request has no such header, index 0 throws and the empty catch skips this log
        // line.
        try {
            Log.d("JSON",
                    "Content-length: " + post.getHeaders("Content-length")[0].toString());
        } catch (Exception e) {
        }
        StringBuilder responseHeader = new StringBuilder();
        for (Header h : response.getAllHeaders()) {
            responseHeader.append(h.toString() + "\n");
        }
        Log.d("JSON", "HTTP RESPONSE HEADER\n" + responseHeader.toString());
        Log.d("JSON", jsonResponse);
        // A body that is not a JSON object, such as an error page, throws JSONException here.
        return new JSONObject(jsonResponse);
    }

    /**
     * Returns the server's reply, or null when building the JSON or sending it fails.
     */
    public synchronized JSONObject sendResults() {
        String jsonString = null;
        // The backlog is retried before the current result is sent, so a current failure is
        // appended after the older results that failed again.
        sendNotSentResults();

        try {
            try {
                // jsonString is captured before the removals below, so the upload keeps the sample
                // arrays and pings that are cut only from the logged copy.
                jsonString = results.toJson().toString();
                JSONObject json = results.toJson();
                // filter some
                json.remove("tcpDownloadSamples");
                json.remove("tcpUploadSamples");
                json.remove("pings");
                String jsonStr = json.toString(2);
                for (String line : jsonStr.split("\n")) {
                    Log.d("JSON", line);
                }
            } catch (JSONException e) {
                Log.e("JSON", "Building JSON failed", e);
                return null;
            }

            JSONObject response = send(jsonString);
            // check response
            if (!response.getBoolean("created")) {
                Log.w("JSON", "something went wrong: " + response.toString(2));
            }
            return response;
        } catch (ClientProtocolException e) {
            Log.e("JSON", "HTTP Protocol error", e);
        } catch (java.io.IOException e) {
            Log.e("JSON", "IOEXception", e);
        } catch (JSONException e) {
            Log.e("JSON", "JSON response failed", e);
        } catch (Exception e){
            Log.e("JSON", "Exception", e);
        }
        // something failed, store result to be sent later
        if (jsonString != null) {
            ArrayList<String> array = readNotSentResults(service);
            array.add(jsonString);
            storeNotSentResults(service, array);
        }
        return null;
    }
}
