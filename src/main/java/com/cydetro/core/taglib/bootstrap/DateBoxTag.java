/*
 * Renders a labelled text input, turns it into a datetimepicker through a define script, and can
 * link it to a second picker so one date bounds the other. A value of the form now('<pattern>')
 * with an optional offset such as -7d or +1M is resolved on the server into a formatted date
 * relative to the current time. Any other value is printed as given, HTML-escaped.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * DateBox组件
 * 
 */
public class DateBoxTag extends TagRender {

	private static final long serialVersionUID = -3322736243143644424L;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	private String id = "";

	private String name = "";

	private String label = "";

	/**
	 * lt, le, gt and ge each hold the id of another date picker; only the first non-empty one in
	 * that order is used when scripts are built.
	 */
	private String lt = "";

	private String le = "";

	private String gt = "";

	private String ge = "";

	private boolean require = true;

	private boolean readonly = false;

	/**
	 * A SimpleDateFormat pattern. It is used both to resolve now(...) values with its own pattern
	 * and, converted to picker tokens, as the picker's display format.
	 */
	private String format = "yyyy-MM-dd HH:mm:ss";

	private String value = "";

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLt() {
		return lt;
	}

	public void setLt(String lt) {
		this.lt = lt;
	}

	public String getLe() {
		return le;
	}

	public void setLe(String le) {
		this.le = le;
	}

	public String getGt() {
		return gt;
	}

	public void setGt(String gt) {
		this.gt = gt;
	}

	public String getGe() {
		return ge;
	}

	public void setGe(String ge) {
		this.ge = ge;
	}

	public boolean isRequire() {
		return require;
	}

	public void setRequire(boolean require) {
		this.require = require;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Falls back to the id when no name is set, so the field still submits under its element id.
	 */
	public String getName() {
		if (null != this.name && this.name.length() != 0) {
			return this.name;
		}
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void renderStart(JspWriter out) throws JspException, IOException {
		String value = "<div class=\"form-group input-group input-group-sm date\">\n";
		value += "	<span class=\"input-group-addon\">" + this.getLabel() + "</span>";
		String defaultValue = "";
		// value of the form now('<pattern>')[+|-]<amount><unit>, unit one of M, d, h, m, s
		if (StringUtils.isNotEmpty(this.getValue()) && this.getValue().indexOf("now('") > -1 && this.getValue().indexOf("')") > -1) {
			// This assumes the value starts with now(' so the pattern begins at index 5. For
			// now('yyyy-MM-dd')-7d, formatStr is yyyy-MM-dd and calcStr is -7d.
			String formatStr = this.getValue().substring(5, this.getValue().indexOf("')"));
			String calcStr = this.getValue().substring(this.getValue().indexOf("')") + 2);
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			try {
				// Formatting and re-parsing cuts the current time down to the pattern's precision,
				// so with yyyy-MM-dd the calendar is set to midnight today before the offset is
				// applied.
				calendar.setTime(sdf.parse(sdf.format(calendar.getTime())));
				if (StringUtils.isNotEmpty(calcStr)) {
					// The last character is the unit and the characters between the sign and the
					// unit are the amount: -7d gives unit d and amount 7. A non-numeric amount
					// throws NumberFormatException, which the ParseException handler below does
					// not catch.
					String calcUnit = calcStr.substring(calcStr.length() - 1, calcStr.length());
					int calcTarget = Integer.parseInt(calcStr.substring(1, calcStr.length() - 1));
					if ("-".equals(calcStr.substring(0, 1))) {
						if ("M".equals(calcUnit)) {
							// Calendar is lenient by default, so out-of-range values roll over: a
							// date of the 3rd minus 7 days lands near the end of the previous
							// month.
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - calcTarget);
						} else if ("d".equals(calcUnit)) {
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - calcTarget);
						} else if ("h".equals(calcUnit)) {
							calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - calcTarget);
						} else if ("m".equals(calcUnit)) {
							calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - calcTarget);
						} else if ("s".equals(calcUnit)) {
							calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) - calcTarget);
						}
					} else if ("+".equals(calcStr.substring(0, 1))) {
						if ("M".equals(calcUnit)) {
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + calcTarget);
						} else if ("d".equals(calcUnit)) {
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + calcTarget);
						} else if ("h".equals(calcUnit)) {
							calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + calcTarget);
						} else if ("m".equals(calcUnit)) {
							calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + calcTarget);
						} else if ("s".equals(calcUnit)) {
							calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + calcTarget);
						}
					}
				}
				// If parsing fails, defaultValue stays empty and the input renders blank.
				defaultValue = sdf.format(calendar.getTime());
			} catch (ParseException e) {
			}
		} else {
			defaultValue = this.getValue();
		}
		String require_val = "";
		if (this.require) {
			// Validator attributes that make the field required, with a message built from the
			// label.
			require_val = " data-bv-notempty data-bv-notempty-message=\"请填写" + this.getLabel() + "!\"";
		}
		String readonly_val = "";
		if (this.readonly) {
			readonly_val = " readOnly=\"true\"";
		}
		value += "	<input type=\"text\" class=\"form-control\" placeholder=\"" + this.getLabel() + "\" id=\"" + this.getId() + "\" name=\"" + this.getName() + "\" value=\"" + StringEscapeUtils.escapeHtml(defaultValue) + "\""
					+ require_val + readonly_val + "/>";
		value += "</div>\n";
		String defineScript = "$(function () {\n";
		// Converts the Java pattern to the picker's tokens: yyyy-MM-dd HH:mm:ss is upper-cased to
		// YYYY-MM-DD HH:MM:SS, and the minute and second parts are then lowered back to give
		// YYYY-MM-DD HH:mm:ss.
		defineScript += "$('#" + this.getId() + "').datetimepicker({format: '" + this.getFormat().toUpperCase().replace(":MM", ":mm").replace(":SS", ":ss") + "',locale:'zh-cn'});\n";
		// For lt and le, a change here raises the other picker's minimum and a change there lowers
		// this one's maximum, which keeps this date at or before the other. Both branches produce
		// the same script.
		if (StringUtils.isNotEmpty(this.getLt())) {
			defineScript += "$('#" + this.getId() + "').on('dp.change',function (e) {\n";
			defineScript += "$('#" + this.getLt() + "').data('DateTimePicker').minDate(e.date);\n";
			defineScript += "});\n";
			defineScript += "$('#" + this.getLt() + "').on('dp.change',function (e) {\n";
			defineScript += "$('#" + this.getId() + "').data('DateTimePicker').maxDate(e.date);\n";
			defineScript += "});\n";
		} else if (StringUtils.isNotEmpty(this.getLe())) {
			defineScript += "$('#" + this.getId() + "').on('dp.change',function (e) {\n";
			defineScript += "$('#" + this.getLe() + "').data('DateTimePicker').minDate(e.date);\n";
			defineScript += "});\n";
			defineScript += "$('#" + this.getLe() + "').on('dp.change',function (e) {\n";
			defineScript += "$('#" + this.getId() + "').data('DateTimePicker').maxDate(e.date);\n";
			defineScript += "});\n";
		} else if (StringUtils.isNotEmpty(this.getGt())) {
			defineScript += "$(\"#" + this.getId() + "\").on(\"dp.change\",function(e){\n";
			defineScript += "$(\"#" + this.getGt() + "\").data(\"DateTimePicker\").maxDate(e.date);\n";
			defineScript += "});\n";
			defineScript += "$('#" + this.getGt() + "').on('dp.change',function (e) {\n";
			defineScript += "$('#" + this.getId() + "').data('DateTimePicker').minDate(e.date);\n";
			defineScript += "});\n";
		} else if (StringUtils.isNotEmpty(this.getGe())) {
			defineScript += "$(\"#" + this.getId() + "\").on(\"dp.change\",function(e){\n";
			defineScript += "$(\"#" + this.getGe() + "\").data(\"DateTimePicker\").maxDate(e.date);\n";
			defineScript += "});\n";
			defineScript += "$('#" + this.getGe() + "').on('dp.change',function (e) {\n";
			defineScript += "$('#" + this.getId() + "').data('DateTimePicker').minDate(e.date);\n";
			defineScript += "});\n";
		}
		defineScript += "});\n";
		this.getRenderContext().putDefineScript(defineScript);
		out.print(value);
	}

	@Override
	public int renderBody() {
		return TagRender.EVAL_BODY_INCLUDE;
	}

	@Override
	public void renderEnd(JspWriter out) throws JspException, IOException {

	}
}
