/*
 * Calls one configured HTTP endpoint with a single configured request header and logs the body it
 * returns. init and quit do nothing, and run only calls load. Any failure, such as a malformed
 * URL, an unreachable host or an error response, is logged and sent as an alert instead of being
 * thrown.
 */
package com.obratix.bi.job.proc.monitor.callApiUrl;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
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

    @Override
    public void init() {

    }

    @Override
    public void run() {

        load();

    }

    public void load() {

        try {
            //获取参数
            String apiUrl = PropertiesUtils.properties.getProperty("api.url");
            String headersKey = PropertiesUtils.properties.getProperty("headers.key");
            String headersValue = PropertiesUtils.properties.getProperty("headers.value");

            URL url = new URL(apiUrl);
            URLConnection connection = url.openConnection();
            // Header name and value both come from properties, so only one custom header can be
            // sent.
            connection.setRequestProperty(headersKey, headersValue);
            InputStream in = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            String getdata = "";
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, so a body of "a" and "b" on two lines is logged
            // as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
                getdata = getdata + line;
            }
            logger.info(getdata);
            br.close();
            isr.close();
            in.close();

        } catch (Exception e) {
            logger.error(e.getMessage().toString());
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
        }
    }

    @Override
    public void quit() {

    }
}
