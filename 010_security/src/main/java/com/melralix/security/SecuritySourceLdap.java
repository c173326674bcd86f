/*
 * LDAP implementation of the security source, built on a JNDI InitialDirContext. Settings are set
 * first (host, default port 389, a base split by setBase into the DC domain and the remaining
 * search base, optional auth type, principal and credentials). initialContext() then packs them
 * into a params array that createContextEnvironment unpacks into the environment, and the provider
 * URL ends with the domain. Because of that, later calls pass names relative to the domain, which
 * getName(path) produces by cutting the domain off a full distinguished name. Searches return
 * null, not an empty list, when nothing matches or no context is open.
 */
package com.melralix.security;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.StringUtils;

public class SecuritySourceLdap extends SecuritySource {
    public static final String EXCEPTION_COULDNOTAUTHENTICATE = "CouldNotAuthenticate";
    public static final String EXCEPTION_CREDENTIALNOTSET = "CredentialNotSet";
    public static final String EXCEPTION_INVALIDCREDENTIAL = "InvalidCredential";
    public static final String EXCEPTION_DUPLICATEENTRIES = "DuplicateEntries";

    /**
     * Set by the constructor, so only setPort overrides it.
     */
    public static final String PORT_DEFAULT = "389";

    public static final String SECURITY_AUTHENTICATION_SIMPLE = "simple";
    public static final String PROVIDER_URL_FORMAT = "ldap://{0}:{1}/{2}";

    /**
     * Only the DC= parts of the base; used as the URL path and stripped from names by
     * getName(path).
     */
    private String _domain = null;
    /**
     * The non-DC parts of the base, relative to the domain in the URL.
     */
    private String _searchBase = null;
    private String _authType = null;
    private String _principal = null;
    /**
     * Fallback login used by getAttributesFromDistiguishName when no credentials are passed in.
     */
    private String _credentials = null;

    public SecuritySourceLdap() {
        setPort(PORT_DEFAULT);
    }

    /**
     * Splits on commas and trims each part. For example, "OU=Users, DC=ex, DC=com" gives the
     * domain "DC=ex,DC=com" and the search base "OU=Users". The check is case-sensitive, so
     * "dc=ex" lands in the search base; a null base throws NullPointerException.
     */
    public void setBase(String base) {
        String[] tokens = base.split(Constants.DELIMITER_COMMA);
        StringBuilder domain = new StringBuilder();
        StringBuilder searchBase = new StringBuilder();

        for (String token : tokens) {
            token = token.trim();
            if (token.startsWith("DC=")) {
                if (domain.length() != 0) {
                    domain.append(Constants.DELIMITER_COMMA);
                }
                domain.append(token);
            } else {
                if (searchBase.length() != 0) {
                    searchBase.append(Constants.DELIMITER_COMMA);
                }
                searchBase.append(token);
            }
        }

        // Both fields are overwritten, and an empty string is stored when the base has no parts of
        // that kind.
        setDomain(domain.toString());
        setSearchBase(searchBase.toString());
    }

    public String getDomain() {
        return _domain;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    public String getSearchBase() {
        return _searchBase;
    }

    public void setSearchBase(String searchBase) {
        _searchBase = searchBase;
    }

    public String getAuthenticationType() {
        return _authType;
    }

    public void setAuthenticationType(String authType) {
        _authType = authType;
    }

    public String getPrincipal() {
        return _principal;
    }

    public void setPrincipal(String principal) {
        _principal = principal;
    }

    public String getCredentials() {
        return _credentials;
    }

    public void setCredentials(String credentials) {
        _credentials = credentials;
    }

    @Override
    public void bind(String name, Object obj, Attributes attrs) throws SecurityException {
        // Relies on the stored context being the InitialDirContext that createContext builds.
        InitialDirContext ctx = (InitialDirContext)getContext();
        if (ctx != null) {
            try {
                // With no attributes, the two-argument bind is used instead of passing null.
                if (attrs == null) {
                    ctx.bind(name, obj);
                } else {
                    ctx.bind(name, obj, attrs);
                }
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void unbind(String name) throws SecurityException {
        InitialDirContext ctx = (InitialDirContext)getContext();
        if (ctx != null) {
            try {
                ctx.unbind(name);
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
        }
    }

    // searching distinghuised name given attributes provided
    @Override
    public List<SearchResult> search(String name, String matchAttrs, String[] returningAttrs) throws SecurityException {
        InitialDirContext ctx = (InitialDirContext)getContext();
        if (ctx != null) {
            Attributes attrs = new BasicAttributes(true);
            // matchAttrs is a comma list of id=value pairs, where a bare id matches any entry that
            // has that attribute. For example, "cn=Bob,sn" requires cn Bob and any sn.
            String[] criteriaAttrs = matchAttrs.split(Constants.DELIMITER_COMMA);

            String[] pairs;
            for (String criteriaAttr : criteriaAttrs) {
                pairs = criteriaAttr.split("=");
                // Only the text between the first and second "=" becomes the value.
                if (pairs.length > 1) {
                    attrs.put(new BasicAttribute(pairs[0], pairs[1]));
                } else {
                    // An attribute with no values asks only for the attribute to be present.
                    attrs.put(new BasicAttribute(pairs[0]));
                }
            }

            return searchByAttributes(ctx, name, attrs, returningAttrs);
        }

        return null;
    }

    private List<SearchResult> searchByAttributes(InitialDirContext ctx, String name, Attributes attrs,
            String[] returningAttrs) throws SecurityException {
        // Stays null when the search yields nothing, so callers must check for null, not
        // emptiness.
        List<SearchResult> lst = null;

        try {
            // A null returningAttrs uses the overload that returns all attributes.
            NamingEnumeration results = returningAttrs == null ?
                    ctx.search(name, attrs) : ctx.search(name, attrs, returningAttrs);

            if (results != null) {
                SearchResult sr;
                while (results.hasMore()) {
                    sr = (SearchResult)results.next();
                    if (sr != null) {
                        if (lst == null) {
                            lst = new ArrayList<SearchResult>();
                        }
                        lst.add(sr);
                    }
                }
            }

            // Returns null for zero hits; otherwise the list holds each non-null result in
            // enumeration order.
            return lst;
        } catch (NamingException ex) {
            throw new SecurityException(ex.getMessage(), ex);
        }
    }

    @Override
    public List<SearchResult> search(String name, String filter, int scope, String[] returningAttrs) throws SecurityException {
        InitialDirContext ctx = (InitialDirContext)getContext();
        if (ctx != null) {
            try {
                SearchControls sc = new SearchControls();
                // scope is a SearchControls constant; getUserSIDString passes SUBTREE_SCOPE to
                // search below the base.
                sc.setSearchScope(scope);
                if (returningAttrs != null) {
                    sc.setReturningAttributes(returningAttrs);
                }

                NamingEnumeration results = ctx.search(name, filter, sc);
                // Both a null enumeration and an empty one lead to a null return.
                if (results == null) {
                    return null;
                }

                // Created lazily, as in searchByAttributes, so an empty search returns null.
                List<SearchResult> lst = null;
                SearchResult sr;
                while (results.hasMore()) {
                    sr = (SearchResult)results.next();
                    if (sr != null) {
                        if (lst == null) {
                            lst = new ArrayList<SearchResult>();
                        }
                        lst.add(sr);
                    }
                }

                return lst;
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
             }
        }

        return null;
    }

    /**
     * Defaults the authentication type to "simple".
     */
    public void setSecurityInfo(String principal, String credentials) throws SecurityException {
        setSecurityInfo(principal, credentials, SecuritySourceLdap.SECURITY_AUTHENTICATION_SIMPLE);
    }

    /**
     * Changes the environment of the open context, so later operations on it use these
     * credentials; with no context open it does nothing.
     */
    public void setSecurityInfo(String principal, String credentials, String authType) throws SecurityException {
        Context ctx = getContext();
        if (ctx != null) {
            try {
                // A source secured at creation keeps its original authentication type and only
                // swaps principal and credentials.
                if (!isSecured()) {
                    ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, authType);
                }

                ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, principal);
                ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, credentials);
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            } catch (NullPointerException ex) {
                throw new SecurityException(EXCEPTION_COULDNOTAUTHENTICATE + ": " + getName(), ex);
            }
        }
    }

    /**
     * With credentials given, it logs in as the distinguished name itself; otherwise it uses the
     * stored principal and credentials. Either way, the attributes are read by the domain-relative
     * name and also stored on the source. With neither set, it throws CredentialNotSet.
     */
    public Attributes getAttributesFromDistiguishName(String distinguishName, String credentials, String authType)
            throws SecurityException {
        if (StringUtils.isNotEmpty(credentials)) {
            setSecurityInfo(distinguishName, credentials, authType);
            return getAttributes(getName(distinguishName), true);
        } else if (StringUtils.isNotEmpty(_principal) &&
                StringUtils.isNotEmpty(_credentials)) {
            setSecurityInfo(_principal, _credentials, authType);
            return getAttributes(getName(distinguishName), true);
        }

        // getName() here is the source name from the base class, not the path-stripping overload.
        throw new SecurityException(EXCEPTION_CREDENTIALNOTSET + ": " + getName());
    }

    @Override
    protected Context createContext(Hashtable env) throws SecurityException {
        try {
            return new InitialDirContext(env);
        } catch (NamingException ex) {
            // The cause's message is preferred, since it usually carries the underlying connection
            // or authentication failure.
            Throwable cause = ex.getCause();
            throw new SecurityException(cause != null ? cause.getMessage() : ex.getMessage(),
                    cause != null ? cause : ex);
        }
    }

    @Override
    protected Hashtable createContextEnvironment(Object...params) {
        // A null array yields a null environment.
        if (params == null) {
            return null;
        }

        Hashtable env = new Hashtable();

        // params[0] is the provider URL and params[1] a Boolean; a secured call also carries auth
        // type, principal and credentials at indexes 2 to 4.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String ldap = (String)params[0];
        env.put(Context.PROVIDER_URL, ldap);

        Boolean secured = (Boolean)params[1];
        // Marks the source secured, which makes setSecurityInfo keep the auth type set here.
        if (secured) {
            setSecured(true);

            // The check runs only when assertions are enabled; a shorter array otherwise fails on
            // the index access below.
            assert (params.length == 5);
            String authType = (String)params[2];
            env.put(Context.SECURITY_AUTHENTICATION, authType);

            String principal = (String)params[3];
            env.put(Context.SECURITY_PRINCIPAL, principal);

            String credentials = (String)params[4];
            env.put(Context.SECURITY_CREDENTIALS, credentials);
        }

        return env;
    }

    // remove base from the name
    protected String getName(String path) {
        // Null or empty paths, or an empty domain, come back unchanged.
        if (StringUtils.isNotEmpty(path)) {
            String base = getDomain();
            if (StringUtils.isNotEmpty(base)) {
                // Takes the last occurrence, so the domain suffix is the part removed. For
                // example, with domain "DC=ex,DC=com", "CN=Bob,OU=Users,DC=ex,DC=com" becomes
                // "CN=Bob,OU=Users" after trimming and dropping the trailing comma.
                int idx = path.lastIndexOf(base);
                if (idx != -1) {
                    path = path.substring(0, idx).trim();
                    // Drops the comma that joined the relative part to the domain.
                    if (path.endsWith(Constants.DELIMITER_COMMA)) {
                        path = path.substring(0, path.length() - 1);
                    }
                }
            }
        }
        return path;
    }
    
    /**
     * Reads the object's objectsid and formats it with the AD converter. The attribute must arrive
     * as a byte array, which the AD subclass requests in createContext; a missing attribute or a
     * wrong type is wrapped as SecurityException by the general catch.
     */
    protected String getSIDString(String name) throws SecurityException {
        InitialDirContext ctx = (InitialDirContext)getContext();
        Attributes attrs = null;
        
        if (ctx != null) {
            try {
                attrs = ctx.getAttributes(name);
                if (attrs == null) {
                    return "";
                }
                
                // get object sid --
                byte[] SID = (byte[])attrs.get(SecuritySourceAD.ATTR_OBJECTSID).get();
                // Lengths other than the two the converter handles give an empty string.
                return SecuritySourceAD.convertByteToStringSid(SID);
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            } catch (Exception ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
        }

        return "";
    }

    @Override
    protected Attributes getAttributes(String name) throws SecurityException {
        return getAttributes(name, true);
    }

    @Override
    protected Attributes getAttributes(String name, boolean assigned) throws SecurityException {
        InitialDirContext ctx = (InitialDirContext)getContext();
        Attributes attrs = null;
        if (ctx != null) {
            try {
                attrs = ctx.getAttributes(name);
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }

            // When assigned is true the result replaces the stored set that getAttribute and
            // getSecurityGroups read; a null result also clears it.
            if (assigned) {
                setAttributes(attrs);
            }
        }

        return attrs;
    }

    @Override
    public void initialContext() throws SecurityException{
        // Any non-empty auth type switches to the five-entry, secured environment.
        boolean secured = StringUtils.isNotEmpty(_authType);

        Object[] params = new Object[secured ? 5 : 2];

        // MessageFormat receives strings here, so the port is inserted as written without number
        // formatting.
        params[0] = MessageFormat.format(PROVIDER_URL_FORMAT, getHost(), getPort(), getDomain());
        params[1] = secured;
        if (secured) {
            params[2] = _authType;
            params[3] = _principal;
            params[4] = _credentials;
        }

        initialContext(params);
    }
}
