<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- the profile of the hit chosen on search.jsp: related documents, composed of, where used --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.Profile}"/></title></head>
<body>
<h:form id="fp">
  <h:messages id="messages" style="color:red"/>
  <h2><h:outputText id="title" value="#{exaProfile.title}" escape="false"/></h2>
  <p><h:outputLink id="download" value="#{exaProfile.docURL}"><h:outputText value="#{msg.Download}"/></h:outputLink></p>

  <h3><h:outputText value="#{msg.Related}"/></h3>
  <h:dataTable id="related" value="#{exaRelatedViewTabular.hitViews}" var="hit">
    <h:column><h:outputText id="title" value="#{hit.fullTitle}"/></h:column>
  </h:dataTable>

  <h3><h:outputText value="#{msg.ComposedOf}"/></h3>
  <h:outputText id="composedOfRelationship" value="#{exaProfile.composedOf.selectedRelationship}"/>
  <h:dataTable id="composedOf" value="#{exaProfile.composedOf.children}" var="item">
    <h:column>
      <h:commandLink id="item" value="#{item.name}" actionListener="#{exaProfile.onSelectComposedOfItem}">
        <f:param name="composed-id" value="#{item.id}"/>
        <f:param name="composed-name" value="#{item.name}"/>
      </h:commandLink>
    </h:column>
  </h:dataTable>

  <h3><h:outputText value="#{msg.WhereUsed}"/></h3>
  <h:outputText id="whereUsedRelationship" value="#{exaProfile.whereUsed.selectedRelationship}"/>
  <h:dataTable id="whereUsed" value="#{exaProfile.whereUsed.children}" var="item">
    <h:column>
      <h:commandLink id="item" value="#{item.name}" actionListener="#{exaProfile.onSelectWhereUsedItem}">
        <f:param name="whereused-id" value="#{item.id}"/>
        <f:param name="whereused-name" value="#{item.name}"/>
      </h:commandLink>
    </h:column>
  </h:dataTable>

  <%-- the documents of the item chosen in composed of / where used --%>
  <h:dataTable id="refs" value="#{exaRefTabular.hitViews}" var="hit">
    <h:column><h:outputText id="title" value="#{hit.fullTitle}"/></h:column>
  </h:dataTable>
  <h:commandButton id="back" value="#{msg.Back}" action="success"/>
</h:form>
</body>
</html>
</f:view>
