package com.melralix.security;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.StringUtils;

public class SecuritySourceAD extends SecuritySourceLdap {
    public static final String ATTR_OBJECTSID = "objectsid";
    public static final String ATTR_MEMBEROF = "memberof";
    
    public static String convertByteToStringSid(byte[] SID) {
        int len = SID.length;
        if (len == 28) {
            return convertByteToGlobalSid(SID);
        } else if (len == 16 && SID[1] == 2) {
            return convertByteToBuiltinSid(SID);
        }
        return "";
    }
    
    public String[] getSecurityGroups() throws SecurityException {
        Attributes attrs = getAttributes();
        List<String> secGroups = new ArrayList<String>();
        
        if (attrs != null) {
            try {
                Attribute attrMemberOf = attrs.get(ATTR_MEMBEROF);
                if (attrMemberOf != null) {
                    String[] parents;
                    int idx; String strParents, secGroup;
                    for (idx = 0; idx < attrMemberOf.size(); idx++) {
                        strParents = attrMemberOf.get(idx).toString();
                        if (StringUtils.isNotEmpty(strParents)) {
                            parents = StringUtils.split(strParents, Constants.DELIMITER_COMMA);
                            for (String parent : parents) {
                                if (!parent.startsWith("DC=")) {
                                    secGroup = parent.substring(3);
                                    if (!secGroups.contains(secGroup)) {
                                        secGroups.add(secGroup);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
        }
        return secGroups.toArray(new String[secGroups.size()]);
    }
    
    private static String convertByteToGlobalSid(byte[] SID) {
        StringBuilder sb = new StringBuilder();
        sb.append("S-").append(Integer.toString(SID[0] &0xFF));
        int val = (SID[6] &0xFF);
        String hex = val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val);
        val = (SID[5] &0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
        val = (SID[4] &0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
        val = (SID[3] &0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
        val = (SID[2] &0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
        val = (SID[1] &0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
        sb.append("-"); sb.append(Long.parseLong(hex, 16));
        
        int count = SID[7];
        int idx;        
        for (idx = 0; idx < count; idx++) { 
            val = (SID[11+idx*4] & 0xFF); hex = (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            val = (SID[10+idx*4] & 0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            val = (SID[9+idx*4] & 0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            val = (SID[8+idx*4] & 0xFF); hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            sb.append("-").append(Long.parseLong(hex, 16));
        }
        
        return sb.toString();
    }
    
    private static String convertByteToBuiltinSid(byte[] SID) {
        StringBuilder sb = new StringBuilder();
        sb.append("S-").append(Integer.toString(SID[0] &0xFF));
        int val = SID[7] &0xFF;
        String hex = val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val);
        sb.append("-");
        sb.append(Long.parseLong(hex, 16));
        
        int count = SID[1];
        int idx;
        for (idx = 0; idx < count; idx++) {
            val = SID[11+idx*4] & 0xFF; hex = val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val);
            val = SID[10+idx*4] & 0xFF; hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            val = SID[9+idx*4] & 0xFF; hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            val = SID[8+idx*4] & 0xFF; hex += (val > 0x0F ? Integer.toHexString(val) : "0" + Integer.toHexString(val));
            sb.append("-").append(Long.parseLong(hex, 16));
        }
        
        return sb.toString();
    }
    
    // escape LDAP filter special characters in a value
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    // return ";" delimited SIDs of the user and its groups; duplicated SamAccountName throws
    public String getUserSIDString(String user, String password) throws SecurityException {
        String[] returnedAttrs = {
            "cn"
        };
        
        List<SearchResult> results = search(getSearchBase(), "(sAMAccountName=" + escapeFilterValue(user) + ")", SearchControls.SUBTREE_SCOPE, returnedAttrs);
        if (results != null && results.size() == 1) {
            return getSIDStringFromDistiguishName(results.get(0).getNameInNamespace(), password);
        }
        
        StringBuilder sb = new StringBuilder();
        if (results == null || results.isEmpty()) {
            sb.append(EXCEPTION_INVALIDCREDENTIAL);
        } else {
            int idx; SearchResult result;
            for (idx = 0; idx < results.size(); idx++) {
                result = results.get(idx);
                if (idx == 0) {
                    sb.append(EXCEPTION_DUPLICATEENTRIES + ": ");
                } else {
                    sb.append(", ");
                }
                sb.append(result.getNameInNamespace());
            }
        }

        throw new SecurityException(sb.toString());
    }
    
    public String getSIDStringFromDistiguishName(String distiguishName, String credentials) throws SecurityException {
        return getSIDStringFromDistiguishName(distiguishName, credentials, getAuthenticationType());
    }

    public String getSIDStringFromDistiguishName(String distiguishName, String credentials, String authType) throws SecurityException {
        Attributes attrs = getAttributesFromDistiguishName(distiguishName, credentials, authType);
        return getSIDStringFromAttributes(attrs);
    }

    // return ";" delimited string for memberof
    private String getSIDStringFromAttributes(Attributes attrs) throws SecurityException {
        StringBuilder sb = new StringBuilder();
        if (attrs != null) {
            try {
                // get user sid
                byte[] SID = (byte[])attrs.get(ATTR_OBJECTSID).get();
                sb.append(convertByteToStringSid(SID));
                
                // get parents sids --
                Attribute attr = attrs.get(ATTR_MEMBEROF);
                if (attr != null) {
                    int idx; String val, parentVal;
                    for (idx = 0; idx < attr.size(); idx++) {
                        val = attr.get(idx).toString();
                        val = getName(val);
                        parentVal = getSIDString(val);
                        if (StringUtils.isNotEmpty(parentVal)) {
                            sb.append(";");
                            sb.append(parentVal);
                        }
                    }
                }
            } catch (NamingException ex) {
                throw new SecurityException(ex.getMessage(), ex);
            }
        }

        return sb.toString();
    }

    @Override
    protected Context createContext(Hashtable env) throws SecurityException {
        env.put("java.naming.ldap.attributes.binary", ATTR_OBJECTSID);
        return super.createContext(env);
    }

    public static void main(String[] args) {
    }
}
