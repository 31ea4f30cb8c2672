/*
 * Sends a JSON array to a fixed HTTP messaging endpoint in batches and reports which elements did
 * not get through. run groups the elements into batches, wraps each batch in a MessageEntity and
 * posts it through sendMessage and sendPost, which builds a fresh HTTP client for each request.
 * The elements of every failed batch are collected and returned so the caller can retry them.
 * Failures are logged and alerted through EventUtil instead of being thrown.
 */
package com.obratix.bi.job.proc.mq.dynamic;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obratix.bi.job.proc.mq.models.MessageEntity;
import com.obratix.bi.job.utils.EventUtil;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class Producer {
    private static final Logger logger = Logger.getLogger(Producer.class);

    private static Gson gson = new Gson();

    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    private static String propertiesFile = System.getProperty("properties.file");

    /**
     * messageBatchSize must be positive, because zero makes the modulo below throw
     * ArithmeticException. Returns an empty array when every batch succeeded.
     */
    public static JsonArray run(JsonArray arr, String messageName, Integer messageBatchSize) {
        logger.info("Producer run start..." + arr.size());

        JsonArray arrFail = new JsonArray();
        int counter = 0;
        JsonArray batch = new JsonArray();

        for (JsonElement element : arr) {
            counter++;
            batch.add(element);

            // A batch is sent when the count reaches a multiple of the batch size or the last
            // element. With 5 elements and size 2, sends happen at counts 2, 4 and 5, giving
            // batches of 2, 2 and 1.
            if (counter % messageBatchSize != 0 && arr.size() != counter) continue;

            MessageEntity message = new MessageEntity();
            message.setMessageName(messageName);
            // The batch is serialized to a JSON string and stored as the body, so the final
            // payload carries it as an escaped string inside the message JSON.
            message.setMessageBody(gson.toJson(batch));

            // A failed post returns every element of that batch to the caller.
            if (!sendMessage(gson.toJson(message))) arrFail.addAll(batch);

            batch = new JsonArray();
        }

        logger.info("arrFail size:" + arrFail.size());

        return arrFail;
    }

    /**
     * Returns false instead of throwing, so a charset problem counts as a failed batch.
     */
    private static boolean sendMessage(String msg) {
        String uriAPI = "http://apis.example/framework/v1/enterprise-messaging/message";
        HttpPost post = new HttpPost(uriAPI);
        try {
            post.setEntity(new StringEntity(msg, "UTF-8"));
            return sendPost(post);
        } catch (UnsupportedCharsetException e) {
            logger.error("sendPostSoMsg:" + e.getMessage());
            EventUtil.sendDefaultAlert(propertiesFile, "sendPostSoMsg:" + e.getMessage(), packageName);
            e.printStackTrace();
            return false;
        }
    }

    private static boolean sendPost(HttpPost post) {
        boolean rtn = false;
        post.addHeader("Accept", "application/json");
        post.addHeader("Content-Type", "application/json");
        HttpClient client = HttpClientBuilder.create().build();
        try {
            HttpResponse response = client.execute(post);
            StatusLine status = response.getStatusLine();
            // Only 200 and 201 count as delivered; any other status logs both the request and
            // response bodies and yields false.
            if (status.getStatusCode() != 200 && status.getStatusCode() != 201) {
                logger.error("post data:" + EntityUtils.toString(post.getEntity(), "utf-8"));
                logger.error("status:" + status.getStatusCode() + ",Content:" + EntityUtils.toString(response.getEntity(), "utf-8"));
            } else {
                rtn = true;
            }
            response = null;

        } catch (IOException e) {
            // Covers transport errors and IOExceptions raised while reading the bodies above; in
            // both cases the result stays false.
            logger.error("sendPost error:" + e.getMessage());
            EventUtil.sendDefaultAlert(propertiesFile, "sendPostSoMsg:" + e.getMessage(), packageName);
            e.printStackTrace();
        } finally {
            post = null;
            // Closing the client releases its connections, whether or not the response was read
            HttpClientUtils.closeQuietly(client);
        }

        return rtn;
    }
}
