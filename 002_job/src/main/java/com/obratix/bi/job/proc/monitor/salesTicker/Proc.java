/*
 * Watches a dashboard service's total GMV and restarts the service through an API when the value
 * reads zero. load first takes the latest totalGMV from a cache query endpoint. Only if that is 0
 * does it read the page value, and only if that is also 0 does it call the restart endpoint,
 * record the start and the outcome through a log endpoint, and send alerts. After a restart
 * reported as successful it reads the page value again and alerts whether it is still zero. Every
 * HTTP call goes through getData, which sends the shared header.
 */
package com.obratix.bi.job.proc.monitor.salesTicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.StringUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
    static final Logger logger = Logger.getLogger(Proc.class);
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    private static String propertiesFile = System.getProperty("properties.file");
    /**
     * Prefix for every log line and alert text this job produces.
     */
    private static String servicename = "SODashboard-PRD";



    @Override
    public void init() {


    }

    @Override
    public void run() {

        load();

    }

    public void load() {

        try {

            logger.info(servicename + " start get totalGmv from Cache");
            //获取cache的totalGmv
            long totalGmv = getCacheJson(getData("apiPredictQuery.url",""));
            long pageTotalGmv = 0;

            // Set only when the restart endpoint answers "true"; it gates the follow-up check of
            // the page value.
            boolean startRestart = false;

            if (totalGmv == 0) {
                logger.info(servicename + " start get totalGmv from Page");
                //页面上的totalGmv
                pageTotalGmv = getPageJson(getData("apiPredict.url",""));

                // This inner catch keeps a restart failure from reaching the outer handler. The
                // post-restart check still runs if startRestart was set before the exception.
                try {
                    if (pageTotalGmv == 0) {
                        String restartStart = servicename + " restart start...";
                        String restartEnd = servicename + " restart success";
                        String restartFail = servicename + " restart fail";

                        String command = "";
                        EventUtil.sendRestartAlertNormal(propertiesFile, restartStart, packageName);
                        // The value of the restart.start property becomes the operation appended
                        // to apiLog.url.
                        saveLog(PropertiesUtils.properties.getProperty("restart.start"));

                        logger.info(servicename + " restart start");
                        command = getRestartJson(getData("apiRestart.url",""));
                        // Matching is exact, so a reply other than "true" or "false" sends no
                        // alert and writes no log entry, yet the restart-success text is still
                        // logged below.
                        if (command.equals("true")) {
                            //用来判断重启后页面的值
                            startRestart = true;
                            EventUtil.sendRestartAlertNormal(propertiesFile, restartEnd, packageName);
                            saveLog(PropertiesUtils.properties.getProperty("restart.end.success"));
                        }
                        if (command.equals("false")) {
                            EventUtil.sendRestartAlertWarning(propertiesFile, restartFail, packageName);
                            saveLog(PropertiesUtils.properties.getProperty("restart.end.fail"));
                        }
                        logger.info(restartEnd);
                    }

                } catch (Exception e) {
                    e.getStackTrace();
                    logger.error(e.getMessage());
                    EventUtil.sendRestartAlertWarning(propertiesFile, e.getMessage(), packageName);
                }
            }
            //如果有restart，重启后页面的值
            if(startRestart)
            {
                // The page value is re-read immediately after the restart reply; an exception here
                // goes to the outer catch.
                pageTotalGmv = getPageJson(getData("apiPredict.url",""));
                String restartGmvFaild = servicename + " after restart web gmv still " + pageTotalGmv;
                String restartGmvSuccess = servicename + " after restart check web gmv, web gmv value is: " + pageTotalGmv + " gmv value is normal";
                //重启后page gmv 还是0
                if(pageTotalGmv == 0)
                {
                    EventUtil.sendRestartAlertWarning(propertiesFile,  restartGmvFaild, packageName);
                }
                else
                {
                    EventUtil.sendRestartAlertNormal(propertiesFile, restartGmvSuccess, packageName);
                }

            }


        } catch (Exception e) {
            e.getStackTrace();
            logger.error(e.getMessage());
            EventUtil.sendRestartAlertWarning(propertiesFile, e.getMessage(), packageName);
        }
    }


    /**
     * Only the exact body "false" counts as a failed log write. Exceptions are caught here so a
     * logging problem never interrupts the restart flow.
     */
    private void saveLog(String operation)
    {
        try {
            //记录日志
            String saveLog = getData("apiLog.url", operation);
            if(saveLog.equals("false"))
                EventUtil.sendRestartAlertWarning(propertiesFile, servicename + " restart not save in log " , packageName);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage().toString());
            EventUtil.sendRestartAlertWarning(propertiesFile, e.getMessage().toString(), packageName);
        }
    }

    private String getData(String url,String operation) throws Exception {

        String apiUrl = PropertiesUtils.properties.getProperty(url) + operation ;
        String headersKey = PropertiesUtils.properties.getProperty("headers.key");
        String headersValue = PropertiesUtils.properties.getProperty("headers.value");

        URL urlObj = new URL(apiUrl);
        URLConnection connection = urlObj.openConnection();
        // An endpoint that never answers ends the check with an error instead of blocking it
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty(headersKey, headersValue);
        InputStream in = connection.getInputStream();
        InputStreamReader isr = new InputStreamReader(in, "utf-8");
        BufferedReader br = new BufferedReader(isr);
        String line;
        String getdata = "";
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line);
            getdata = getdata + line;
        }
        logger.info(getdata);
        br.close();
        isr.close();
        in.close();
        return getdata;
    }


    /**
     * Expects {"response":[...]} and reads totalGMV from the last element: three elements give
     * index 2. An empty array gives index -1 and throws. totalGMV must be an integer string, so
     * "12.5" fails parseLong.
     */
    private long getCacheJson(String data)
    {
        JsonObject json = StringUtils.fromGson(data);
        JsonArray jar = json.getAsJsonArray("response");
        int indexLastGMV = jar.size() - 1;
        String gmvValue = jar.get(indexLastGMV).getAsJsonObject().get("totalGMV").getAsString();

        long value = Long.parseLong(gmvValue);
        return value;
    }

    /**
     * Here "response" must be a single object, not an array; its totalGMV is parsed the same way.
     */
    private long getPageJson(String data)
    {
        JsonObject json = StringUtils.fromGson(data);
        //JsonObject类型的
        JsonObject response = json.getAsJsonObject("response");
        String gmvValue = response.getAsJsonObject().get("totalGMV").getAsString();

        long value = Long.parseLong(gmvValue);
        return value;

    }

    /**
     * getAsString turns a JSON boolean into "true" or "false", which is the form load compares
     * against.
     */
    private String getRestartJson(String data)
    {
        JsonObject json = StringUtils.fromGson(data);
        String success = json.getAsJsonObject().get("success").getAsString();
        return success;
    }


    @Override
    public void quit() {
    }

}
