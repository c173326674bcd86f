<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The exa engine's admin page (SystemConfig.SearchIndex.Engine = exalead): the default sources that a
     search covers, the engine's category groups and search fields. --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.AdminTitle}"/></title></head>
<body>
<%@ include file="adminmenu.jspf" %>
<h:form id="frmAdmin" rendered="#{not empty sessionScope.adminSer.user}">
  <h:messages id="messages" style="color:red"/>
  <h:selectManyCheckbox id="sources" value="#{admin.selectedSources}" converter="#{admin.sourceManager.sourceConverter}">
    <f:selectItems value="#{admin.sourceManager.sources}"/>
  </h:selectManyCheckbox>
  <h:commandButton id="saveSources" value="Save" action="#{admin.sourceManager.saveSources}"/>
  <h3>Category groups</h3>
  <pre id="categoryGroups"><h:outputText value="#{exaCategories.categories}"/></pre>
  <h3>Search fields</h3>
  <pre id="searchFields"><h:outputText value="#{exaSearchFields.searchFields}"/></pre>
</h:form>
</body>
</html>
</f:view>
