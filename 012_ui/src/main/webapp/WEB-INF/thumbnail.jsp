<%@ page contentType="image/png" trimDirectiveWhitespaces="true"
    import="com.melralix.ui.control.xml.ThumbnailController,com.melralix.ui.dat.IPreferenceCoordinator,com.melralix.ui.domain.xml.exa.SingleRawDataDocument,com.melralix.ui.service.SecurityService,com.melralix.ui.service.http.exa.ExaThumbnailService,com.melralix.ui.xml.dom.exa.XmlDomExaParse" %><%
  // /thumbnail?documentid=&documentsource=&documentmime=&documentext=&documentdetectedext= (the link
  // an exa 4.6 hit gives): the document's thumbnail, fetched from the engine by the session's user.
  ExaThumbnailService service = new ExaThumbnailService();
  service.setSecurityService((SecurityService) session.getAttribute("securSer"));
  service.setPreferenceCoordinator((IPreferenceCoordinator) application.getAttribute("preferenceCoordinator"));
  ThumbnailController thumbnail = new ThumbnailController();
  thumbnail.setContext(request, response);
  thumbnail.setService(service);
  thumbnail.setParser(new XmlDomExaParse("/ResponseEnvelope/responses/GetThumbnailDocumentResponse"));
  thumbnail.setDocument(new SingleRawDataDocument());
  if (!thumbnail.handleRequest(null)) {
    response.sendError(HttpServletResponse.SC_NOT_FOUND);
  }
%>
