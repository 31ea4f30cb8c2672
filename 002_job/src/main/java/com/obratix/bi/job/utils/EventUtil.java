/*
 * Builds and sends event-hub alerts. Each public method fills the format templates of one
 * EventHubEnum constant with the caller's properties name, value and, for most, package name, then
 * picks an ExceptionNoticeEnum recipient. It hands these to sendAlert or sendRestart, which build
 * an EventHubEntity and return the result of EventHubUtils.sendMessage, or log the stack trace and
 * return false if anything throws. The static fields keep the most recently formatted strings
 * between calls.
 */
package com.obratix.bi.job.utils;

import com.obratix.bi.job.entity.monitor.EventHubEnum;
import com.obratix.bi.job.entity.monitor.ExceptionNoticeEnum;
import com.obratix.bi.job.entity.monitor.INoticeEnum;
import com.obratix.bi.job.proc.sql.execute.Proc;
import com.obratix.bi.utils.alert.Attributes;
import com.obratix.bi.utils.alert.EventHubEntity;
import com.obratix.bi.utils.alert.EventHubUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class EventUtil {
    private ExceptionNoticeEnum defaultMailNotice = ExceptionNoticeEnum.BI_Test_TEAM;
    static final Logger logger = Logger.getLogger(Proc.class);

    /**
     * Every public method overwrites formatProperties; sendNotPackageNameAlert passes the raw
     * package name, so formatPackageName keeps whatever the previous call set.
     */
    private static String formatProperties;
    private static String formatPackageName;

    /**
     * Sends a warning-level alert to the BI_RTM_TEAM owner email; String.format puts each argument
     * into the matching EventHub_Warning_Alert template and ignores it if a template has no
     * specifier.
     */
    public static boolean sendDefaultAlert(String propertiesName, String value, String packageName){
        formatPackageName = String.format(EventHubEnum.EventHub_Warning_Alert.getPackageName(),packageName);
        formatProperties = String.format(EventHubEnum.EventHub_Warning_Alert.getPropertiesFile(),propertiesName);
        String formatValue = String.format(EventHubEnum.EventHub_Warning_Alert.getValue(),value);
        return sendAlert(formatProperties,formatValue,formatPackageName,ExceptionNoticeEnum.BI_RTM_TEAM,EventHubEnum.EventHub_Warning_Alert);
    }

    /**
     * Uses the same warning templates and path as sendDefaultAlert; only the owner email differs,
     * coming from BI_RTM_TEAM_WITH_SAM.
     */
    public static boolean sendRestartAlertWarning(String propertiesName, String value, String packageName){
        formatPackageName = String.format(EventHubEnum.EventHub_Warning_Alert.getPackageName(),packageName);
        formatProperties = String.format(EventHubEnum.EventHub_Warning_Alert.getPropertiesFile(),propertiesName);
        String formatValue = String.format(EventHubEnum.EventHub_Warning_Alert.getValue(),value);
        return sendAlert(formatProperties,formatValue,formatPackageName,ExceptionNoticeEnum.BI_RTM_TEAM_WITH_SAM,EventHubEnum.EventHub_Warning_Alert);
    }

    /**
     * Uses the normal-level templates and goes through sendRestart, so the event type is fixed to
     * notify and the resource is the formatted package name alone.
     */
    public static boolean sendRestartAlertNormal(String propertiesName, String value, String packageName){
        formatPackageName = String.format(EventHubEnum.EventHub_Normal_Alert.getPackageName(),packageName);
        formatProperties = String.format(EventHubEnum.EventHub_Normal_Alert.getPropertiesFile(),propertiesName);
        String formatValue = String.format(EventHubEnum.EventHub_Normal_Alert.getValue(),value);
        return sendRestart(formatProperties,formatValue,formatPackageName,ExceptionNoticeEnum.BI_RTM_TEAM_WITH_SAM,EventHubEnum.EventHub_Normal_Alert);
    }

    /**
     * The package name is not formatted; it becomes the event and the prefix of the
     * EventHub_forALLTest resource.
     */
    public static boolean sendNotPackageNameAlert(String propertiesName, String value, String packageName){
        formatProperties = String.format(EventHubEnum.EventHub_forALLTest.getPropertiesFile(),propertiesName);
        String formatValue = String.format(EventHubEnum.EventHub_forALLTest.getValue(),value);
        return sendAlert(formatProperties,formatValue,packageName,ExceptionNoticeEnum.BI_RTM_TEAM,EventHubEnum.EventHub_forALLTest);
    }

    /**
     * Any exception while building or sending is caught, so callers only get a boolean; false
     * comes either from sendMessage or from a caught exception, and only the latter is logged.
     */
    private static boolean sendAlert(String propertiesName, String value, String packageName, INoticeEnum noticeEnum,EventHubEnum eventhubEnum) {
        try {
            EventHubEntity alert = new EventHubEntity();
            alert.setEnvironment(eventhubEnum.getEnvironment());
            alert.setGroup(eventhubEnum.getGroup());
            List<String> service = new ArrayList<String>();
            service.add("Datacollection Center");
            alert.setService(service);
            alert.setSeverity(eventhubEnum.getSeverity());
            Attributes attributes = new Attributes();
            attributes.setOwnerEmail(noticeEnum.getOwnerEmail());
            // Properties text and value are joined with no separator, so any spacing must come
            // from the templates.
            alert.setValue(propertiesName + value);
            alert.setAttributes(attributes);
            alert.setOrigin(eventhubEnum.getOrigin());
            alert.setType(eventhubEnum.getType());
            // The resource is the package name followed by the enum's resource suffix, while the
            // event is the bare package name.
            alert.setResource(packageName + eventhubEnum.getResource());
            alert.setEvent(packageName);
            return EventHubUtils.sendMessage(alert);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            logger.error(sw.toString());
            return false;
        }
    }

    /**
     * Differs from sendAlert only in the type and resource set below; the other fields and the
     * error handling are the same.
     */
    private static boolean sendRestart(String propertiesName, String value, String packageName, INoticeEnum noticeEnum,EventHubEnum eventhubEnum) {
        try {
            EventHubEntity alert = new EventHubEntity();
            alert.setEnvironment(eventhubEnum.getEnvironment());
            alert.setGroup(eventhubEnum.getGroup());
            List<String> service = new ArrayList<String>();
            service.add("Datacollection Center");
            alert.setService(service);
            alert.setSeverity(eventhubEnum.getSeverity());
            Attributes attributes = new Attributes();
            attributes.setOwnerEmail(noticeEnum.getOwnerEmail());
            alert.setValue(propertiesName + value);
            alert.setAttributes(attributes);
            alert.setOrigin(eventhubEnum.getOrigin());
            alert.setType("notify");
            alert.setResource(packageName);
            alert.setEvent(packageName);
            return EventHubUtils.sendMessage(alert);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            logger.error(sw.toString());
            return false;
        }
    }
}
