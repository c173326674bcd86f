package com.melralix.ui.service.http.exa;

import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.ISearchCriteriaCoordinator;
import com.melralix.ui.dat.SearchCriteriaCoordinator;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.event.SecureRolesChangedEvent;
import com.melralix.ui.service.http.HttpTokenSecurityService;
import com.melralix.ui.util.Info;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.JDOMException;

/**
 * token security service for exalead web services
 */
public class ExaSecurityService extends HttpTokenSecurityService {

   private static final long serialVersionUID = -4220505986532285969L;
   private static MessageDigest _msgDigest = null;
   
   public ExaSecurityService() {
      
   }

   /**
    * Compute signature. Vendor specific.
    * 
    * @param source
    * @param url
    * @return signature.
    */
   public String getSignature(String source, String url) {
      StringBuilder buf = new StringBuilder();

      // Source and url are joined with no separator and tokens follow only when non-empty; the
      // receiving side must build the same string in the same order for signatures to match.
      buf.append(source).append(url);

      // Add token string.
      String tokenStr = getSecurityTokensString();
      if (StringUtils.isNotEmpty(tokenStr)) {
         buf.append(tokenStr);
      }

      // URL Encode iso-8859-1.
      String signature;
      try {
         signature = URLEncoder.encode(buf.toString(), "iso-8859-1");
      } catch (UnsupportedEncodingException ex) {
         throw new Error(ex);
      }

      // Compute signature with padding (1 padding byte followed
      // by 20 SHA-1 digest bytes).
      MessageDigest md = getMessageDigest(false);
      // Byte 0 stays zero and the digest fills bytes 1 to 20, so BigInteger reads a non-negative
      // value and the base-36 text never starts with a minus sign. A 160-bit value gives at most
      // 31 base-36 digits, fewer when leading digits are zero.
      byte[] sha1hash = new byte[21];
      try {
         // URL encoding yields only ASCII characters, so the ISO-8859-1 byte count equals the
         // character count and the length covers every byte.
         md.update(signature.getBytes("iso-8859-1"), 0, signature.length());
      }
      catch (UnsupportedEncodingException e) {
         throw new Error(e);
      }
      try {
         md.digest(sha1hash, 1, 20);
      }
      catch (DigestException e) {
         throw new Error(e);
      }
      return new BigInteger(sha1hash).toString(36);
   }
   
   /** Handles secureRolesChanged event.
    * @param event Event.
    */
   @Override
   public void processSecureRolesChanged(SecureRolesChangedEvent event) {
      checkSeeCredentials(event.getParams());
      return;
   }   
   
   /**
    * Check see credentials.
    * 
    * @param parameters
    *           Opaque object to add vendor specific parameters when calling
    *           checkSeeCredentials (avoid overloading the generic routine).
    * @return The current login/password state.
    */
   @Override
   public int checkSeeCredentials(Object parameters) {
      // Anything other than a Map returns 0 without changing stored state.
      if (!(parameters instanceof Map)) {
          return 0;
      }
      @SuppressWarnings("unchecked")
      Map<String, Object> args = (Map<String, Object>) parameters;
      // Tokens are replaced on every call, with null when the key is absent.
      setSecurityTokens(args.get("_securityToken"));
      // The first matching check decides: -1 invalid login, -2 invalid password, 2 or 3 for the
      // valid flags, 1 when tokens are stored, else 0. A success key skips the 2 and 3 returns.
      setLoginInvalid(args.containsKey("_securityLoginInvalid"));
      if (isLoginInvalid()) {
          return -1;
      }
      setPasswordInvalid(args.containsKey("_securityLoginPasswordInvalid"));
      if (isPasswordInvalid()) {
          return -2;
      }
      if (args.containsKey("success")) {
          setLoginValid(true);
          setPasswordValid(true);
          // The static digest is shared by all instances and set only once, on the first success.
          if (_msgDigest == null) {
              _msgDigest = getMessageDigest(true);
          }
      } else {
          setLoginValid(args.containsKey("_securityLoginValid"));
          if (isLoginValid()) {
              return 2;
          }
          setPasswordValid(args.containsKey("_securityLoginPasswordValid"));
          if (isPasswordValid()) {
              return 3;
          }
      }
      if (getSecurityTokens() != null) {
          return 1;
      }
      return 0;
  }

   private String GetErrorId(String errorCode, Config config) {
       // Here we convert only specific errors.
       //
       if (errorCode.equalsIgnoreCase("HttpError500")) {
           // Only HttpError500 becomes a display text with the source name filled in; any other
           // code is returned unchanged.
           return MessageFormat.format(Info.getDisplayString("ExaSecurityError500"), config.getSecuritySourceName());
       }
       return errorCode;
   }

   /**
    * Validate credentials. Vendor specific.
    * 
    * @param login
    * @param password
    * @return SecurityTokens
    */
   @Override
   protected Object getSecuirtyCredentials(String login, String password, Object param) {
       // The list holds the criteria coordinator at index 0 and the search service at index 1.
       if (!(_params instanceof List)) {
           return null;
       }
       // Get Exa Search params from Login.
       //
       @SuppressWarnings("unchecked")
       ISearchCriteriaCoordinator coord = (ISearchCriteriaCoordinator) ((List) _params).get(0);
       // the criteria the coordinator keeps for verifying a login
       SearchCriteria search = coord.getCriteria(SearchCriteriaCoordinator.SEARCH_CRITREA_VERIFICATION);
       // Get DataService from Login.
       //
       ExaSearchService searchService = (ExaSearchService) ((List) _params).get(1);
       Config config = (Config) param;
       String ver = config.getSearchEngineVersion();
       String str = "";
       try {
           // A null version, null list entries or a null response end in NullPointerException,
           // reported as ErrorInitLoad.
           if (ver.equals("4.6")) {
               // For 4.6 we need other data.
               //
               str = searchService.search(search, login, password);
               XmlDomExaParse parser = new XmlDomExaParse(search.getRootPath());
               return parser.getArgs(str);
           } else {
               // configuration for other versions.
               //
               str = searchService.authenticate(login, password, config);
               // Only text that starts with HttpError is treated as an error code.
               if (str.indexOf("HttpError") == 0) {
                   str = GetErrorId(str, config);
               }
               return XmlDomExaParse.getTokens(str, "/AuthenticationResult/SecurityToken");
           }
       } catch (NullPointerException ex) {
           setMessage("ErrorInitLoad");
           return null;
       } catch (JDOMException ex) {
           // On a parse failure the response or mapped error text becomes the message.
           setMessage(str);
           return null;
       } catch (IOException ex) {
           // Read failures return null with the failure cause as the message.
           setMessage(ex.toString());
           return null;
       }
   }

   /**
    * Construct SHA-1 MessageDigest.
    * 
    * @return A new instance of MessageDigest.
    */
   private MessageDigest buildMessageDigest() {
      try {
         return MessageDigest.getInstance("SHA-1");
      } catch (NoSuchAlgorithmException ex) {
         throw new Error(ex);
      }
   }

   /**
    * Obtain the MessageDigest instance we use to compute signatures. If init
    * is set and a pre-initialized digest exists, return a copy of it.
    * Otherwise, return a copy of a newly constructed SHA-1 digest.
    * 
    * @return A new instance of MessageDigest.
    */
   private MessageDigest getMessageDigest(boolean init) {
      // Only init true reuses the stored digest; callers always get a clone, so updating it never
      // alters the shared one.
      MessageDigest md = (init && _msgDigest != null) ? _msgDigest : buildMessageDigest();
      try {
         return (MessageDigest) md.clone();
      } catch (CloneNotSupportedException e) {
         throw new Error(e);
      }
   }

}
