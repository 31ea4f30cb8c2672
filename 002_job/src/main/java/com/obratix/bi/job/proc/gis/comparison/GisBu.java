/*
 * Ordered list of business-unit codes that the GIS comparison job walks, writing one output file
 * per code.
 */
package com.obratix.bi.job.proc.gis.comparison;

import java.util.ArrayList;
import java.util.List;

public class GisBu {
	
	 /**
	  * Public and mutable; the insertion order below is the processing order.
	  */
	 public static List<String> buList=new ArrayList<String>();
	 
	 static{
		 
		 buList.add("usa");
		 buList.add("inc");
		 buList.add("incUsSite");
		 buList.add("b2b");
		 buList.add("b2bSmb");
		 buList.add("b2bWholesale");
		 buList.add("mkt");
		 buList.add("mktUsSite");
		 buList.add("mktB2bSite");
	 }

}
