<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The search screen on the exa engine (SystemConfig.SearchIndex.Engine = exalead): query, hits with their
     categories, preview and thumbnail links, the breadcrumb of the refinements and the sources. --%>
<f:view>
<html>
<head><title><h:outputText value="#{msg.AppTitle} - #{msg.SearchTitle}"/></title></head>
<body>
<h:form id="fs">
  <h:messages id="messages" style="color:red"/>
  <h:outputText id="user" value="#{sessionScope.securSer.user.username}"/>
  <h:inputText id="q" value="#{exaSearch.queryField}"/>
  <h:commandButton id="search" value="Search" actionListener="#{exaSearch.onSearch}"/>
  <h:commandButton id="undo" value="Undo" actionListener="#{exaSearch.onBreadcrumbUndo}"/>
  <p>Hits: <h:outputText id="nhits" value="#{exaViewTabular.size}"/></p>
  <h:dataTable id="bc" value="#{exaSearch.breadCrumb.breadCrumbList}" var="item">
    <h:column>
      <h:dataTable id="nodes" value="#{item.nodes}" var="node">
        <h:column>
          <h:commandLink id="label" value="#{node.label}" actionListener="#{exaSearch.onSelectCategoryBreadcrumb}">
            <f:param name="bc-id" value="#{item.id}"/>
            <f:param name="path" value="#{node.path}"/>
          </h:commandLink>
        </h:column>
      </h:dataTable>
    </h:column>
  </h:dataTable>
  <h:selectManyCheckbox id="sources" value="#{exaSearch.sources.selectedSources}" converter="#{exaSearch.sources.sourceConverter}">
    <f:selectItems value="#{exaSearch.sources.sources}"/>
  </h:selectManyCheckbox>
  <h:commandButton id="refineSources" value="Sources" action="#{exaSearch.onRefineBySource}"/>
  <%-- the field query builder: attribute, operator, value, then AND/OR adds the clause --%>
  <h:selectOneMenu id="attr" value="#{exaFieldsQueryBuilder.selectedAttribute}" converter="#{exaFieldsQueryBuilder.attributeConverter}">
    <f:selectItems value="#{exaFieldsQueryBuilder.attributes}" var="a" itemLabel="#{a.name}" itemValue="#{a}"/>
  </h:selectOneMenu>
  <h:commandButton id="attrChosen" value="Operators" actionListener="#{exaFieldsQueryBuilder.processValueChanged}"/>
  <h:selectOneMenu id="oper" value="#{exaFieldsQueryBuilder.selectedOper}" converter="#{exaFieldsQueryBuilder.operatorConverter}">
    <f:selectItems value="#{exaFieldsQueryBuilder.operators}" var="op" itemLabel="#{op.description}" itemValue="#{op}"/>
  </h:selectOneMenu>
  <h:inputText id="fieldQuery" value="#{exaFieldsQueryBuilder.fieldQuery}"/>
  <h:inputText id="fieldDate" value="#{exaFieldsQueryBuilder.fieldDate}"><f:convertDateTime pattern="yyyy/MM/dd"/></h:inputText>
  <%-- processLogicOper takes AND or OR from the id of the command around the one clicked --%>
  <h:commandButton id="btnAND" value="AND"><h:commandLink id="addAND" value="AND" actionListener="#{exaFieldsQueryBuilder.processLogicOper}"/></h:commandButton>
  <h:commandButton id="btnOR" value="OR"><h:commandLink id="addOR" value="OR" actionListener="#{exaFieldsQueryBuilder.processLogicOper}"/></h:commandButton>
  <h:inputText id="fq" value="#{exaFieldsQueryBuilder.query}"/>
  <h:commandButton id="fqSearch" value="Search" actionListener="#{exaFieldsQueryBuilder.onSearch}"/>
  <h:dataTable id="hits" value="#{exaViewTabular.hitViews}" var="hit">
    <h:column>
      <h:outputText id="title" value="#{hit.title}" escape="false"/>
      <h:outputText id="summary" value="#{hit.summary}" escape="false"/>
      <h:outputLink id="preview" value="#{hit.preview}"><h:outputText value="Preview"/></h:outputLink>
      <h:outputLink id="thumbnail" value="#{hit.thumbnail.startsWith('/') ? facesContext.externalContext.requestContextPath : ''}#{hit.thumbnail}"><h:outputText value="Thumbnail"/></h:outputLink>
      <h:commandLink id="show" value="Show" actionListener="#{exaSearch.onRowPreview}">
        <f:param name="segVarId" value="#{hit.id}"/>
      </h:commandLink>
      <h:dataTable id="cats" value="#{hit.categories}" var="group">
        <h:column>
          <h:dataTable id="items" value="#{group}" var="cat">
            <h:column>
              <h:commandLink id="cat" value="#{cat.label}" actionListener="#{exaSearch.onSelectHitCategory}" rendered="#{not empty cat.id}">
                <f:param name="segVarId" value="#{cat.id}"/>
                <f:param name="segVarFullPath" value="#{cat.fullPath}"/>
              </h:commandLink>
            </h:column>
          </h:dataTable>
        </h:column>
      </h:dataTable>
    </h:column>
  </h:dataTable>
  <h:outputText id="docPreview" value="#{preview.docPreview.value}" escape="false"/>
</h:form>
</body>
</html>
</f:view>
