/*
 * Mail form that sends a link to the search hit currently selected in a HitView. The subject is
 * fixed, validation is extended to the recipient and the selected hit, and the body contains a
 * search URL that queries the hit's "id" display metadata.
 */
package com.melralix.ui.mail;

import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.view.HitView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class MailerLinkToDoc extends MailerBase {
	
	private static final long serialVersionUID = -8684270590430207877L;

	/**
	 * Transient, so it is null after deserialization; isHitSet then reports an unexpected error.
	 */
	private transient HitView _viewItem = null;
	
	public MailerLinkToDoc() {
		super();
    }

	public HitView getViewItem() {
		return _viewItem;
	}

	/**
	 * Records an error for a missing row or id but still stores the item; isHitSet checks the row
	 * again at send time, since the selection may change.
	 */
	public void setViewItem(HitView viewItem) {
		this._viewItem = viewItem;

	    if (viewItem != null) {
	    	XMLHit hit = viewItem.getCurrentRowObject();
	    	if (hit == null)  {
	    		this.setLastError(Info.getDisplayString("ALTDUnexpectedError"));
	    	}
	    	else if (StringUtils.isEmpty(hit.getDispMeta("id"))) {
	    		this.setLastError(Info.getDisplayString("ALTDNoIdError"));
	    	}
	    }
	}

	/**
	 * Adapter for JSF action listeners; the event is ignored.
	 */
	public boolean sendMail(ActionEvent event) {
		return this.sendMail();
	}

	@Override
	public boolean sendMail() {
        // The subject is set here, before the base flow, so any subject set earlier is
        // overwritten.
        this.setSubject(Info.getDisplayString("AppLinkToDoc"));
		return super.sendMail();
	}

	@Override
	protected boolean isAllSet() {
		if (super.isAllSet()) {
	    	String to = this.getTo();
	        if (StringUtils.isEmpty(to)) {
	        	this.setLastError(Info.getDisplayString("MissingFields"));
	            return false;
	        }

	        if (to.indexOf("@") != -1 && to.indexOf(".") != -1){
	            return isHitSet();
	        }

	        this.setLastError(Info.getDisplayString("ALTDMissingToError"));
	        return false;	    	
	    }
	    return false;
	}

	private boolean isHitSet() {
		XMLHit hit = (_viewItem == null) ? null : _viewItem.getCurrentRowObject();
		if (hit == null) {
			this.setLastError(Info.getDisplayString("ALTDUnexpectedError"));
			return false;
		}
		if (StringUtils.isEmpty(hit.getDispMeta("id"))) {
			this.setLastError(Info.getDisplayString("ALTDNoIdError"));
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the mail message content: a note, a search link to the current document and the user's message.
	 */
	@Override
	protected String generateMessage() {
		try {
			XMLHit hit = _viewItem.getCurrentRowObject();

	        String id = hit.getDispMeta("id");

			StringBuilder sb = new StringBuilder();
			sb.append(Info.getDisplayString("ALTDNote"));
			sb.append("\n\n");
	        sb.append(FacesContextHelper.getRequestServerPath());
	        sb.append("/faces/protected/").append("search.jsp");
	        sb.append("?query=");
	        sb.append("id:").append(URLEncoder.encode(id, "UTF-8"));
	        sb.append("\n\n");
			sb.append(this.getMessage());
			return sb.toString();
		}
		catch (UnsupportedEncodingException ex) {
			this.setLastError(ex.getMessage());
			return "";
		}
	}	
}
