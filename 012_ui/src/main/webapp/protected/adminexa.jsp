<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/xml" prefix="x" %>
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
  <%-- each group of the engine's answers with the names in it; an answer that is no XML (an error message) as it is --%>
  <c:set var="names"><xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"><xsl:output method="html"/><xsl:template match="/"><ul><xsl:for-each select="//SearchFieldCategoryGroup"><li><xsl:value-of select="@name"/>: <xsl:for-each select="SearchFieldCategory"><xsl:if test="position() &gt; 1">, </xsl:if><xsl:value-of select="@name"/></xsl:for-each></li></xsl:for-each></ul></xsl:template></xsl:stylesheet></c:set>
  <h3>Category groups</h3>
  <div id="categoryGroups"><c:set var="answer" value="${exaCategories.categories}"/><c:catch var="error"><x:transform doc="${answer}" xslt="${names}"/></c:catch><c:out value="${error == null ? '' : answer}"/></div>
  <h3>Search fields</h3>
  <div id="searchFields"><c:set var="answer" value="${exaSearchFields.searchFields}"/><c:catch var="error"><x:transform doc="${answer}" xslt="${names}"/></c:catch><c:out value="${error == null ? '' : answer}"/></div>
</h:form>
</body>
</html>
</f:view>
