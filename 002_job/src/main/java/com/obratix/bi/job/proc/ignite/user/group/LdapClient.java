/*
 * Looks up accounts in an LDAP directory over one bound context: GetDN finds the person entry for
 * a name and strips its first RDN to get the container, then GetDomainInformation searches one
 * level under that container and copies selected attributes into an Employee. Get runs this for a
 * list of names, skipping and alerting on names that fail, and closes the context at the end.
 */
package com.obratix.bi.job.proc.ignite.user.group;

import com.google.gson.Gson;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class LdapClient {
	static final Logger logger = Logger.getLogger(LdapClient.class);
	
	private static final String username = PropertiesUtils.properties.getProperty("ldap.username");
	/**
	 * Read and decrypted once when the class loads, so a changed property takes effect only in a
	 * new process.
	 */
	private static final String password = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("ldap.password"));
	
	/**
	 * During static initialization, stack frame 1 is this class's initializer, so this holds the
	 * fully qualified class name, which is passed as the alert source.
	 */
	private static String packageName = Thread.currentThread().getStackTrace()[ 1 ].getClassName();
	private static String propertiesFile = System.getProperty("properties.file");
	
	public static DirContext GetContext() throws NamingException{
		Hashtable<String, String> env = new Hashtable<String, String>(11);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// LDAP over TLS, so the simple bind's password does not cross the network in clear text
		env.put("java.naming.provider.url", "ldaps://dc01.directory.example:636/");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, "DIRECTORY\\" + username);
		env.put(Context.SECURITY_CREDENTIALS, password);
		DirContext ctx = new InitialDirContext(env);
		return ctx;
	}
	
	public static String GetDN(DirContext context,String username) throws NamingException{
		SearchControls ctrls = new SearchControls();
		ctrls.setReturningAttributes(new String[] {"saMAccountName", "mail", "displayName" });
		ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
		String searchBase = "DC=directory,DC=example";
		// The {0} placeholder is filled from the filter arguments, which JNDI escapes, and matches
		// either the account name or the display name.
		String searchFilter = "(&(objectClass=person)(|(sAMAccountName={0})(displayName={0})))";
		String dn = "";
		NamingEnumeration<SearchResult> answers = context.search(searchBase, searchFilter, new String[] { username }, ctrls);
		// Only the first match is used. With no match, dn stays empty and FixDN returns "".
		if (answers.hasMore()) {
			SearchResult result = answers.next();
			dn = result.getNameInNamespace();
		}
		
		return FixDN(dn);
    }
	
	// Drops the first RDN, leaving the DN of the containing entry
	private static String FixDN(String source) {
		// Example: "CN=u1,OU=Staff,DC=directory,DC=example" splits into four parts and parts 1 to
		// 3 are rejoined as "OU=Staff,DC=directory,DC=example"; an input with no comma yields "".
		String[] ar = source.split(",");
	 
		String r = "";
		for (int j = 1; j < ar.length; j++)
			r = r + (r.equals("") ? ar[j] : ("," + ar[j]));
	 
		return r;
	}
	
	/**
	 * Returns null when the first matching entry carries no attributes.
	 */
	public static Employee GetDomainInformation(DirContext context,String queryName,String DN) throws NamingException{
		Employee em = new Employee();
		
		SearchControls constraints = new SearchControls();
		// One-level scope only sees the direct children of DN, so DN has to be the container that
		// GetDN derived.
		constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		
		String[] attrList = {"mailNickname", "displayName", "name","employeeID","title","telephoneNumber","company","co","department"};
		constraints.setReturningAttributes(attrList);
		
		String filter = "(|(saMAccountName={0})(cn={0}))";
		NamingEnumeration<?> answer = context.search(DN, filter, new Object[] { queryName }, constraints);
		// A name with no entry under DN is reported as not found
		if (!answer.hasMore()) throw new NameNotFoundException(queryName);
		SearchResult sr = (SearchResult) answer.next();
		Attributes attrs = sr.getAttributes();
		if(attrs == null){
			return null;
		}
		NamingEnumeration<?> enumer = attrs.getAll();
		while(enumer.hasMore()){
			Attribute attrib = (Attribute) enumer.next();
			String element_name = attrib.getID().trim().replace("\n", "");

	         NamingEnumeration<?> e = attrib.getAll();
	         // For a multi-valued attribute each value overwrites the previous one, so the field
	         // keeps the last value.
	         while (e.hasMore())
	         {
	            String value = e.next().toString().trim();
	            switch (element_name) {
                case "name":
                    em.name = value;
                    break;
                case "mailNickname":
                    em.mailNickname = value;
                    break;
                case "telephoneNumber":
                    em.telephoneNumber = value;
                    break;
                case "displayName":
                    em.displayName = value;
                    break;
                case "department":
                    em.department = value;
                    break;
                case "employeeID":
                    em.employeeID = value;
                    break;
                case "company":
                    em.company = value;
                    break;
                case "co":
                    em.co = value;
                    break;
                case "title":
                    em.title = value;
                    break;
            }
	         }
		}
		return em;
	}
	
	/**
	 * Reuses one context for all names. A NamingException for a name, including not found, logs,
	 * alerts and leaves that name out of the map; failing to open the context propagates.
	 * Duplicate names share one entry.
	 */
	public static HashMap<String,Employee> Get(List<String> collection) throws NamingException {
		DirContext ctx = GetContext();
		
		HashMap<String,Employee> maps = new HashMap<String, Employee>();
		
		try {
			for(String key:collection){
				try{
					Employee value = GetDomainInformation(ctx,key,GetDN(ctx,key));
					maps.put(key,value);
				}
				catch(NamingException e){
					logger.warn("not found user:" + key);
					EventUtil.sendDefaultAlert(propertiesFile, "not found user:" + key, packageName);
				}
			}
		} finally {
			// In finally so the connection is released even when an unchecked exception escapes
			// the loop.
			ctx.close();
		}
		return maps;
	}
	
	/**
	 * Manual check that looks up two sample accounts and prints the result map as JSON.
	 */
	public static void main(String[] args) {
		try {
			HashMap<String,Employee> maps = Get(Arrays.asList("user01","user02"));
			Gson g = new Gson();
            String r = g.toJson(maps);
            System.out.println(r);
        } catch (NamingException e) {
            e.printStackTrace();
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
        }
	}
}
