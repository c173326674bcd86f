/*
 * Serves a thumbnail for a servlet request. handleRequest asks the thumbnail service, reads its
 * text reply and, when the reply is an XML document, decodes the base64 text of the first parsed
 * element straight into the response stream. The context, service, parser and document must be set
 * before the call, and afterwards isSucceeded reports whether the request was processed.
 */
package com.melralix.ui.control.xml;

import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.service.ThumbnailService;
import com.melralix.ui.service.http.BaseService;
import com.melralix.ui.xml.dom.XmlDomParse;

import java.util.Iterator;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.StringUtils;
import org.w3c.tools.codec.Base64Decoder;

public class ThumbnailController implements XMLController
{
	/**
	 *	the request is processed 
	 */
	private boolean _succeeded;

	/**
	 * returns if the request is successfull
	 * 
	 * @return
	 */
	public boolean isSucceeded()
	{
		return _succeeded;
	}

	public void setContext(ServletRequest req, ServletResponse res)
	{
		_req = req;

		_res = res;
	}

	public void setService(final BaseService service)
	{
		_service = service;
	}

	public void setParser(final XmlDomParse parser)
	{
		_parser = parser;
	}

	public void setDocument(final StructuredDocument doc)
	{
		_doc = doc;
	}

	public BaseService getService()
	{
		return _service;
	}

	public boolean handleRequest(ActionEvent event)
	{
		_succeeded = false;
		// The cast requires the injected service to be a ThumbnailService.
		String result = ((ThumbnailService)_service).getThumbnail(_req);
		// An empty reply or one starting with Bad post fails; the two media: status replies
		// succeed or fail without writing any output.
		if (StringUtils.isEmpty(result) ||
				(result.indexOf("Bad post") == 0))
		{
			return false;
		}

		else if (result.equals("media:success"))
		{
			_succeeded = true;
			return true;
		}
		else if (result.equals("media:failure"))
		{
			return false;
		}
		try
		{
			_doc.clear();
			_parser.setDoc(_doc);
			if (!_parser.parse(result, null))
				return false;

			final List<Object> lst = _doc.getElements();
			Iterator<Object> it = lst.iterator();

			// Only the first parsed element is used, and it must be a non-null String.
			if (it.hasNext())
			{
				Object obj = it.next();
				if (obj == null ||
						!(obj instanceof String))
				{
					return false;
				}
				// the first element holds the base64 encoded thumbnail
				_res.getOutputStream().print(new Base64Decoder((String) obj).processString());
				_succeeded = true;
				return true;
			}
		}
		catch (Exception ex)
		{
			// Parse, decode and output errors all return false, with _succeeded still false.
			return false;
		}
		return false;
	}

	///
	/// Members
	/// 
	private BaseService _service = null;

	private XmlDomParse _parser = null;

	private StructuredDocument _doc = null;

	private ServletRequest _req = null;

	private ServletResponse _res = null;
}
