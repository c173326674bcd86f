/*
 * Builds a field query step by step: choosing an attribute from the attached AttributesMgr fills
 * the operator list with date, numeric or string operators. The user then picks an operator and a
 * value, and an AND or OR command appends a clause to _query. onSearch hands the finished query to
 * the exaSearch controller's criteria and sets the SEARCH command. The inner OperatorConverter
 * maps operators to and from their display strings over the current operator list. Attribute
 * lookups return null until setAttributesManager has supplied a manager.
 */
package com.melralix.ui.control;

import com.melralix.ui.control.xml.XmlSearchController;
import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.AttributesMgr;
import com.melralix.ui.domain.CommandType;
import com.melralix.ui.domain.DateOperType;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.LogicOperType;
import com.melralix.ui.domain.NumOperType;
import com.melralix.ui.domain.StringOperType;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.ComparableSelectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Field Query BuilderController for Upper fields query controller/delegate implementation class
 * 
 */
public class FieldQueryBuilderController extends BaseController
{
	/**
	 * Accumulated query text; addToQuery trims it and appends clauses, and onSearch copies it into
	 * the search criteria.
	 */
	protected String								_query;
	// for Upper fields query:
	protected String								_fieldQuery;
	// for Upper fields query:
	protected Date									_fieldDate;

	public static FieldQueryBuilderController getInstance()
	{
		return (FieldQueryBuilderController) FacesContextHelper.getComponent("#{exaFieldsQueryBuilder}",
		        FieldQueryBuilderController.class);
	}

	/**
	 * Operators for the selected attribute, cleared and refilled by processValueChanged and
	 * searched by OperatorConverter.
	 */
	private List<EnumeratedType>	_operations		= new ArrayList<EnumeratedType>();
	private List<EnumeratedType>	_operLogics;
	private AttributesMgr			_attrMgr		= null;			// attributes managed
	private OperatorConverter		_operConverter	= new OperatorConverter();

	private EnumeratedType			_selectedOper;
	/**
	 * True when the selected attribute's operator type name ends in DateOperType; set by
	 * processOperChanged.
	 */
	private boolean					_selectedDateOper	= false;

	public FieldQueryBuilderController()
	{
		// custom initialization
		initOpers();
		// initOpers has an empty body here, so _operations stays empty until an attribute is
		// chosen; the logic operators are loaded once for each instance.
		initOperLogics();
		// default _fieldDate with today's:
		_fieldDate = CalendarHelper.getTime();
	}

	public List<ComparableSelectItem> getItems()
	{
		if (_attrMgr == null)
		{
			return null;
		}
		return _attrMgr.getItems();
	}

	public List<Attribute> getAttributes()
	{
		if (_attrMgr == null)
		{
			return null;
		}
		return _attrMgr.getAttributes();
	}

	public Attribute getSelectedAttribute()
	{
		if (_attrMgr == null)
		{
			return null;
		}
		return _attrMgr.getSelectedAttribute();
	}
	/**
	 * A null attribute or a missing manager is ignored; the selection is made by attribute name.
	 */
	public void setSelectedAttribute(Attribute selectedItem)
	{
		if (_attrMgr != null && selectedItem != null)
		{
			_attrMgr.setSelectedItem(selectedItem.getName());
		}
	}
	public AttributesMgr.AttributeConverter getAttributeConverter()
	{
		return _attrMgr.getAttributeConverter();
	}

	public AttributesMgr getAttributesManager()
	{
		return _attrMgr;
	}
	public void setAttributesManager(AttributesMgr attrMgr)
	{
		_attrMgr = attrMgr;
	}

	public OperatorConverter getOperatorConverter()
	{
		return _operConverter;
	}

	public Collection getLogicOperators()
	{
		return _operLogics;
	}

	public EnumeratedType getSelectedOper()
	{
		return _selectedOper;
	}
	public void setSelectedOper(EnumeratedType selectedOper)
	{
		_selectedOper = selectedOper;
	}

	public List<EnumeratedType> getOperators()
	{
		return _operations;
	}

	public String getQuery()
	{
		return _query;
	}
	public void setQuery(String query)
	{
		_query = query;
	}

	public String getFieldQuery()
	{
		return _fieldQuery;
	}
	public void setFieldQuery(String fieldQuery)
	{
		_fieldQuery = fieldQuery;
	}
	public boolean getSelectedDateOper()
	{
		return _selectedDateOper;
	}
	public void setSelectedDateOper(boolean _selectedDateOper)
	{
		this._selectedDateOper = _selectedDateOper;
	}
	public Date getFieldDate()
	{
		return _fieldDate;
	}
	public void setFieldDate(Date fieldDate)
	{
		_fieldDate = fieldDate;
	}

	//
	// LISTENER
	//
	public String onSearch(ActionEvent e)
	{
		// for automatic search command:
		XmlSearchController exaSearch
		        = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		// Sets the query and the SEARCH command on exaSearch; "success" is returned for navigation
		// even when the bean is missing.
		if (exaSearch != null)
		{
			SearchCriteria criteria = exaSearch.getCriteria();
			if (criteria != null)
			{
				criteria.setQuery(_query);
			}
			exaSearch.setCommandType(CommandType.SEARCH);
		}
		return "success";
	}

	public void initOpers()
	{
	}

	public void initOperLogics()
	{
		// init logic operators from the enum manager:
		_operLogics = new ArrayList<EnumeratedType>();
		// Copies every LogicOperType instance in the enum manager's iteration order.
		for (Iterator it = LogicOperType.getEnumManager().getInstances().iterator(); it.hasNext();)
		{
			EnumeratedType operLogic = (EnumeratedType) it.next();
			_operLogics.add(operLogic);
		}
	}

	public void processValueChanged(ActionEvent actionEvent)
	{
		// Clearing first means that with no attribute selected the operator list ends up empty.
		_operations.clear();
		Attribute attr = getSelectedAttribute();
		if (attr == null)
		{
			return;
		}
		Iterator it;
		// The operator family follows the suffix of the attribute's oper name: a name ending in
		// DateOperType gives date operators, one ending in NumOperType gives numeric ones, and
		// anything else falls back to string operators.
		String operTypeStr = attr.getOper();
		// init operations accordingly
		if (operTypeStr.endsWith("DateOperType"))
		{
			for (it = DateOperType.getEnumManager().getInstances().iterator(); it.hasNext();)
			{
				EnumeratedType oper = (EnumeratedType) it.next();
				_operations.add(oper);
			}
		}
		else if (operTypeStr.endsWith("NumOperType"))
		{
			for (it = NumOperType.getEnumManager().getInstances().iterator(); it.hasNext();)
			{
				EnumeratedType oper = (EnumeratedType) it.next();
				_operations.add(oper);
			}
		}
		else
		{
			for (it = StringOperType.getEnumManager().getInstances().iterator(); it.hasNext();)
			{
				EnumeratedType oper = (EnumeratedType) it.next();
				_operations.add(oper);
			}
		}
	}

	/**
	 * event listener 
	 * when an operation is selected
	 * 
	 * @param event
	 */
	public void processOperChanged(ActionEvent event)
	{
		// retrieve selected Attribute
		Attribute attr = getSelectedAttribute();
		// An attribute and an operator must both be selected; otherwise _selectedDateOper keeps
		// its previous value.
		if (attr == null)
		{
			return;
		}
		// retrieve selected operation
		EnumeratedType oper = getSelectedOper();
		if (oper == null)
		{
			return;
		}
		// flag whether the selected attribute is a date one
		_selectedDateOper = attr.getOper().endsWith("DateOperType");

	}

	/**
	 * event handler when AND/OR is clicked
	 * 
	 * @param event
	 */
	public void processLogicOper(ActionEvent event)
	{
		// retrieve selected Attribute
		Attribute attr = getSelectedAttribute();
		if (attr == null)
		{
			return;
		}
		// retrieve selected operation
		EnumeratedType oper = getSelectedOper();
		if (oper == null)
		{
			return;
		}

		// retrieve the operation component that triggers the action:
		UIComponent cmd = ComponentHelper.getCommand(event);
		if (cmd != null)
		{
			// AND or OR comes from the suffix of the clicked command's id, e.g. an id ending in
			// AND; an id ending in neither adds nothing.
			String operLogic = cmd.getId();
			if (operLogic.endsWith("AND"))
			{
				addToQuery(attr, oper, "AND");
			}
			else if (operLogic.endsWith("OR"))
			{
				addToQuery(attr, oper, "OR");
			}
		}
	}

	protected void addToQuery(Attribute attr, EnumeratedType oper, String operLogic)
	{
		String attrName = attr.getName();
		int operType = oper.getValue();
		// Spaces are trimmed before the emptiness test, so a blank query gets no leading
		// connector.
		_query = _query.trim();
		// Only attributes whose oper name ends in StringOperType append a clause; for any other
		// attribute the query is only trimmed.
		if (attr.getOper().endsWith("StringOperType"))
		{
			switch (operType)
			{
			case StringOperType.OPER_MATCH_ALL: // match
				// With _query "a:x", OR, attribute title and value foo the result is "a:x OR
				// title:foo"; starting from an empty query it is just "title:foo".
				_query += StringUtils.isNotEmpty(_query) ? " " + operLogic + " " : "";
				_query += attrName + ":" + _fieldQuery;
				break;
			case StringOperType.OPER_MATCH_BEGIN: // match as prefix
				// Prefix match puts the wildcard after the value, e.g. title:foo*.
				_query += (StringUtils.isNotEmpty(_query)
				        ? " " + operLogic + " "
				        : "") + attrName + ":" + _fieldQuery + "*";
				break;
			case StringOperType.OPER_MATCH_END: // match as suffix
				// Suffix match puts the wildcard before the value, e.g. title:*foo.
				_query += (StringUtils.isNotEmpty(_query)
				        ? " " + operLogic + " "
				        : "") + attrName + ":*" + _fieldQuery;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Non-static, so it reads the enclosing controller's _operations as they stand at each
	 * conversion.
	 */
	public class OperatorConverter implements Converter, Serializable
	{
		/**
		 * False as initialized, and nothing shown sets it, so debug and error logging stay off.
		 */
		private boolean	_debug	= false;

		public Object getAsObject(FacesContext context, UIComponent comp, String value)
		{
			if (_debug)
				Logger.logDebug(context, "Converting from " + value + " to Object");

			try
			{
				if (_operations == null)
				{
					return null;
				}

				// An empty or unmatched value yields null rather than an exception.
				return getObjectFrom(_operations, value);
			}
			catch (IllegalArgumentException e)
			{
				if (_debug)
					Logger.logError(context, "Can't convert to SupportedUiLanguage; unknown value: " + value);
				throw new ConverterException("Can't convert to SupportedUiLanguage; unknown value: " + value, e);
			}
		}

		public String getAsString(FacesContext context, UIComponent comp, Object value)
		{
			if (_debug)
				Logger.logDebug(context, "Converting from " + value + " to string");
			return getStringFrom(value);
		}

		/**
		 * get operation from the given array
		 * 
		 * @param opers
		 * @param value
		 * @return operation instance based on the given parameters
		 */
		protected EnumeratedType getObjectFrom(List<EnumeratedType> opers, String value) throws IllegalArgumentException
		{
			// Compares the Info.getDisplayString form of each description, the same form
			// getStringFrom returns, so the two directions agree; the first match wins.
			if (StringUtils.isEmpty(value))
				return null;

			for (EnumeratedType oper : opers)
			{
				if (Info.getDisplayString(oper.getDescription()).equals(value))
				{
					return oper;
				}
			}
			return null;
		}

		protected String getStringFrom(Object value)
		{
			if (value == null)
				return null;
			// A non-null value must be an EnumeratedType for this cast to succeed.
			EnumeratedType oper = (EnumeratedType) value;
			return Info.getDisplayString(oper.getDescription());
		}
	}

}
