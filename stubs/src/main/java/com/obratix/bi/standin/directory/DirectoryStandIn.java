package com.obratix.bi.standin.directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;

/**
 * Stand-in for the directory (LDAP) server dc01.directory.example, which the user group job asks
 * for people's names and telephone numbers: UnboundID's in-memory directory server with base
 * DC=directory,DC=example, the entries of an LDIF file, and no schema checks. A simple bind as
 * DIRECTORY\name, the domain form the job uses, is taken as a bind of the entry whose
 * sAMAccountName is name, checked against its userPassword. A search of the empty base wider than
 * the root DSE answers noSuchObject, so a name that the job's first search does not find fails its
 * second search with a NamingException rather than an empty answer.
 *
 * Arguments: LDIF file, then optionally host (default 127.0.0.4) and port (default 389).
 */
public class DirectoryStandIn {
	static final String BASE = "DC=directory,DC=example";
	static final String DOMAIN = "DIRECTORY\\";

	static InMemoryDirectoryServer server;

	public static void main(String[] args) throws Exception {
		String ldif = args[0];
		String host = args.length > 1 ? args[1] : "127.0.0.4";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 389;

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(host), port, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				if (!bind.getBindDN().toUpperCase().startsWith(DOMAIN)) return;
				String name = bind.getBindDN().substring(DOMAIN.length());
				SearchResult found = server.search(BASE, SearchScope.SUB, Filter.createEqualityFilter("sAMAccountName", name));
				if (found.getEntryCount() == 0) throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "no entry with sAMAccountName " + name);
				request.setRequest(new SimpleBindRequest(found.getSearchEntries().get(0).getDN(), bind.getPassword().getValue(), bind.getControls()));
			}

			@Override
			public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
				if (request.getRequest().getBaseDN().isEmpty() && !SearchScope.BASE.equals(request.getRequest().getScope()))
					throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "only the root DSE is at the empty base");
			}
		});

		server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldif);
		server.startListening();
		System.out.println("Directory stand-in up at ldap://" + host + ":" + port + "/" + BASE + ", entries from " + ldif);
	}
}
