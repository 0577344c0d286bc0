/*
 * Renders one HTML element per tag use and turns tag attributes into HTML attributes. doStartTag
 * calls init, which fills htmlFields with the attribute names to render; subclasses extend init to
 * add their own names. At the end, doEndTag writes the result of renderHtml, which subclasses
 * build around renderAllAttributesHTML. That method reads each listed name as a bean property of
 * this tag, escapes it and skips blank values. getBeanValue and getSession read the viewBean and
 * objController objects from the HTTP session.
 */
package brisaren.fweb.taglib.html;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class BrisarenBaseHtmlTag extends BodyTagSupport {
	private static final String DEFAULT_BEAN_VALUE = "";

	private String accessKey = null;

	private String alt = null;

	private String disabled = null;

	/**
	 * Attribute names to render, each read through a getter on this tag. As a HashSet it keeps no
	 * order, so attributes come out in no fixed sequence, and adding a name twice has no effect.
	 * release does not reset it, so names added by a subclass stay on a reused instance.
	 */
	protected Collection htmlFields = null;

	private String id = null;

	private String name = null;

	private String notation = null;

	private String onblur = null;

	private String onchange = null;

	private String onclick = null;

	private String ondbclick = null;

	private String onfocus = null;

	private String onkeydown = null;

	private String onkeypress = null;

	private String onkeyup = null;

	private String onmousedown = null;

	private String onmousemove = null;

	private String onmouseout = null;

	private String onmouseover = null;

	private String onmouseup = null;

	private String onselect = null;

	private String readonly = null;

	private String style = null;

	private String styleClass = null;

	private String tabindex = null;

	private String title = null;

	protected void init() throws JspException {

		// Fills in the base names only when the set is missing or empty. Names added afterwards by
		// a subclass's init are kept.
		if ((htmlFields == null) || (htmlFields.size() == 0)) {
			htmlFields = new HashSet();

			htmlFields.add("accessKey");
			htmlFields.add("alt");
			htmlFields.add("disabled");
			htmlFields.add("id");
			htmlFields.add("name");
			htmlFields.add("onblur");
			htmlFields.add("onchange");
			htmlFields.add("onclick");
			htmlFields.add("ondbclick");
			htmlFields.add("onfocus");
			htmlFields.add("onkeydown");
			htmlFields.add("onkeypress");
			htmlFields.add("onkeyup");
			htmlFields.add("onmousedown");
			htmlFields.add("onmouseout");
			htmlFields.add("onmouseover");
			htmlFields.add("onmousemove");
			htmlFields.add("onmouseup");
			htmlFields.add("onselect");
			htmlFields.add("readonly");
			htmlFields.add("style");
			htmlFields.add("styleClass");
			htmlFields.add("tabindex");
			htmlFields.add("title");
		}
	}

	/**
	 * Blank values produce nothing, so unset attributes do not appear in the output. styleClass is
	 * renamed to class, and every other name is written as stored. For example, styleClass with
	 * value a"b gives  class="a&quot;b".
	 */
	private String defaultRenderAttributeHTML(String name, final String value) {

		final StringBuffer html = new StringBuffer();
		if (!JadeStringUtil.isBlank(value)) {
			if ("styleClass".equals(name)) {
				name = "class";
			}
			html.append(" ").append(name).append("=\"").append(escapeAttribute(value)).append("\"");
		}
		return html.toString();
	}

	/**
	 * Escapes the five characters that can end or break a quoted attribute. For example, a"b<c
	 * becomes a&quot;b&lt;c. Null stays null.
	 */
	private static String escapeAttribute(final String value) {
		if (value == null) {
			return null;
		}
		final StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			switch (c) {
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&#39;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * The whole element is written only here, after the body. An IOException from the writer is
	 * rethrown as a JspException that carries its text.
	 */
	@Override
	public int doEndTag() throws JspException {

		try {
			pageContext.getOut().write(renderHtml());
			return EVAL_PAGE;
		} catch (final IOException ioe) {
			throw new JspException("Error :" + ioe.toString());
		}

	}

	/**
	 * init runs before the superclass start, so htmlFields is ready before the body and doEndTag
	 * run. Subclasses that set attribute values must do so before calling this.
	 */
	@Override
	public int doStartTag() throws JspException {

		init();
		return super.doStartTag();
	}

	public final String getAccessKey() {
		return accessKey;
	}

	public final String getAlt() {
		return alt;
	}

	/**
	 * Looks up the property named by this tag's name on the session's viewBean. It returns null
	 * when there is no viewBean, an empty string when the property is null or has no getter, and
	 * the property's toString otherwise. Other reflection failures end the tag with a
	 * JspException.
	 */
	public final String getBeanValue() throws JspException {

		String theValue = null;

		final Object bean = pageContext.getSession().getAttribute("viewBean");
		if (bean != null) {
			try {
				final Object property = BrisarenJSPBeanUtil.getProperty(getName(), bean);
				if (property == null) {
					theValue = BrisarenBaseHtmlTag.DEFAULT_BEAN_VALUE;
				} else {
					theValue = property.toString();
				}
			} catch (final IllegalAccessException e) {
				throw new JspException("Error : " + e.toString());
			} catch (final InvocationTargetException e) {
				throw new JspException("Error : " + e.toString());
			} catch (final NoSuchMethodException e) {
				theValue = BrisarenBaseHtmlTag.DEFAULT_BEAN_VALUE;
			}
		}
		return theValue;
	}

	public final String getDisabled() {
		return disabled;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getNotation() {
		return notation;
	}

	public final String getOnblur() {
		return onblur;
	}

	public final String getOnchange() {
		return onchange;
	}

	public final String getOnclick() {
		return onclick;
	}

	public final String getOndbclick() {
		return ondbclick;
	}

	public final String getOnfocus() {
		return onfocus;
	}

	public final String getOnkeydown() {
		return onkeydown;
	}

	public final String getOnkeypress() {
		return onkeypress;
	}

	public final String getOnkeyup() {
		return onkeyup;
	}

	public final String getOnmousedown() {
		return onmousedown;
	}

	public final String getOnmousemove() {
		return onmousemove;
	}

	public final String getOnmouseout() {
		return onmouseout;
	}

	public final String getOnmouseover() {
		return onmouseover;
	}

	public final String getOnmouseup() {
		return onmouseup;
	}

	public final String getOnselect() {
		return onselect;
	}

	public final String getReadonly() {
		return readonly;
	}

	/**
	 * Expects the HTTP session to hold an FWController under objController, and casts that
	 * controller's session to BSession.
	 */
	protected final BSession getSession() {
		final FWController controller = (FWController) this.pageContext.getSession().getAttribute("objController");
		return (BSession) controller.getSession();
	}

	public final String getStyle() {
		return style;
	}

	public final String getStyleClass() {
		return styleClass;
	}

	public final String getTabindex() {
		return tabindex;
	}

	public final String getTitle() {
		return title;
	}

	@Override
	public void release() {
		super.release();
		accessKey = null;
		alt = null;
		style = null;
		tabindex = null;
		title = null;
		disabled = null;
		styleClass = null;
		id = null;
		readonly = null;
		onblur = null;
		onchange = null;
		onclick = null;
		ondbclick = null;
		onfocus = null;
		onkeydown = null;
		onkeypress = null;
		onkeyup = null;
		onmousedown = null;
		onmousemove = null;
		onmouseout = null;
		onmouseover = null;
		onmouseup = null;
		onselect = null;
	}

	/**
	 * Every listed name needs a getter on the concrete tag that returns a String. A missing getter
	 * or another reflection failure ends the tag with a JspException. The notation string is
	 * appended after the attributes exactly as given, without escaping or quotes, so it must
	 * already be valid attribute markup.
	 */
	protected final String renderAllAttributesHTML() throws JspException {

		final StringBuffer html = new StringBuffer();

		for (final Iterator it = htmlFields.iterator(); it.hasNext();) {
			final String attributeName = (String) it.next();

			try {
				final String attributeValue = (String) BrisarenJSPBeanUtil.getProperty(attributeName, this);
				html.append(defaultRenderAttributeHTML(attributeName, attributeValue));
			} catch (final IllegalAccessException e) {
				throw new JspException("Error :" + e.toString());
			} catch (final InvocationTargetException e) {
				throw new JspException("Error :" + e.toString());
			} catch (final NoSuchMethodException e) {
				throw new JspException("Error :" + e.toString());
			}
		}
		if (!JadeStringUtil.isEmpty(getNotation())) {
			html.append(" ").append(notation);
		}
		return html.toString();
	}

	/**
	 * Unlike defaultRenderAttributeHTML, it always writes the attribute, even for a blank value,
	 * and does not rename it. For example, selected with an empty value gives  selected="".
	 */
	protected final String renderAttributeHTML(final String name, final String value) {

		final StringBuffer html = new StringBuffer(" ");
		html.append(name).append("=\"").append(escapeAttribute(value)).append("\"");
		return html.toString();
	}

	/**
	 * Called from doEndTag; it must return the complete markup for the element.
	 */
	protected abstract String renderHtml() throws JspException;

	public final void setAccessKey(final String accessKey) {
		this.accessKey = accessKey;
	}

	public final void setAlt(final String alt) {
		this.alt = alt;
	}

	public final void setDisabled(final String disabled) {
		this.disabled = disabled;
	}

	public final void setId(final String id) {
		this.id = id;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final void setNotation(final String notation) {
		this.notation = notation;
	}

	public final void setOnblur(final String onblur) {
		this.onblur = onblur;
	}

	public final void setOnchange(final String onchange) {
		this.onchange = onchange;
	}

	public final void setOnclick(final String onclick) {
		this.onclick = onclick;
	}

	public final void setOndbclick(final String ondbclick) {
		this.ondbclick = ondbclick;
	}

	public final void setOnfocus(final String onfocus) {
		this.onfocus = onfocus;
	}

	public final void setOnkeydown(final String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public final void setOnkeypress(final String onkeypress) {
		this.onkeypress = onkeypress;
	}

	public final void setOnkeyup(final String onkeyup) {
		this.onkeyup = onkeyup;
	}

	public final void setOnmousedown(final String onmousedown) {
		this.onmousedown = onmousedown;
	}

	public final void setOnmousemove(final String onmousemove) {
		this.onmousemove = onmousemove;
	}

	public final void setOnmouseout(final String onmouseout) {
		this.onmouseout = onmouseout;
	}

	public final void setOnmouseover(final String onmouseover) {
		this.onmouseover = onmouseover;
	}

	public final void setOnmouseup(final String onmouseup) {
		this.onmouseup = onmouseup;
	}

	public final void setOnselect(final String onselect) {
		this.onselect = onselect;
	}

	public final void setReadonly(final String readonly) {
		this.readonly = readonly;
	}

	public final void setStyle(final String style) {
		this.style = style;
	}

	public final void setStyleClass(final String styleClass) {
		this.styleClass = styleClass;
	}

	public final void setTabindex(final String tabindex) {
		this.tabindex = tabindex;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

}
