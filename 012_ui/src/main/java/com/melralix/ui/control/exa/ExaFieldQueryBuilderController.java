/*
 * Extends the generic field query builder: after the superclass has run, date and numeric
 * operators append engine-specific terms to the shared _query string, joined by the given logic
 * operator.
 */
package com.melralix.ui.control.exa;

import com.melralix.ui.control.FieldQueryBuilderController;
import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.NumOperType;
import com.melralix.ui.util.CalendarHelper;

/**
 * Controller for field query builder.
 */
@SuppressWarnings("unused")
public class ExaFieldQueryBuilderController extends
		            FieldQueryBuilderController {

  /**
   * Produce the exa specific query as a property.
   */
  @Override
  protected void addToQuery(Attribute attr, EnumeratedType oper, String operLogic) {
    super.addToQuery(attr, oper, operLogic);
    String attrName = attr.getName();
    int operType = oper.getValue();
    // The operator kind is picked by the suffix of attr.getOper(), and other suffixes add nothing.
    // Date values 1 and 2 append before: or after: with _fieldDate in yyyy/MM/dd form.
    if (attr.getOper().endsWith("DateOperType")) {
      switch (operType) {
      case 1:
        _query = _query.trim() + " " + operLogic + " before:" + CalendarHelper.getAsString(_fieldDate, "yyyy/MM/dd");
        break;
      case 2:
        _query = _query.trim() + " " + operLogic + " after:" + CalendarHelper.getAsString( _fieldDate, "yyyy/MM/dd");
        break;
      }

    } else if (attr.getOper().endsWith("NumOperType")) {
      switch (operType) {
      case NumOperType.OPER_GREATER_EQUAL: // gte
        _query = _query.trim() + " " + operLogic + " " + 
                 attrName + ">=" + _fieldQuery;
        break;
      case NumOperType.OPER_LESSER_EQUAL: // lte
        _query = _query.trim() + " " +  operLogic + " " + 
                 attrName + "<=" + _fieldQuery;
        break;
      }

    }

    return;
  }
}
