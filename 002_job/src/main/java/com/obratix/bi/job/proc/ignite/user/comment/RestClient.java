/*
 * Fetches feedback response records from an HTTP report service with a JAX-RS client and returns
 * their "ResultList" array as a Gson JsonArray. The request is a POST with an empty JSON body, and
 * the date range and paging go in the query string. A new client is created for each call and
 * closed in finally. Any exception is logged and alerted, and the caller gets resultList as it
 * stood, which is null unless the array had already been read.
 */
package com.obratix.bi.job.proc.ignite.user.comment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.DateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {

    private final static Logger logger = LoggerFactory.getLogger(RestClient.class);

    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName(); //com.obratix..~
    private static String propertiesFile = System.getProperty("properties.file");

    /**
     * Queries the customer-feedback response report from dateFrom up to tomorrow,
     * returns the "ResultList" array or null.
     */
    public static JsonArray curlUserComment(String dateFrom) {

        Client client = null;
        JsonArray resultList = null;
        try {
            client = ClientBuilder.newClient();
            StringBuilder url = new StringBuilder();
            url.append("http://feedback-api.example/customer-feedback/v1/report/response/query");
            // Requests a single page of up to 10000 records sorted by InDate in ascending order;
            // records beyond that page are not requested.
            url.append("?PageIndex=1&PageSize=10000&Sort=Asc&SortFields=InDate&format=json");
            
            // dateFrom may carry a time with a space and colons when it comes from the marker, so
            // it is URL-encoded; DateTo is the getDateStart(1) date as plain "yyyy-MM-dd".
            url.append("&DateFrom=" + URLEncoder.encode(dateFrom, "UTF-8"));
            url.append("&DateTo="
                    + DateUtils.getDateTime(DateUtils.getDateStart(1), "yyyy-MM-dd"));

            logger.info("url:" + url.toString());

            WebTarget webTarget = client.target(url.toString());

            MultivaluedMap<String, Object> headerData = new MultivaluedHashMap<>();
            headerData.add("Accept", "application/json");
            headerData.add("Access-Control-Request-Method", "POST");
            headerData.add("Content-Type", "application/json");

            String postData = "";

            Response response = webTarget
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .headers(headerData) //post请求可以传
                    .post(Entity.json(postData));

            // A status other than 200 returns null without an alert, and a 200 body without
            // "ResultList" also returns null.
            if (response.getStatus() == Response.Status.OK.getStatusCode()){
                String content = response.readEntity(String.class);
                JsonParser jsonParser = new JsonParser();
                JsonObject result = jsonParser.parse(content).getAsJsonObject();
                if (result.get("ResultList") != null)
                    resultList = result.get("ResultList").getAsJsonArray();
            }

            return resultList;

        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.error(sw.toString());
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);      

        } finally {

            if (client != null)
                client.close();
        }

        return resultList;
    }

    /**
     * Parses a sample in the feed's InDate form with the same pattern genModule uses and logs it
     * back on a 24-hour clock.
     */
    public static void main(String[] args) throws ParseException {
        String dateString = "4/30/2017 4:10:49 PM";
        Date date = DateUtils.getDate(dateString, "M/d/yyyy hh:mm:ss aaa");
        logger.info(DateUtils.getDateTime(date, "MM/dd/yyyy HH:mm:ss"));
    }
}
