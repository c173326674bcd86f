/*
 * Feedback form that mails a user's suggestion to an address taken from config. It adds company,
 * phone and a type, puts the type into the subject and the company and phone into the sender
 * block, and checks the message and configured recipient before the base sender checks.
 */
package com.melralix.ui.mail;

import com.melralix.ui.dat.Config;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public final class MailerSuggestion extends MailerBase {

	private static final long serialVersionUID = -8684270590430207877L;

	private String _fromCompany = "";
	private String _fromPhone = "";
	private String _type = "";

	public MailerSuggestion() {
		super();
    }

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getFromCompany() {
		return _fromCompany;
	}

	public void setFromCompany(String fromCompany) {
		this._fromCompany = fromCompany;
	}

	public String getFromPhone() {
		return _fromPhone;
	}

	public void setFromPhone(String fromPhone) {
		this._fromPhone = fromPhone;
	}

	public boolean sendMail(ActionEvent event) {
		return this.sendMail();
	}

	/**
	 * Recipient and subject are overwritten from config and display text on every send, so values
	 * set by callers are discarded.
	 */
	@Override
	public boolean sendMail() {
		Config config = FacesContextHelper.getConfig();
	    this.setTo(config.getSuggestionEmail());
		this.setSubject(Info.getDisplayString("AppFeedback"));
		return super.sendMail();
	}

    @Override
	protected boolean isAllSet() {
        if (StringUtils.isEmpty(this.getMessage())) {
        	this.setLastError(Info.getDisplayString("MissingFields"));
            return false;
        }

        if (StringUtils.isEmpty(this.getTo())) {
        	this.setLastError(Info.getDisplayString("MissingEmailConfig"));
            return false;
        }

	    String to = this.getTo();
	    if (to.indexOf("@") == -1 || to.indexOf(".") == -1){
        	this.setLastError(Info.getDisplayString("InvalidEmailConfig"));
        	return false;
        }

		return super.isAllSet();
	}

	@Override
	protected String getSubjectInfo() {
		return super.getSubjectInfo() + " - " + this.getType();
	}

	@Override
	protected String getSenderInfo() {
		return super.getSenderInfo() + "\n"
		       + Info.getDisplayString("Company") + ": " + this.getFromCompany() + "\n"
		       + Info.getDisplayString("Phone") + ": " + this.getFromPhone();
	}
}
