/*
 * Fetches JSON from an Ignite REST query URL with a JAX-RS client and turns the reply into a Gson
 * JsonArray. Both methods expect an object with response and error members: UniversalQuery
 * rebuilds each row as an object keyed by lower-cased field names, while UniversalQueryItems keeps
 * only the value member of each item. A non-200 status gives an empty array. Processing exceptions
 * are logged with the raw content, alerted and rethrown, while an error reported by the server is
 * thrown after the client closes. Each call creates its own client and closes it.
 */
package com.obratix.bi.job.proc.mq.dynamic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obratix.bi.job.utils.EventUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {
    private static final Logger logger = LoggerFactory.getLogger(RestClient.class);

    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    private static String propertiesFile = System.getProperty("properties.file");

    /**
     * Returns one JsonObject per row, and throws on parse failures and on an error reported by the
     * server.
     */
    public static JsonArray UniversalQuery(String target_url) throws Exception {
        JsonArray jsonArrayOutput = new JsonArray();
        String content = "";
        Client client = null;
        String error = null;
        try {
            client = ClientBuilder.newClient();
            logger.info("target_url:" + target_url);
            WebTarget webTarget = client.target(target_url);

            MultivaluedMap<String, Object> headerData = new MultivaluedHashMap();
            headerData.add("Accept", "application/json");
            headerData.add("Access-Control-Request-Method", "GET");
            headerData.add("Content-Type", "application/json");
            // Only the media type is set on the request; the status is checked before the body is
            // read.
            Response response = webTarget.request(MediaType.APPLICATION_JSON_TYPE).get();
            // Any other status skips parsing and leaves the output empty without throwing.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                content = response.readEntity(String.class);

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonData = jsonParser.parse(content).getAsJsonObject();
                // The else branch is taken only when response is JSON null and error is not.
                if (!jsonData.get("response").isJsonNull()
                        || (jsonData.get("response").isJsonNull() && jsonData.get("error").isJsonNull())) {
                    JsonObject reponse = jsonData.get("response").getAsJsonObject();
                    JsonArray header = reponse.get("fieldsMetadata").getAsJsonArray();
                    JsonArray data = reponse.get("items").getAsJsonArray();
                    for (JsonElement item : data) {
                        JsonArray ar = item.getAsJsonArray();
                        JsonObject jo = new JsonObject();
                        // Columns pair with fieldsMetadata by position. For fieldsMetadata
                        // [{fieldName: SKU}, {fieldName: Price}] and an item [a1, 9.5], the row
                        // becomes {sku: a1, price: 9.5}.
                        for (int i = 0; i < header.size(); i++) {
                            JsonObject hd = header.get(i).getAsJsonObject();
                            String fieldName = hd.get("fieldName").getAsString().toLowerCase();
                            jo.add(fieldName, ar.get(i));
                        }
                        jsonArrayOutput.add(jo);
                    }
                } else {
                    // The error is captured rather than thrown, so it is raised after the finally
                    // block and outside the catch, and is therefore neither logged nor alerted
                    // here.
                    error = jsonData.get("error").getAsString();
                }
            }
        } catch (Exception e) {
            // The full stack trace becomes the message of the new exception, so callers keep its
            // text but not the original exception type.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();

            logger.error("content:" + content);
            logger.error(exceptionAsString);
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
            throw new Exception(exceptionAsString);
        } finally {
            // Closing in finally releases the client on success, on an error status and on an
            // exception alike.
            if (client != null) client.close();
        }

        if (error != null) {
            throw new Exception(error);
        }

        return jsonArrayOutput;
    }


    /**
     * Uses the same request and error handling as UniversalQuery; here each item must be a JSON
     * object, and only its value member is kept.
     */
    public static JsonArray UniversalQueryItems(String target_url) throws Exception {
        JsonArray jsonArrayOutput = new JsonArray();
        String content = "";
        Client client = null;
        String error = null;
        try {
            client = ClientBuilder.newClient();
            WebTarget webTarget = client.target(target_url);

            MultivaluedMap<String, Object> headerData = new MultivaluedHashMap();
            headerData.add("Accept", "application/json");
            headerData.add("Access-Control-Request-Method", "GET");
            headerData.add("Content-Type", "application/json");
            Response response = webTarget.request(MediaType.APPLICATION_JSON_TYPE).get();
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                content = response.readEntity(String.class);

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonData = jsonParser.parse(content).getAsJsonObject();

                if (!jsonData.get("response").isJsonNull()
                        || (jsonData.get("response").isJsonNull() && jsonData.get("error").isJsonNull())) {
                    JsonObject reponse = jsonData.get("response").getAsJsonObject();
                    JsonArray data = reponse.get("items").getAsJsonArray();
                    if (data.size() > 0) {
                        for (JsonElement e : data) {
                            JsonElement value = e.getAsJsonObject().get("value");
                            // Items with no value member are skipped, so the output can be shorter
                            // than items; a member that holds JSON null is still added.
                            if (value != null) jsonArrayOutput.add(value);
                        }
                    }
                } else {
                    error = jsonData.get("error").getAsString();
                }
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();

            logger.error("content:" + content);
            logger.error(exceptionAsString);
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
            throw new Exception(exceptionAsString);
        } finally {
            if (client != null) client.close();
        }

        if (error != null) {
            throw new Exception(error);
        }

        return jsonArrayOutput;
    }
}
