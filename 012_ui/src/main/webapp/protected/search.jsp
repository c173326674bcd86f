<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://melralix.com/vdr" prefix="vdr" %>
<%-- search.jsp?query=.. (the mailed link to a document): the controller searches for the session's query, now or at sign-in --%>
<% if (request.getParameter("query") != null) session.setAttribute("query", request.getParameter("query")); %>${empty param.query ? '' : exaSearch.onSearch()}
<f:view>
<html>
<head>
<title><h:outputText value="#{msg.AppTitle} - #{msg.SearchTitle}"/></title>
<%-- the charts draw with Google's visualization loader --%>
<script type="text/javascript" src="https://www.google.com/jsapi"></script>
<%-- the scripts and styles the widgets below need, ahead of the widgets' own scripts --%>
<vdr:resources/>
</head>
<body class="yui-skin-sam" style="background-color:${sessionScope.color_bg}">
<h:form id="fs">
  <h:graphicImage id="icon" value="#{sessionScope.icon_main}"/>
  <h:messages id="messages" style="color:red"/>
  <h:panelGroup rendered="#{not empty sessionScope.securSer.user}">
    <h:outputText value="#{msg.LoggedInAs} "/>
    <h:outputText id="user" value="#{sessionScope.securSer.user.username}"/>
    <h:commandButton id="logout" value="#{msg.Logout}" action="#{login.logout}"/>
  </h:panelGroup>
  <h:panelGroup rendered="#{empty sessionScope.securSer.user}">
    <h:outputLink id="toLogin" value="#{facesContext.externalContext.requestContextPath}/faces/login.jsp">
      <h:outputText value="#{msg.ErrorNoLogin}"/>
    </h:outputLink>
  </h:panelGroup>
  <h:inputHidden id="reload_needed"/>

  <%-- search within results (first: JSF applies values in view order, and it decides where the query goes), search box --%>
  <p>
    <h:selectBooleanCheckbox id="within" value="#{exaSearch.searchWithinResults}"/>
    <h:outputLabel for="within" value="#{msg.SearchWithinResults}"/>
    <h:inputText id="query" value="#{exaSearch.queryField}"/>
    <h:commandButton id="search" value="#{msg.Search}" actionListener="#{exaSearch.onSearch}"/>
    <h:commandButton id="newSearch" value="#{msg.NewSearch}" action="#{exaSearch.onSelectSearch}"/>
    <h:commandButton id="reset" value="#{msg.Reset}" actionListener="#{exaSearch.onReset}"/>
    <h:outputLink id="suggest" value="#{facesContext.externalContext.requestContextPath}/faces/protected/suggest.jsp">
      <h:outputText value="#{msg.Suggestions}"/>
    </h:outputLink>
    <h:outputLink id="export" value="#{exaSearch.export}"><h:outputText value="#{msg.Export}"/></h:outputLink>
    <h:outputLink id="dump" value="#{facesContext.externalContext.requestContextPath}/faces/protected/dump.jsp">
      <h:outputText value="#{msg.Debug}"/>
    </h:outputLink>
  </p>
  <h:panelGroup rendered="#{not empty exaSearch.errors}">
    <p id="errors" style="color:red"><h:outputText value="#{exaSearch.errors}"/></p>
  </h:panelGroup>

  <%-- search contexts: the results and the saved searches opened as tabs --%>
  <h:dataTable id="tabs" value="#{exaSearch.searchContexts}" var="tab">
    <h:column>
      <h:commandLink id="tab" value="#{tab.name}">
        <f:setPropertyActionListener target="#{exaSearch.curSearchContextIndex}" value="#{exaSearch.searchContexts.indexOf(tab)}"/>
      </h:commandLink>
    </h:column>
  </h:dataTable>

  <%-- field query builder --%>
  <p>
    <h:commandButton id="initAttributes" value="#{msg.QueryBuilder}" actionListener="#{exaSearch.onInitAttributesList}"/>
    <h:selectOneMenu id="attribute" value="#{exaFieldsQueryBuilder.selectedAttribute}"
        converter="#{exaFieldsQueryBuilder.attributeConverter}">
      <f:selectItems value="#{exaFieldsQueryBuilder.attributes}" var="a" itemValue="#{a}" itemLabel="#{a.name}"/>
    </h:selectOneMenu>
    <h:commandButton id="selectAttribute" value="#{msg.Select}" actionListener="#{exaFieldsQueryBuilder.processValueChanged}"/>
    <h:selectOneMenu id="operator" value="#{exaFieldsQueryBuilder.selectedOper}"
        converter="#{exaFieldsQueryBuilder.operatorConverter}">
      <f:selectItems value="#{exaFieldsQueryBuilder.operators}" var="op" itemValue="#{op}" itemLabel="#{op}"/>
    </h:selectOneMenu>
    <h:commandButton id="selectOperator" value="#{msg.Select}" actionListener="#{exaFieldsQueryBuilder.processOperChanged}"/>
    <h:inputText id="fieldQuery" value="#{exaFieldsQueryBuilder.fieldQuery}"/>
    <%-- the connector is the enclosing link's id; the button submits itself, not through the link's onclick --%>
    <h:commandLink id="btnAND"><h:commandButton id="and" value="AND" onclick="event.stopPropagation();" actionListener="#{exaFieldsQueryBuilder.processLogicOper}"/></h:commandLink>
    <h:commandLink id="btnOR"><h:commandButton id="or" value="OR" onclick="event.stopPropagation();" actionListener="#{exaFieldsQueryBuilder.processLogicOper}"/></h:commandLink>
    <h:inputText id="builtQuery" value="#{exaFieldsQueryBuilder.query}"/>
    <h:commandButton id="fieldSearch" value="#{msg.Search}" actionListener="#{exaFieldsQueryBuilder.onSearch}"/>
  </p>

  <%-- sort, view types, layouts --%>
  <p>
    <h:selectOneMenu id="sort" value="#{exaSearch.preference.sortType}" converter="SortTypeConverter">
      <f:selectItems value="#{selectItems.sortTypes}"/>
    </h:selectOneMenu>
    <h:commandButton id="doSort" value="#{msg.Sort}" actionListener="#{exaSearch.onSort}"/>
    <h:commandButton id="viewTextOnly" value="#{viewMode.stringViewModeTextOnly}" action="#{viewMode.onViewTextOnly}"/>
    <h:commandButton id="viewThumbnailText" value="#{viewMode.stringViewModeThumbnailText}" action="#{viewMode.onViewThumbnailText}"/>
    <h:commandButton id="viewThumbnailDetail" value="#{viewMode.stringViewModeThumbnailDetail}" action="#{viewMode.onViewThumbnailDetail}"/>
    <h:commandButton id="viewColumns" value="#{viewMode.stringViewModeColumns}" action="#{viewMode.onViewColumns}"/>
    <h:commandButton id="viewGallery" value="#{viewMode.stringViewModeGallery}" action="#{viewMode.onViewGallery}"/>
    <h:commandButton id="layoutLeft" value="#{layout.stringLayoutLeft}" action="#{layout.onLayoutLeft}"/>
    <h:commandButton id="layoutRight" value="#{layout.stringLayoutRight}" action="#{layout.onLayoutRight}"/>
    <h:commandButton id="layoutOff" value="#{layout.stringLayoutOff}" action="#{layout.onLayoutOff}"/>
    <h:outputText id="viewType" value="#{exaSearch.preference.viewTypeDescription}"/>
  </p>

  <%-- breadcrumb --%>
  <h:dataTable id="breadcrumb" value="#{exaSearch.breadCrumb.breadCrumbList}" var="bc">
    <h:column>
      <h:dataTable id="nodes" value="#{bc.nodes}" var="node">
        <h:column>
          <h:commandLink id="crumb" value="#{node.label}" actionListener="#{exaSearch.onSelectCategoryBreadcrumb}">
            <f:param name="bc-id" value="#{bc.id}"/>
            <f:param name="path" value="#{node.path}"/>
          </h:commandLink>
        </h:column>
      </h:dataTable>
    </h:column>
  </h:dataTable>
  <h:commandButton id="undo" value="#{msg.Undo}" actionListener="#{exaSearch.onBreadcrumbUndo}"/>

  <h:panelGrid id="view-main-content" columns="2" columnClasses="main-column,refine-column">
    <h:panelGroup id="main" layout="block" style="background-color:#{sessionScope.color_mainview}">
      <p>
        <h:outputText id="nhits" value="#{exaViewTabular.formatedSize}"/>
        <h:outputText value=" #{msg.Hits}"/>
        <h:commandLink id="prev" value="#{msg.Previous}" rendered="#{exaSearch.pageIndex > 0}">
          <f:setPropertyActionListener target="#{exaSearch.pageIndex}" value="#{exaSearch.pageIndex - 1}"/>
        </h:commandLink>
        <h:outputText id="page" value=" #{exaSearch.pageIndex + 1} "/>
        <h:commandLink id="next" value="#{msg.Next}"
            rendered="#{(exaSearch.pageIndex + 1) * exaSearch.preference.fullHits.value < exaViewTabular.size}">
          <f:setPropertyActionListener target="#{exaSearch.pageIndex}" value="#{exaSearch.pageIndex + 1}"/>
        </h:commandLink>
      </p>
      <h:dataTable id="hits" value="#{exaViewTabular.hitViews}" var="hit" rendered="#{not empty exaViewTabular.hitViews}"
          styleClass="#{exaSearch.preference.viewTypeDescription}">
        <h:column>
          <h:graphicImage id="thumbnail" value="#{hit.thumbnail}"
              rendered="#{exaSearch.preference.viewTypeDescription != 'textonly' and exaSearch.preference.viewTypeDescription != 'tabular'}"/>
        </h:column>
        <h:column>
          <h:panelGroup rendered="#{exaSearch.preference.viewTypeDescription == 'textonly' or exaSearch.preference.viewTypeDescription == 'thumbnailtext'}">
            <h:outputText id="text" value="#{hit.text}" escape="false"/>
            <h:outputText id="summary" value="#{hit.summary}" escape="false"/>
          </h:panelGroup>
          <h:panelGroup rendered="#{exaSearch.preference.viewTypeDescription == 'thumbnaildetail'}">
            <h:outputText id="detailTitle" value="#{hit.titleLink}" escape="false"/>
            <h:outputText id="detail" value="#{hit.textDetail}" escape="false"/>
            <h:outputText id="detailSummary" value="#{hit.summary}" escape="false"/>
          </h:panelGroup>
          <h:panelGroup rendered="#{exaSearch.preference.viewTypeDescription == 'tabular'}">
            <h:outputText id="title" value="#{hit.tabularTitle}" escape="false"/>
          </h:panelGroup>
          <h:panelGroup rendered="#{exaSearch.preference.viewTypeDescription == 'gallery'}">
            <h:outputText id="galleryTitle" value="#{hit.galleryTitle}" escape="false"/>
          </h:panelGroup>
        </h:column>
        <h:column>
          <h:outputText id="date" value="#{hit.dateDisplay}"/>
        </h:column>
        <h:column>
          <h:outputText id="size" value="#{hit.sizeDisplay}"/>
        </h:column>
        <h:column>
          <h:outputLink id="download" value="#{hit.docURL}" rendered="#{resultActions.shownDownload}"><h:outputText value="#{msg.Download}"/></h:outputLink>
          <h:outputLink id="previewLink" value="#{hit.preview}" rendered="#{resultActions.shownPreview}"><h:outputText value="#{msg.Preview}"/></h:outputLink>
          <h:commandButton id="profile" value="#{msg.Profile}" actionListener="#{exaSearch.onRowSelected}" action="profile" rendered="#{resultActions.shownProfile}">
            <f:param name="segVarId" value="#{hit.id}"/>
          </h:commandButton>
          <h:commandButton id="mail" value="#{msg.EmailLink}" actionListener="#{exaSearch.onEmailLink}" action="mail" rendered="#{resultActions.shownEmailToSomeone}">
            <f:param name="segVarId" value="#{hit.id}"/>
          </h:commandButton>
        </h:column>
      </h:dataTable>
    </h:panelGroup>

    <%-- refine panel: date shortcuts, category tree, drop-down lists, sliders, charts --%>
    <h:panelGroup id="refine" layout="block" style="background-color:#{sessionScope.color_refine}">
      <p>
        <h:commandButton id="today" value="#{msg.Today}" action="#{exaSearch.onToday}"/>
        <h:commandButton id="lastWeek" value="#{msg.LastWeek}" action="#{exaSearch.onLastWeek}"/>
        <h:commandButton id="last30Days" value="#{msg.Last30Days}" action="#{exaSearch.onLast30Days}"/>
        <h:commandButton id="lastQuarter" value="#{msg.LastQuarter}" action="#{exaSearch.onLastQuarter}"/>
        <h:commandButton id="anyDate" value="#{msg.AnyDate}" action="#{exaSearch.onMax}"/>
      </p>
      <%-- the category tree: groups, their categories (select, or [-] exclude) and the next level --%>
      <h:dataTable id="tree" value="#{exaSearch.treeViewChildren}" var="group">
        <h:column>
          <h:outputText id="group" value="#{group.title}"/>
          <h:dataTable id="cats" value="#{group.children}" var="current">
            <h:column>
              <h:commandLink id="select" value="#{current.title}" actionListener="#{exaSearch.onSelectCategory}"/>
              <h:outputText id="count" value=" (#{current.count})"/>
              <h:commandLink id="exclude" value="[-]" actionListener="#{exaSearch.onRefineCategory}"/>
              <h:dataTable id="subcats" value="#{current.children}" var="sub">
                <h:column><h:outputText id="sub" value="#{sub.title} (#{sub.count})"/></h:column>
              </h:dataTable>
            </h:column>
          </h:dataTable>
        </h:column>
      </h:dataTable>

      <h:dataTable id="dropdowns" value="#{exaSearch.refineDropdownViewMgr.views}" var="dd">
        <h:column>
          <h:outputText value="#{dd.type} "/>
          <h:selectOneMenu id="dropdown" value="#{dd.selected}" converter="#{dd.categoryConverter}">
            <f:selectItems value="#{dd.items}" var="item" itemValue="#{item}" itemLabel="#{item.name}"/>
          </h:selectOneMenu>
          <h:commandButton id="selectDropdown" value="#{msg.Select}" actionListener="#{exaSearch.onSelectCategoryDropdown}">
            <f:param name="ddi-name" value="#{dd.type}"/>
          </h:commandButton>
        </h:column>
      </h:dataTable>

      <h:dataTable id="sliders" value="#{exaSearch.refineSliderViewMgr.views}" var="sv">
        <h:column>
          <h:outputText value="#{sv.type} "/>
          <vdr:slider id="slider" type="#{'dual'}" direction="#{'horz'}" range="#{200}" tickMarks="#{1}"
              minValue="#{sv.minValue}" maxValue="#{sv.maxValue}" prefix="#{sv.prefix}" postfix="#{sv.postfix}"/>
          <h:commandButton id="refineSlider" value="#{msg.Refine}" actionListener="#{exaSearch.onRefineSlider}">
            <f:param name="slider-type" value="#{sv.type}"/>
          </h:commandButton>
          <h:commandButton id="clearSlider" value="#{msg.Clear}" actionListener="#{exaSearch.onRangeRefine}">
            <f:param name="rg-name" value="#{sv.type}"/>
          </h:commandButton>
        </h:column>
      </h:dataTable>

      <h:dataTable id="charts" value="#{exaSearch.refineChartViewMgr.views}" var="cv">
        <h:column>
          <h:outputText value="#{cv.type} "/>
          <vdr:chart id="chart" rendered="#{not empty cv.model}" view="#{cv.viewType}" model="#{cv.model}" is3D="#{cv.chart3D}" selection="#{cv.selection}"
              select="#{'V$.widget.chart.refine()'}" width="#{250}" height="#{200}"/>
          <h:commandButton id="refineChart" value="#{msg.Refine}" actionListener="#{exaSearch.onRefineChart}">
            <f:param name="chart-type" value="#{cv.type}"/>
          </h:commandButton>
        </h:column>
      </h:dataTable>
      <h:dataTable id="mainCharts" value="#{exaSearch.mainChartViewMgr.views}" var="mv">
        <h:column>
          <h:outputText value="#{mv.type} "/>
          <vdr:chart id="mainChart" rendered="#{not empty mv.model}" view="#{mv.viewType}" model="#{mv.model}" width="#{250}" height="#{200}"/>
        </h:column>
      </h:dataTable>
    </h:panelGroup>
  </h:panelGrid>

  <%-- saved searches: save, list, open as a tab, delete --%>
  <p>
    <h:inputText id="saveName" value="#{exaSearch.saveSearchName}"/>
    <h:commandButton id="saveSearch" value="#{msg.SaveSearch}" action="#{exaSearch.onStoreSavedSearch}"/>
    <h:outputText id="dlgError" value="#{exaSearch.dlgError}" style="color:red"/>
  </p>
  <h:dataTable id="saved" value="#{exaSearch.savedSearches}" var="s">
    <h:column>
      <h:outputText id="name" value="#{s.name}"/>
    </h:column>
    <h:column>
      <h:outputText id="q" value="#{s.query}"/>
    </h:column>
    <h:column>
      <h:selectBooleanCheckbox id="tabbed" value="#{s.tabbed}"/>
    </h:column>
    <h:column>
      <h:commandButton id="delete" value="#{msg.Delete}" actionListener="#{exaSearch.onMarkAsDelete}" action="#{exaSearch.onDeleteSavedSearch}">
        <f:param name="search-id" value="#{s.id}"/>
      </h:commandButton>
    </h:column>
  </h:dataTable>
  <h:commandButton id="applyTabs" value="#{msg.Apply}" action="#{exaSearch.onCloseSaveSearch}"/>
  <h:selectOneMenu id="savedSearch" value="#{exaSearch.selectedSearch}">
    <f:selectItems value="#{exaSearch.savedSearches}" var="s" itemValue="#{s.name}" itemLabel="#{s.name}"/>
  </h:selectOneMenu>
  <h:commandButton id="open" value="#{msg.Open}" actionListener="#{exaSearch.onSelectedSearch}"/>

  <%-- preferences --%>
  <h:panelGrid id="preferences" columns="2">
    <h:outputLabel for="language" value="#{msg.Language}"/>
    <h:selectOneMenu id="language" value="#{selectItems.preference.locale}" converter="#{selectItems.converter}">
      <f:selectItems value="#{selectItems.locales}"/>
    </h:selectOneMenu>
    <h:outputLabel for="hitsPerPage" value="#{msg.HitsPerPage}"/>
    <h:selectOneMenu id="hitsPerPage" value="#{selectItems.preference.fullHits}" converter="HitsPerPageConverter">
      <f:selectItems value="#{selectItems.hitsPerPageOptions}"/>
    </h:selectOneMenu>
    <h:outputLabel for="prefSort" value="#{msg.Sort}"/>
    <h:selectOneMenu id="prefSort" value="#{selectItems.preference.sortType}" converter="SortTypeConverter">
      <f:selectItems value="#{selectItems.sortTypes}"/>
    </h:selectOneMenu>
    <h:outputLabel for="prefView" value="#{msg.View}"/>
    <h:selectOneMenu id="prefView" value="#{selectItems.preference.viewType}" converter="SupportedViewTypeConverter">
      <f:selectItems value="#{selectItems.supportedViewTypes}"/>
    </h:selectOneMenu>
    <h:outputLabel for="fields" value="#{msg.DisplayedFields}"/>
    <h:selectManyListbox id="fields" value="#{attrMgr.selectedAttributes}">
      <f:selectItems value="#{attrMgr.attributeItems}"/>
    </h:selectManyListbox>
    <h:outputLabel for="categories" value="#{msg.Categories}"/>
    <h:selectManyListbox id="categories" value="#{catRefineMgr.selectedCategories}">
      <f:selectItems value="#{catRefineMgr.categories}"/>
    </h:selectManyListbox>
  </h:panelGrid>
  <h:commandButton id="initPreferences" value="#{msg.Preferences}" actionListener="#{exaSearch.onInitPreference}"/>
  <h:commandButton id="storePreferences" value="#{msg.Save}" action="#{exaSearch.onStorePreference}"/>
  <h:commandButton id="cancelPreferences" value="#{msg.Cancel}" actionListener="#{exaSearch.onCancelPreference}"/>

  <%-- feedback --%>
  <h:commandButton id="feedback" value="#{msg.AppFeedback}" action="feedback"/>
</h:form>
</body>
</html>
</f:view>
