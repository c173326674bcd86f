<%@ page contentType="text/csv; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="com.melralix.ui.control.ExportController,java.io.PrintWriter,javax.faces.FactoryFinder,javax.faces.context.FacesContext,javax.faces.context.FacesContextFactory,javax.faces.lifecycle.LifecycleFactory" %><%
  // /export?filename=...: the hits of the session's search as CSV, written by the export bean.
  // The request does not pass the Faces servlet, so the faces context for the beans is made here.
  FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
  LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
  FacesContext facesContext = contextFactory.getFacesContext(application, request, response,
      lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE));
  try {
    String filename = request.getParameter("filename");
    if (filename == null || !filename.matches("[\\w.-]+")) {
      filename = "export.csv";
    }
    response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
    ExportController export = facesContext.getApplication().evaluateExpressionGet(facesContext, "#{export}", ExportController.class);
    PrintWriter writer = new PrintWriter(out);
    export.export(writer, filename);
    writer.flush();
  } finally {
    facesContext.release();
  }
%>
