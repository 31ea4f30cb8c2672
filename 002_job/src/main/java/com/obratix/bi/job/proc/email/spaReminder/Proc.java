/*
 * Scheduled job that mails pending seller reminders and marks them sent. run reads the connection
 * settings from PropertiesUtils, decrypts the password and passes everything to load. load selects
 * up to db.record.top rows whose SendMail is empty and sends one templated mail per row through
 * alertSeller. It then sets SendMail to 'Y' with a timestamp for the successful transaction
 * numbers in a single update. Failed numbers and any exception are reported to the BI admin
 * mailbox through failAlert, and exceptions also go out through EventUtil.
 */
package com.obratix.bi.job.proc.email.spaReminder;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;
import com.obratix.bi.utils.mail.DataVariable;
import com.obratix.bi.utils.mail.EmailEntity;
import com.obratix.bi.utils.mail.EmailServiceUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jersey.repackaged.com.google.common.base.Joiner;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

    static final Logger logger = Logger.getLogger(Proc.class);
    private static String propertiesFile = System.getProperty("properties.file");
    /**
     * Element 1 of the stack trace is the static initializer running this line, so this is
     * normally the class's own qualified name, used as the alert source.
     */
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

    @Override
    public void init() {

    }

    @Override
    public void run() {

        String dbServer = PropertiesUtils.properties.getProperty("db.server");
        String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
        String dbUsername = PropertiesUtils.properties.getProperty("db.username");
        String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
        // recordTop is pasted as text into the TOP clause, so it must be a numeric string.
        String recordTop = PropertiesUtils.properties.getProperty("db.record.top");

        load(dbServer, dbDatabase, dbUsername, dbPassword, recordTop);
    }

    @Override
    public void quit() {

    }


    /**
     * Loads the pending rows, sends one mail per row, then records the successes in one update and
     * reports the failures.
     */
    public static void load(String server, String database, String username, String password, String recordTop) {
        try {
            ResultSet res;

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT TOP " + recordTop + " ");
            sql.append("TransactionNumber ");
            sql.append(",EmailAddress ");
            sql.append(",TemplateID ");
            sql.append(",SellerName ");
            sql.append("from [SPA].[dbo].[F_SPA_Reminder_Email] WITH (NOLOCK) ");
            // Rows marked 'Y' by the update below drop out of this filter, while failed rows keep
            // an empty SendMail and are selected again on the next run.
            sql.append("WHERE SendMail = '' ");

            logger.info("sql:" + sql.toString());
            res = DbUtils.load(server, database, username, password, sql.toString());
            ResultSetMetaData rsmd = res.getMetaData();

            List<Integer> successTransactionNumberList = new ArrayList<Integer>();
            List<Integer> failTransactionNumberList = new ArrayList<Integer>();


            while (res.next()) {
                // Columns are read by position, so the order of the SELECT list above fixes which
                // value lands in which variable.
                Integer transactionNumber = res.getInt(rsmd.getColumnName(1));
                String emailAddress = res.getString(rsmd.getColumnName(2));
                String templateID = res.getString(rsmd.getColumnName(3));
                String sellerName = res.getString(rsmd.getColumnName(4));

                if (alertSeller(emailAddress, templateID, sellerName)) {
                    successTransactionNumberList.add(transactionNumber);
                } else {
                    failTransactionNumberList.add(transactionNumber);
                }

            }

            // The guard keeps an empty list from producing "in ()", which is not valid SQL.
            if (successTransactionNumberList.size() > 0) {
                logger.info("success size=" + successTransactionNumberList.size());
                //update table
                StringBuilder updateSQL = new StringBuilder();

                updateSQL.append("update [SPA].[dbo].[F_SPA_Reminder_Email] ");
                updateSQL.append("set SendMail = 'Y',SendMailTime = GETDATE() ");
                // For example, successes 101 and 102 give "where TransactionNumber in (101,102)".
                updateSQL.append("where TransactionNumber in (" + createInQuery(successTransactionNumberList) + ") ");

                logger.info("updateSQL:" + updateSQL.toString());
                DbUtils.execute(server, database, username, password, updateSQL.toString());
                logger.info("update finish.");
            }

            if (failTransactionNumberList.size() > 0) {
                // Only the failed numbers are reported; their rows are left unchanged for retry.
                logger.info("fail size=" + failTransactionNumberList.size());
                //alert BI user
                failAlert("Send e-mail failed, TransactionNumberList: "+createInQuery(failTransactionNumberList));
            }


        } catch (Exception e) {
            // If the exception comes after some mails were sent but before the update, those rows
            // stay unmarked and are mailed again next run.
            failAlert("Process exception:"+e.getMessage());
            logger.error(e.getMessage());
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
        }

    }

    /**
     * Builds a templated mail to the row's address, fills the seller name into the
     * #DV_MarketplaceSellerName# variable, and returns the send result that decides success or
     * failure for the row.
     */
    private static boolean alertSeller(String emailAddress, String templateID, String sellerName) {

        EmailEntity emailEntity = new EmailEntity();

        emailEntity.setSystemID("EGG1309001");
        emailEntity.setCountryCode("USA");
        emailEntity.setToName(emailAddress);
        emailEntity.setTemplateID(templateID);

        List<DataVariable> ds = new ArrayList<DataVariable>();
        ds.add(new DataVariable("#DV_MarketplaceSellerName#", sellerName));
        emailEntity.setDataVariables(ds);

        return EmailServiceUtils.sendMessage(emailEntity);
    }

    /**
     * Sends a plain subject-and-body mail from the BI system mailbox to the BI admin mailbox;
     * callers ignore the returned result.
     */
    private static boolean failAlert(String body) {

        EmailEntity emailEntity = new EmailEntity();

        emailEntity.setSystemID("BI-RTM-SPA-Reminder");
        emailEntity.setCountryCode("USA");
        emailEntity.setToName(EmailServiceUtils.BI_ADMIN_MAIL);
        emailEntity.setFromName(EmailServiceUtils.BI_SYSTEM_MAIL);

        emailEntity.setSubject("BI SPA Reminder Failed Alert");
        emailEntity.setBody(body);
        return EmailServiceUtils.sendMessage(emailEntity);
    }

    /**
     * Joins with commas and no spaces, e.g. [5, 7, 9] becomes "5,7,9", for use inside an SQL IN
     * list.
     */
    private static String createInQuery(Collection<Integer> ints) {
        Joiner joiner = Joiner.on(",");
        return joiner.join(ints);
    }

}
