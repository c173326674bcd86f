/*
 * Sends one plain-text email through JavaMail, taking the SMTP host from application config.
 * sendMail runs a fixed sequence: clear the error, set up the session, validate with isAllSet,
 * build the body with generateMessage, then send. Subclasses adjust that sequence by overriding
 * isAllSet, generateMessage, getSubjectInfo and getSenderInfo. Every failure path returns false,
 * and the reason is left as display text or an exception message in the last error.
 */
package com.melralix.ui.mail;

import com.melralix.ui.dat.Config;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import java.io.Serializable;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;

public class MailerBase implements Mailer, Serializable {

	private static final long serialVersionUID = -8684270590430207877L;

	private String _fromName = "";
	private String _from = "";
	private String _to = "";
	private String _subject = "";
	private String _message = "";
	private String _smtpServer = "";
	private String _lastError = "";

	/**
	 * Transient and rebuilt at each send; Session.getDefaultInstance returns the process-wide
	 * default session.
	 */
	public transient Session _session = null;

	public MailerBase() {

    }

	public String getFromName() {
		return _fromName;
	}

	public String getFrom() {
		return _from;
	}

	public String getTo() {
		return _to;
	}

	public String getSubject() {
		return _subject;
	}

	public String getMessage() {
		return _message;
	}

	public String getLastError() {
		return _lastError;
	}

	public void setFromName(String fromName) {
		this._fromName = fromName;
	}

	public void setFrom(String from) {
		this._from = from;
	}

	public void setTo(String to) {
		this._to = to;
	}

	public void setMessage(String message) {
		this._message = message;
	}

	public void setSubject(String subject) {
		this._subject = subject;
	}

	public void setLastError(String error) {
		this._lastError = error;
	}

	/**
	 * The SMTP host is written into the JVM's system properties, so it is visible to all code in
	 * the process. Validation runs after session setup and before the body is built. An empty body
	 * returns false without setting an error here.
	 */
	public boolean sendMail() {

       this.setLastError("");

	   Config config = FacesContextHelper.getConfig();
	   _smtpServer = config.getSuggestionEmailServer();

	   Properties props = System.getProperties();
	   props.put("mail.smtp.host", _smtpServer);

	   _session = Session.getDefaultInstance(props, null);

	   if (!this.isAllSet())  {
	   	   return false;
	   }

	   String content = this.generateMessage();

	   if (StringUtils.isEmpty(content))  {
		   return false;
	   }

	   // Any exception, from parsing an address or from transport, is caught, and its message
	   // becomes the last error.
	   try {
		  MimeMessage msg = new MimeMessage(_session);
		  msg.setRecipient(Message.RecipientType.TO, new InternetAddress(this.getTo()));
		  msg.setFrom(new InternetAddress(this.getFrom()));
		  msg.setSubject(this.getSubjectInfo());
		  // Body layout: sender info, a blank line, then the generated content.
		  msg.setText(this.getSenderInfo() + "\n\n" + content);

		  Transport.send(msg);
	   }
	   catch (Exception ex)  {
		   this.setLastError(ex.getMessage());
		   return false;
	   }
	   return true;
	}

	/**
	 * Requires a sender name and address. The address check only looks for an "@" and a "."
	 * anywhere, so "a.b@c" passes.
	 */
	protected boolean isAllSet() {
		if (StringUtils.isEmpty(_fromName) || StringUtils.isEmpty(_from)) {
			_lastError = Info.getDisplayString("MissingFields");
            return false;
        }

		if (_from.indexOf("@") == -1 || _from.indexOf(".") == -1){
        	_lastError = Info.getDisplayString("InvalidEmail");
        	return false;
        }
		return true;
	}

	/**
	 * For overriding by subclasses as necessary. Returns the mail message content.
	 */
	protected String generateMessage() {
		return this.getMessage();
	}

	/**
	 * For overriding by subclasses as necessary. Returns the subject field of the email to be sent.
	 */
	protected String getSubjectInfo() {
		return this.getSubject();
	}

	/**
	 * For overriding by subclasses as necessary. Returns sender information in the email to be sent.
	 */
	protected String getSenderInfo() {
		return Info.getDisplayString("From") + ": " + this.getFromName();
	}

}
