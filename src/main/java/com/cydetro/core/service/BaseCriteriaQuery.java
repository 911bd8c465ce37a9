/*
 * Hibernate compiles a criteria query to JPQL with named placeholders. This class swaps each
 * placeholder for its bound value written as a literal, leaving the rest of the text as it is. The
 * result is one self-contained string.
 */
package com.cydetro.core.service;

import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Parameter;
import javax.persistence.criteria.CriteriaQuery;

import org.hibernate.jpa.spi.HibernateEntityManagerImplementor;
import org.hibernate.query.Query;

/**
 * Renders a criteria query as the JPQL text Hibernate compiles it to, with every bound parameter
 * written in as a literal, so the text runs on its own.
 */
public class BaseCriteriaQuery {

	/**
	 * Matches a named placeholder such as ":param0"; group 1 is the name without the colon.
	 */
	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

	private final HibernateEntityManagerImplementor entityManager;

	public BaseCriteriaQuery(HibernateEntityManagerImplementor entityManager) {
		this.entityManager = entityManager;
	}

	public <T> String getJPQL(T t, CriteriaQuery<?> criteriaQuery) {
		Query<?> query = entityManager.createQuery(criteriaQuery).unwrap(Query.class);
		Matcher matcher = PARAMETER.matcher(query.getQueryString());
		StringBuffer jpql = new StringBuffer();
		while (matcher.find()) {
			Parameter<?> parameter = query.getParameter(matcher.group(1));
			// quoteReplacement keeps a "$" or "\" inside a value from being read as a group
			// reference by appendReplacement.
			matcher.appendReplacement(jpql, Matcher.quoteReplacement(toLiteral(query.getParameterValue(parameter))));
		}
		// Copies the text after the last placeholder; without it the query would be cut short.
		matcher.appendTail(jpql);
		return jpql.toString();
	}

	private String toLiteral(Object value) {
		// Numbers and booleans go in bare; everything else is quoted.
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Date) {
			// A Date is written in Timestamp form, "yyyy-mm-dd hh:mm:ss.f…", and then quoted like
			// a string.
			value = new Timestamp(((Date) value).getTime()).toString();
		}
		// Doubling single quotes keeps the literal closed: O'Brien becomes 'O''Brien'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
