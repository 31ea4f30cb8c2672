/*
 * Runs one export pass: it builds an Ignite REST query URL from properties, fetches the matching
 * values, then pushes them to the messaging endpoint through Producer, resending failed items.
 * Every setting is static and read from PropertiesUtils.properties when the class is first loaded,
 * so a missing or non-numeric numeric property fails class initialization. run performs the whole
 * pass, while init and quit do nothing. A failure while building the URL or querying sends an
 * alert and leaves nothing to send.
 */
package com.obratix.bi.job.proc.mq.dynamic;

import com.google.gson.JsonArray;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
    final static Logger logger = Logger.getLogger(Proc.class);
    private static String messageName = PropertiesUtils.properties.getProperty("mq.message.name");
    private static Integer messageBatchSize = Integer.parseInt(PropertiesUtils.properties.getProperty("mq.message.batch.size"));
    private static Integer retry = Integer.parseInt(PropertiesUtils.properties.getProperty("mq.message.retry"));
    private static Integer ignitePageSize = Integer.parseInt(PropertiesUtils.properties.getProperty("ignite.page.size"));
    private static String igniteCacheName = PropertiesUtils.properties.getProperty("ignite.cache.name");
    private static String igniteModuleName = PropertiesUtils.properties.getProperty("ignite.module.name");
    private static String igniteScript = PropertiesUtils.properties.getProperty("ignite.script");
    /**
     * Element 1 of the stack trace is the frame of this static initializer, so this holds Proc's
     * fully qualified class name; it is passed to every alert.
     */
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    private static String propertiesFile = System.getProperty("properties.file");

    /**
     * Static fields initialize in textual order, so ignitePageSize and the cache settings above
     * are already set here; the query text and its args are appended on each run.
     */
    private final static String url = PropertiesUtils.properties.getProperty("ignite.rest.price") + "/ignite?cmd=qryexe&pageSize=" + ignitePageSize + "&cacheName=" + igniteCacheName + "&type=" + igniteModuleName;

    @Override
    public void init() {
        //nothing
    }

    @Override
    public void run() {
        String destination_url = null;
        JsonArray arr = null;
        try {
            // The script is URL-encoded as UTF-8 so its spaces and operators travel as a single
            // qry parameter; treatArgs then adds arg1, arg2 and so on.
            destination_url = url + "&qry=" + URLEncoder.encode(igniteScript, "UTF-8");
            destination_url = destination_url + treatArgs();
            logger.info("destination_url:" + destination_url);
            arr = RestClient.UniversalQueryItems(destination_url);
        } catch (UnsupportedEncodingException e) {
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
            e.printStackTrace();
        } catch (Exception e) {
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
            e.printStackTrace();
        }

        // Each run has the whole retry budget. With retry 2, this sends up to three rounds: the
        // first send plus two resends of the failures.
        int retries = retry;
        while (true) {
            // Stops when the query failed and left arr null, when it returned nothing, or when the
            // previous round left no failures.
            if (arr == null || arr.size() <= 0) break;
            // Producer returns only the elements whose batch failed, so each round resends just
            // those.
            arr = Producer.run(arr, messageName, messageBatchSize);

            if (--retries < 0) break;
        }
    }

    /**
     * Reads ignite.script.arg1.type, then arg2 and so on, stopping at the first missing index. A
     * "date" type appends the day from DateUtils.getDateStart(offset) as yyyy-MM-dd. Other types
     * append .value URL-encoded, and a missing value appends the text "null".
     */
    private String treatArgs() throws UnsupportedEncodingException {
        StringBuilder rtn = new StringBuilder();
        int counter = 1;
        String arg = PropertiesUtils.properties.getProperty("ignite.script.arg"+counter+".type");
        for (; arg != null; arg = PropertiesUtils.properties.getProperty("ignite.script.arg"+counter+".type")) {
            switch (arg) {
                case "date":
                    // A missing or non-numeric offset throws NumberFormatException out of
                    // treatArgs; run catches it, sends an alert and then sends nothing.
                    int offset = Integer.parseInt(PropertiesUtils.properties.getProperty("ignite.script.arg"+counter+".date.offset"));
                    rtn.append("&arg"+counter+"="+ DateUtils.getDateTime(DateUtils.getDateStart(offset),"yyyy-MM-dd"));
                    break;
                default:
                    // For example, arg2 with a non-date type and the value a b appends &arg2=a+b,
                    // since URLEncoder encodes a space as a plus sign.
                    rtn.append("&arg"+counter+"="+ URLEncoder.encode(String.valueOf(PropertiesUtils.properties.getProperty("ignite.script.arg"+counter+".value")), "UTF-8"));
                    break;
            }

            counter++;
        }
        return rtn.toString();
    }

    @Override
    public void quit() {
        //nothing
    }

}
