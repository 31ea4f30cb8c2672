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
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.cert.ManageCertificates;

import java.io.File;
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
 * It answers LDAP over TLS (ldaps), with a self-signed certificate for dc01.directory.example that
 * it makes at each start in KEYSTORE (password PASSWORD); the job's JVM trusts it with
 * -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=PASSWORD.
 *
 * Arguments: LDIF file, then optionally host (default 127.0.0.4) and port (default 636).
 */
public class DirectoryStandIn {
	static final String BASE = "DC=directory,DC=example";
	static final String DOMAIN = "DIRECTORY\\";
	public static final String KEYSTORE = System.getProperty("java.io.tmpdir") + "/directory-standin.p12";
	public static final String PASSWORD = "changeit";

	static InMemoryDirectoryServer server;

	public static void main(String[] args) throws Exception {
		String ldif = args[0];
		String host = args.length > 1 ? args[1] : "127.0.0.4";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 636;

		new File(KEYSTORE).delete();
		ResultCode made = ManageCertificates.main(null, null, System.err, "generate-self-signed-certificate", "--keystore", KEYSTORE,
				"--keystore-password", PASSWORD, "--keystore-type", "PKCS12", "--alias", "dc01", "--subject-dn",
				"CN=dc01.directory.example", "--subject-alternative-name-dns", "dc01.directory.example");
		if (made != ResultCode.SUCCESS) throw new IllegalStateException("no certificate: " + made);
		SSLUtil tls = new SSLUtil(new KeyStoreKeyManager(KEYSTORE, PASSWORD.toCharArray(), "PKCS12", "dc01"), null);

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getByName(host), port,
				tls.createSSLServerSocketFactory(), null));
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
		System.out.println("Directory stand-in up at ldaps://" + host + ":" + port + "/" + BASE + ", entries from " + ldif);
	}
}
