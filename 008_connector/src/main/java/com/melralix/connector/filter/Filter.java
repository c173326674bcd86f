/*
 * Implementations receive the filter and data source configuration through init and return a
 * filtered document from filterDocument.
 */
package com.melralix.connector.filter;

import com.melralix.common.conf.FilterConfig;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.connector.domain.IndexDocument;

/**
 * 콘텐츠의 필터링을 담당한다.
 */
public abstract interface Filter
{

	public abstract void init(FilterConfig filterConfig, SourceConfiguration dsConfig);

	public abstract IndexDocument filterDocument(IndexDocument doc);
}
