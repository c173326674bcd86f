/*
 * Holds Solr format strings for boosting: boost or edismax local params that name a parameter,
 * plus per-field expressions filled with field, value and an optional weight.
 */
package com.ixsadex.apollo.common;

public class BoostStageConstants
{

  /**
   * String.format(BOOST_QPARSER_FORMAT, BOOST_QPARSER_PARAM_NAME) yields {!boost b=$bbq}.
   */
  public static final String BOOST_QPARSER_FORMAT = "{!boost b=$%s}";

  public static final String BOOST_QPARSER_PARAM_NAME = "bbq";

  public static final String BQ_QPARSER_FORMAT = "{!edismax bq=$%s}";

  public static final String BQ_QPARSER_PARAM_NAME = "bqq";

  public static final String BOOST_FORMAT_FIELD = "map(query({!field f=\'%s\' v=\'%s\'}), 0, 0, 1, %s)";

  public static final String BOOST_FORMAT_FIELD_NOWEIGHT = "map(query({!field f=\'%s\' v=\'%s\'}), 0, 0, 1)";

  /**
   * format(BQ_FORMAT_FIELD, "color", "red", 2) yields color:red^2; the NOWEIGHT variants take one
   * fewer argument.
   */
  public static final String BQ_FORMAT_FIELD = "%s:%s^%s";

  public static final String BQ_FORMAT_FIELD_NOWEIGHT = "%s:%s";

  public static final String QUERY_FORMAT = "$%s";

  public static final String BQ_QUERY_PARAM_NAME = "bq";

  public static final String BOOST_QUERY_PARAM_NAME = "boost";

  public static final String CONFIG_BOOST_METHOD_PARAM_NAME = "query-param";

  public static final String CONFIG_BOOST_METHOD_PARSER_NAME = "query-parser";

}
