/*
 * Enriches one ModuleClassSOMerge record with item details and a domain. setItemDesc first reads
 * the item's description from SOStore's ItemDesc cache. It calls the item REST service when that
 * entry is missing or lacks a category or subcategory, and streams freshly fetched descriptions
 * back into the cache. setItemDomain then maps the record's category to a domain through the map
 * that Proc.load builds. Failures inside their try blocks are logged and sent as alerts rather
 * than thrown, so processing moves on to the next record.
 */
package com.obratix.bi.job.proc.ignite.domain;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obratix.bi.info.HeaderFactory;
import com.obratix.bi.info.itemREST;
import com.obratix.bi.info.model.SOItemEntity4Solr;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.sobase.ModuleClassItemDesc;
import com.obratix.bi.sobase.ModuleClassSOMerge;
import com.obratix.bi.utils.common.StringUtils;
import com.obratix.bi.utils.item.AbstractItemCheck;
import com.obratix.bi.utils.item.ItemUtil;
import com.obratix.bi.utils.item.itemcheck.NeweggItemNumber;
import com.obratix.bi.utils.item.itemcheck.NeweggPrefixItemNumber;
import com.obratix.bi.utils.item.itemcheck.SellerItemNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class InjectItemInfo {
	
	/**
	 * One REST client is built when the class loads and is shared by every inject call.
	 */
	private static itemREST itemRest = new itemREST(HeaderFactory.build(null, "BI.ReceiversSO"));
	private static Logger logger = Logger.getLogger(InjectItemInfo.class);
	/**
	 * The static block below turns off failure on unknown properties, so extra fields in the
	 * service's JSON do not break parsing.
	 */
	private static ObjectMapper S_MAPPER = new ObjectMapper();
	/**
	 * Stack frame 1 is the static initializer of this class, so this holds its fully qualified
	 * name, which is used as the alert source.
	 */
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
	private static String propertiesFile = System.getProperty("properties.file");
	
	static {
        S_MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

	public static void inject(ModuleClassSOMerge merge, HashMap<String, String> domainMap, SOStore storeSO) {
		// The order matters: setItemDomain reads the category that setItemDesc has just set on
		// merge.
		setItemDesc(merge, storeSO);
        setItemDomain(merge, domainMap);
	}
	
	// return true if item desc data is from cache
	private static boolean setItemDesc(ModuleClassSOMerge merge, SOStore storeSO) {
		boolean dataFromCache = false;
		List<ModuleClassItemDesc> itemDescList = new ArrayList<>();
        String itemNumber = merge.getItemNumber();
        // The formatted number is used only for the type check; the cache lookup and the REST call
        // use the raw itemNumber.
        String itemFormat = ItemUtil.formatterItem(itemNumber);
        
        //judge ItemNumber
		AbstractItemCheck itemCheck = getChainOfItemChecks();
		int itemType = itemCheck.itemCheckUnknowType(itemFormat);
		// When the check chain returns 99, merge is left untouched, and neither the cache nor the
		// API is consulted.
		if (itemType == 99) {
			return false;
		}
		
		String category = null;
		String categoryCode = null;
		String subcategory = null;
		String subcategoryCode = null;
		String brand = null;
		String desc = null;
		String recertified = null;
	    try {
	    	ModuleClassItemDesc itemDesc_ignite = storeSO.getItemDesc(itemNumber);	    	
	    	boolean needCallAPI = true;
                if (itemDesc_ignite != null) {
                    category = itemDesc_ignite.getCategory();
                    categoryCode = itemDesc_ignite.getCategoryCode();
                    subcategory = itemDesc_ignite.getSubcategory();
                    subcategoryCode = itemDesc_ignite.getSubcategoryCode();
                    brand = itemDesc_ignite.getBrand();
                    desc = itemDesc_ignite.getDescription();
                    recertified = itemDesc_ignite.getRecertified();
	    	    // A cached entry is used only when both category and subcategory are non-empty.
	    	    // For example, an entry with category "X" and an empty subcategory still triggers
	    	    // the API call, and the fetched values replace all seven fields.
	    	    if (StringUtils.isEmpty(category) || StringUtils.isEmpty(subcategory)) {
	    		    needCallAPI = true;
	    	    } else {
	    		    dataFromCache = true;
	    		    needCallAPI = false;
	    	    }
	            	
	    	}
	    	
	    	if(needCallAPI) {
	    	    logger.info("get new item desc from API:" + itemNumber);
	            ModuleClassItemDesc itemDesc = new ModuleClassItemDesc();

	            String itemJsonSolr = itemRest.getItemInfoFromSolr(itemNumber);
	            SOItemEntity4Solr soSolr = S_MAPPER.readValue(itemJsonSolr, new TypeReference<SOItemEntity4Solr>() {});

	            category = soSolr.getGroupName();
	            categoryCode = soSolr.getGroupID();
	            subcategory = soSolr.getSubCategoryName();
	            subcategoryCode = soSolr.getSubCategoryCode();
	            brand = soSolr.getManufacturerName();
	            desc = soSolr.getShortTitle();

	            // The flag maps "true" to "Y" and "false" to "N", ignoring case. A null or any
	            // other value keeps whatever the cached entry held, or null when there was no
	            // entry.
	            if(soSolr.getIsRecertifiedItem() != null &&  soSolr.getIsRecertifiedItem().equalsIgnoreCase("false"))
	            	recertified=  "N";
	            else if(soSolr.getIsRecertifiedItem() != null &&  soSolr.getIsRecertifiedItem().equalsIgnoreCase("true"))
	            	recertified=  "Y";
	            itemDesc.setItemNumber(itemNumber);
	            itemDesc.setCategory(category);
	            itemDesc.setCategoryCode(categoryCode);
	            itemDesc.setSubcategory(subcategory);
	            itemDesc.setSubcategoryCode(subcategoryCode);
	            itemDesc.setBrand(brand);
	            itemDesc.setDescription(desc);
                        itemDesc.setRecertified(recertified);
	            // SODate records when this description was fetched.
	            itemDesc.setSODate(new Date());
	            itemDescList.add(itemDesc);
            }
            
            // These fields are copied to merge from either source, even when null. Only the
            // description is guarded, so an existing description on merge survives a missing
            // title.
            merge.setCategory(category);
            merge.setGrp_Code(categoryCode);
            merge.setSubcategory(subcategory);
            merge.setCtlg_Code(subcategoryCode);
            merge.setBrand(brand);
            if(desc != null)
                merge.setDescription(desc);           
            merge.setRecertified(recertified);

	    	// Merge has already been updated by this point, so the throw only produces the log
	    	// entry and alert in the catch. A REST or parse failure earlier leaves merge
	    	// unchanged.
	    	if(StringUtils.isEmpty(category) || StringUtils.isEmpty(subcategory)) {
			    throw new MISAPIException("category/subcategory is empty, item:"+itemNumber);
	    	}
	    	
	    }catch (Exception e) {
	        logger.error("[item:" + itemNumber + "] call MIS API error:" + e);
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
	    }
	    
	    try {
	        // A separate try ensures a fetched description is still saved when the category check
	        // above threw, since itemDescList was filled before the throw.
	        if(itemDescList.size()>0) {
	            storeSO.putItemDesc(itemDescList);
	        }
	    }catch (Exception e) {
            logger.error("itemDesc save to Ignite error:"+e);
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
	    }
	    
	    return dataFromCache;
	}
	
	private static void setItemDomain( ModuleClassSOMerge merge, HashMap<String,String> domainMap) {
		try {
		    String category = merge.getCategory();
		    if(category==null)
		        return;
		    // The lookup lower-cases the category to match the lower-cased keys written by
		    // Proc.load; for example, "Laptops" is looked up as "laptops". A miss sets the domain
		    // to "Other", which SOStore.getSoMerge selects again on a later run.
		    String domain = domainMap.get(category.toLowerCase());
		    // A found domain has its line breaks and tabs stripped and "Domain" replaced, so "Tech
		    // Domain\n" becomes "Tech Division".
		    if(domain!=null) {
		        // remove line breaks and tabs
		        domain = domain.replaceAll("(\r\n|\n\r|\n|\r|\t)", "");
		        // replace Domain to Division
		        domain=domain.replaceAll("Domain", "Division");
		    }else {
		        logger.warn("domain exception sonumber:"+merge.getSONumber());
		        logger.warn("domain exception category:"+category);
		        domain="Other";
		    }
	        merge.setDomain(domain);
		}catch (Exception e) {
	        logger.error("setItemDomain error:"+e);
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
		}
	}
	
	
    /**
     * A new three-link chain is built on every call, with the seller check at its head followed by
     * the other two checks in order. The head is returned, so each check can pass an unrecognized
     * number on to the next one.
     */
    private static AbstractItemCheck getChainOfItemChecks(){

        AbstractItemCheck sellerItemNumber = new SellerItemNumber();
        AbstractItemCheck neweggItemNumber = new NeweggItemNumber();
        AbstractItemCheck neweggPrefixItemNumber = new NeweggPrefixItemNumber();

        sellerItemNumber.setNextLogger(neweggItemNumber);
        neweggItemNumber.setNextLogger(neweggPrefixItemNumber);

        return sellerItemNumber;
     }
}
