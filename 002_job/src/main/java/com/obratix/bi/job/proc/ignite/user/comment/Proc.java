/*
 * Pulls customer feedback responses from a REST report into the UserComment Ignite cache and picks
 * item numbers and search keywords out of each comment's HTML. run repeats runProc until isRunProc
 * turns false or the pass count runs out, then destroys the store and ends the JVM with
 * System.exit(0). Each pass creates the store if it is missing, drops old entries, takes its start
 * date from the stored marker, fetches records from that date, parses them into a map, and writes
 * the map followed by a new marker. The static igniteStore and isRunProc fields carry state from
 * one pass to the next.
 */
package com.obratix.bi.job.proc.ignite.user.comment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.sobase.ModuleClassUserComment;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

    final static Logger logger = Logger.getLogger(Proc.class);
    
    /**
     * Formats elapsed seconds to five decimals, for example 1234 ms gives 1.23400.
     */
    static final NumberFormat fmt = new DecimalFormat("#0.00000");     
    /**
     * igniteInit creates this, later passes reuse it, and run's finally block destroys it and sets
     * it back to null.
     */
    static IgniteStoreUserComment igniteStore = null;
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName(); //com.obratix..~
    private static String propertiesFile = System.getProperty("properties.file");

    /**
     * runProc sets this to false once the stored marker is later than yesterday's start; run
     * checks it before each pass and returns.
     */
    public static boolean isRunProc = true;

    @Override
    public void init() {        

    }

    @Override
    public void run() {
        try {
            int limit = 30;
            int count = 0;
            
            // runProc runs at most 31 times, because count is already 1 before the first pass and
            // the test count <= 30 fails only after the pass with count 31.
            do {
            	
            	if(!isRunProc) {
            		 return;
            	}

          	 count++;
                runProc();            	
            } while (count <= limit);                                   
            
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.error("run error" +sw.toString());
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
        } finally {
            logger.info("close ignite...");
            if (igniteStore != null) igniteStore.destroy();
            igniteStore = null;
            System.exit(0);
        }
    }

    private void runProc() {
        logger.info("---Proc start ");
        long start = System.currentTimeMillis();

        try {
            //init ignite
            igniteInit();

        	
    		// The date from getDateStart(-186) serves both as the deletion cut-off and as the
    		// fetch start when there is no marker.
    		Date default_start_date = DateUtils.getDateStart(-186); 

         	igniteStore.removeBefore(default_start_date);

         	
            String dateFrom = DateUtils.getDateTime(default_start_date, "yyyy-MM-dd");

            
            //get date from lastcron_date
            ModuleClassUserComment lastDate = igniteStore.getUserComment(IgniteStoreUserComment.lastDateKey);
            // With a marker, the fetch starts at the marker's inDate down to the second instead of
            // at that day.
            if (lastDate != null){        	
            	dateFrom = DateUtils.getDateTime(lastDate.getInDate(),"yyyy-MM-dd HH:mm:ss");
            	
            	Date cache_date = DateUtils.getDate(dateFrom, "yyyy-MM-dd HH:mm:ss");
            	Date yesterday = DateUtils.getDateStart(-1);
            	            	
            	// When the marker is later than yesterday's start, this pass becomes the last one:
            	// isRunProc goes false, but the fetch and the writes below still run once.
            	if(cache_date.after(yesterday)) {
            		//关键是判断当前cache的时间<yesterday 
            		isRunProc= false;
            		
            		logger.info("cache_date:"+DateUtils.getDateTime(cache_date, "yyyy-MM-dd HH:mm:ss")+">yesterday:"+DateUtils.getDateTime(yesterday, "yyyy-MM-dd HH:mm:ss"));
            	}else {
            		logger.info("cache_date:"+DateUtils.getDateTime(cache_date, "yyyy-MM-dd HH:mm:ss")+"<yesterday:"+DateUtils.getDateTime(yesterday, "yyyy-MM-dd HH:mm:ss"));
            		logger.info("do loop.");
            	}
            }
            
            logger.info("************************");
            logger.info("dateFrom:" + dateFrom);
            logger.info("************************");
            
            //curl to rest api ,return result
            JsonArray resultList = RestClient.curlUserComment(dateFrom);
            logger.info("resultList size:" + resultList.size());
            
            //handle list
            ModuleClassUserComment moduleClassUserComment_last = null;
            
            Map<String, ModuleClassUserComment> map = new HashMap<String, ModuleClassUserComment>();  //must declare outside from loop.
            
            for (JsonElement item : resultList) {
                try {                    
                    JsonObject commentObj = item.getAsJsonObject();    
                    String commentHtml = commentObj.get("Comment").getAsString();                 
                    String inDate = null;
                    String responseMasterId = null;
                    int index_start = -1;
                    
                    // Filled from the first element whose Comment, InDate and ResponseMasterId
                    // read and parse without error; later elements leave it unchanged.
                    if (moduleClassUserComment_last == null) {
                        //取开始的时间                        
                        inDate =  commentObj.get("InDate").getAsString();                        
                        responseMasterId =  commentObj.get("ResponseMasterId").getAsString();
                        Date date = DateUtils.getDate(inDate, "M/d/yyyy hh:mm:ss aaa");
                        moduleClassUserComment_last = new ModuleClassUserComment();

                        moduleClassUserComment_last.setInDate(date);        
                        moduleClassUserComment_last.setResponseMasterId(responseMasterId); 
                        moduleClassUserComment_last.setType("timestamp");                                                  
                    }                                                                                     

                    //find item=                 
                    index_start = commentHtml.toLowerCase().indexOf("item=");
                    if (index_start > -1){                    	
                    	ModuleClassUserComment moduleClassUserComment =  genModule(commentObj, commentHtml, item);
                    	
                		// The text after "item=" is upper-cased, and the item number ends at the
                		// first quote, ampersand, hash, carriage return, space, double quote,
                		// "CVF" or closing parenthesis, or at the end of the text; for example
                		// "item=n82e16814487245&x" gives N82E16814487245.
                		String temp_itemStart = commentHtml.substring(index_start+5, commentHtml.length()).toUpperCase();                                    		                    	
                		int index_item_end = indexOf(Pattern.compile("'|&|#|\\r| |\"|CVF|\\)|\""),temp_itemStart);		
                		if(index_item_end == -1) {
                			index_item_end = temp_itemStart.length();
            			}
                		
            			String itemnumber = temp_itemStart.substring(0, index_item_end).toUpperCase();
            			
            			// N82E168 followed by exactly eight digits becomes characters 7–8, 9–11
            			// and 12–14 joined by hyphens, so N82E16814487245 gives "14", "487" and
            			// "245", that is 14-487-245; any other form is kept as cut.
            			if (itemnumber.matches("N82E168([0-9]{8})")){
            				//但例外也有：N82E16854100030,N82E16996120：
            				itemnumber = itemnumber.substring(7, 9) + "-" + itemnumber.substring(9, 12) + "-" + itemnumber.substring(12, 15);
            			}
            			
                    	moduleClassUserComment.setItemnumber(itemnumber);     	
                    	moduleClassUserComment.setType("item");         	
                    	// Both kinds are keyed by response master id, so if the same comment also
                    	// has a "&Description=" part, the keyword module put below replaces this
                    	// item module.
                    	map.put(moduleClassUserComment.getResponseMasterId(), moduleClassUserComment);                    	             

                    }
                    
                    //find &Description=                   
                    index_start = commentHtml.indexOf("&Description=");
                    if (index_start > -1){                    	
                    	ModuleClassUserComment moduleClassUserComment =  genModule(commentObj, commentHtml, item);
                    	
                		String temp_itemStart = commentHtml.substring(index_start+13, commentHtml.length());
                		
                		int index_keyword_end = indexOf(Pattern.compile("&"),temp_itemStart);
                		if(index_keyword_end == -1) {
                			index_keyword_end = temp_itemStart.length();
                		}
                		// The keyword runs up to the next "&", with "%20" turned into "+" and then
                		// lower-cased; for example "&Description=Red%20Shoes&p=1" gives
                		// "red+shoes".
                		String keyword = temp_itemStart.substring(0,index_keyword_end).replaceAll("%20", "+");                 		
                    	moduleClassUserComment.setType("keyword");
                    	moduleClassUserComment.setKeyword(keyword.toLowerCase());                    	                  
                    	map.put(moduleClassUserComment.getResponseMasterId(), moduleClassUserComment);                    	             

                    }                    
                    
                } catch (Exception e) {
                    if (e instanceof NotFoundCommentException) {
                        logger.warn("item:"+item.toString());
                        logger.warn("NotFoundComment:"+e.getMessage());
                        
                        continue;
                    }
                    logger.error("item:"+item.toString());
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    logger.error("Proc run error" +sw.toString());
                    EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
                } 
            }
            
            // The comments are written before the marker, and neither is written unless the fetch
            // and the loop complete.
            igniteStore.putUserComment(map);

            // putLast ignores null, so a batch with no usable first element keeps the previous
            // marker.
            igniteStore.putLast(moduleClassUserComment_last);

            logger.info("Proc Total Execution time:" + fmt.format((System.currentTimeMillis() - start) / 1000.0) + " seconds");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);      
            logger.error("Proc run error" +sw.toString());
        }

        logger.info("---Proc end ");
    }

    @Override
    public void quit() {
        igniteStore.destroy();
    }
  
    /**
     * Creates the store once. Later passes reuse it until run's finally block clears it, or until
     * its initialisation fails.
     */
    private static void igniteInit(){
        try{
            if (igniteStore == null)
            {
                igniteStore = new IgniteStoreUserComment();
                igniteStore.init(PropertiesUtils.properties.getProperty("ignite.conf"));   
            }            
        } catch (Exception e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.error("igniteStore init error" +sw.toString());
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
            // Cleared, so the next pass creates and initialises a new store.
            if (igniteStore != null) igniteStore.destroy();
            igniteStore = null;
        }        
    }
    
    
    /**
     * Returns where the first match starts, or -1 if there is none; for example the pattern "&" in
     * "abc&d" gives 3.
     */
    public static int indexOf(Pattern pattern, String s) {
        Matcher matcher = pattern.matcher(s);
        //找到会返回start,否则-1
        return matcher.find() ? matcher.start() : -1;
    }


    /**
     * The comment is the HTML from the first "Q:" to the end; without "Q:", indexOf gives -1,
     * substring throws, and that becomes NotFoundCommentException. A missing InDate,
     * ResponseMasterId or Domain field throws before that point and counts as an ordinary error.
     * InDate is parsed on a 12-hour clock with an AM/PM marker, and the raw JSON of the item is
     * kept as resultItem.
     */
    public static ModuleClassUserComment genModule(JsonObject commentObj, String commentHtml, JsonElement item) throws ParseException, NotFoundCommentException{
        ModuleClassUserComment module = new ModuleClassUserComment();
        String inDate =  commentObj.get("InDate").getAsString();                        
        String responseMasterId =  commentObj.get("ResponseMasterId").getAsString();
        String domain =  commentObj.get("Domain").getAsString();                        
        String comment = "";

        
        try {
            comment = commentHtml.substring(commentHtml.indexOf("Q:"),commentHtml.length()); 
        } catch (Exception e) {
            throw new NotFoundCommentException("Q&A not found ");

        }
                    
        module.setComment(comment);
        module.setDomain(domain);

        Date date = DateUtils.getDate(inDate, "M/d/yyyy hh:mm:ss aaa");
        module.setInDate(date); 
        
        module.setResponseMasterId(responseMasterId); 
        module.setResultItem(item.toString());  
        
     	return module;
        
    }
    
    /**
     * Checks the item-number cut on a fixed sample: the ")" at index 15 ends it, so
     * N82E16814487245 is logged.
     */
    public static void main(String[] args) {
    	String temp = "N82E16814487245)1212121212";  
     	int end = indexOf(Pattern.compile("'|&|#|\\r| |\"|CVF|\\)"),temp);		
		String itemnumber = temp.substring(0, end).toUpperCase();
		logger.info("itemnumber:"+itemnumber);
	}

}
