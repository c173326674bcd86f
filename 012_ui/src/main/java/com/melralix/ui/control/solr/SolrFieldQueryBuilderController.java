/*
 * Extends the generic field query builder with Solr range syntax. After the superclass runs, date
 * and numeric operators append an attribute range clause to _query, preceded by the logic operator
 * only when _query already has text.
 */
package com.melralix.ui.control.solr;

import com.melralix.ui.control.FieldQueryBuilderController;
import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.DateOperType;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.NumOperType;
import com.melralix.ui.util.CalendarHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Controller for field query builder of Solr version.
 */
@SuppressWarnings("unused")
public class SolrFieldQueryBuilderController extends
		            FieldQueryBuilderController {

  /**
   * Produce the solr specific query as a property.
   */
  @Override
  protected void addToQuery(Attribute attr, EnumeratedType oper, String operLogic) {
    super.addToQuery(attr, oper, operLogic);
    String attrName = attr.getName();
    int operType = oper.getValue();
    // The date is formatted as yyyy-MM-dd with a start-of-day or end-of-day time string. The FROM
    // range therefore starts at the beginning of the chosen day and the TO range ends at its last
    // millisecond, so both ranges include that whole day.
    if (attr.getOper().endsWith("DateOperType")) {
      switch (operType) {
      case DateOperType.OPER_FROM: // gte
        // With an empty _query the clause stands alone. With _query "a" and operLogic OR the
        // result is "a OR field:[... TO *]".
        _query = _query + ((StringUtils.isNotEmpty(_query))? " " + operLogic + " ":"") +
                 attrName + ":[" + CalendarHelper.getAsString(_fieldDate, 
                   "yyyy-MM-dd", "T00:00:00.000Z") + " TO *]";
        break;
      case DateOperType.OPER_TO: // lte
        _query = _query + ((StringUtils.isNotEmpty(_query))? " " + operLogic + " ":"") +
                 attrName + ":[* TO " + CalendarHelper.getAsString( _fieldDate, 
                   "yyyy-MM-dd", "T23:59:59.999Z") + "]";
        break;
      }

    } else if (attr.getOper().endsWith("NumOperType")) {
      switch (operType) {
      case NumOperType.OPER_GREATER_EQUAL: // gte
        // Numeric example: attribute price with _fieldQuery 5 gives "price:[5 TO *]" for
        // greater-or-equal and "price:[* TO 5]" for lesser-or-equal. Square brackets make the
        // bound inclusive.
        _query = _query + ((StringUtils.isNotEmpty(_query))? " " + operLogic + " ":"") +
                 attrName + ":[" + _fieldQuery + " TO *]";
        break;
      case NumOperType.OPER_LESSER_EQUAL: // lte
        _query = _query + ((StringUtils.isNotEmpty(_query))? " " +  operLogic + " ":"") + 
                 attrName + ":[* TO " + _fieldQuery + "]";
        break;
      }

    }

    return;
  }
}
