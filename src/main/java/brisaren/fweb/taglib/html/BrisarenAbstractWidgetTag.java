/*
 * Collects search settings for a widget nested inside a BrisarenWidgetTag and turns them into one
 * parameter string. doStartTag empties or creates the three criteria lists and checks the
 * enclosing tag. Subclasses then fill state through the add and register methods and call
 * getCommonNotationParams to build the string. doEndTag calls release, so every setting, the lists
 * included, is reset after each use of the instance. searchCriterias and hintLabels are parallel:
 * the label at index i belongs to the criterion at index i.
 */
package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeNumericUtil;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base for tags nested in a BrisarenWidgetTag. Subclasses register criteria, formats and callbacks,
 * and getCommonNotationParams turns them into one parameter string.
 */
public abstract class BrisarenAbstractWidgetTag extends BodyTagSupport {

	/**
	 * Parallel to hintLabels by index. The three lists are null until the first doStartTag or
	 * release, so the add methods must not be called before that.
	 */
	private List<String> cstSearchCriterias = null;
	private String defaultLaunchSize = null;
	private String defaultSearchSize = null;
	private List<String> hintLabels = null;
	private String lineFormat = null;
	private List<String> modelVariables = null;
	private String returnJSFunction = null;
	private List<String> searchCriterias = null;
	private String searchDynamicCriterias = null;
	private Class<?> searchModelClass = null;

	protected final void addCstSearchCriterias(final String criteriaAndValue) {
		cstSearchCriterias.add(criteriaAndValue);
	}

	protected final void addHintLabel(final String hintLabel) {
		hintLabels.add(hintLabel);
	}

	protected final void addSearchCriteria(final String criteria) {
		searchCriterias.add(criteria);
	}

	/**
	 * Resetting here, before the superclass end, clears all state so a reused tag instance does
	 * not carry the previous widget's criteria.
	 */
	@Override
	public int doEndTag() throws JspException {
		release();
		return super.doEndTag();
	}

	@Override
	public int doStartTag() throws JspException {

		if (cstSearchCriterias == null) {
			cstSearchCriterias = new ArrayList<String>();
		} else {
			cstSearchCriterias.clear();
		}
		if (hintLabels == null) {
			hintLabels = new ArrayList<String>();
		} else {
			hintLabels.clear();
		}
		if (searchCriterias == null) {
			searchCriterias = new ArrayList<String>();
		} else {
			searchCriterias.clear();
		}

		// The widget needs an enclosing BrisarenWidgetTag; when there is no parent at all, the tag
		// fails at start with a JspException.
		if ((getParent() == null) || !(getParent() instanceof BrisarenWidgetTag)) {
			throw new JspException("Brisaren widget service definition, the parent tag must defined and must be a Brisaren Widget tag!");
		}
		return super.doStartTag();
	}

	/**
	 * Builds name:¦value¦ pairs, each followed by a comma, with U+00A6 as the value delimiter. For
	 * example, criterion name with label Name and no constant criteria gives
	 * criterias:¦{'name':'Name'}¦,constCriterias:¦¦, and so on, with nbReturn:¦20¦ and
	 * nbOfCharBeforeLaunch:¦3¦ as defaults. dynamicCriterias is appended only when it is not
	 * blank.
	 */
	protected String getCommonNotationParams() {
		final StringBuilder notationParams = new StringBuilder();

		notationParams.append("criterias:\u00a6{");
		boolean first = true;
		// Requires hintLabels to hold at least as many entries as searchCriterias, because
		// hintLabels.get(i) throws otherwise.
		for (int i = 0; i < searchCriterias.size(); i++) {
			if (first) {
				first = false;
			} else {
				notationParams.append(",");
			}
			notationParams.append("'").append(searchCriterias.get(i)).append("'");
			notationParams.append(":");
			notationParams.append("'").append(hintLabels.get(i)).append("'");
		}
		notationParams.append("}\u00a6,");

		notationParams.append("constCriterias:\u00a6");
		first = true;
		// Constant criteria are written as given and joined by commas, with no added quotes,
		// unlike the criteria above.
		final Iterator<String> iterator = cstSearchCriterias.iterator();
		while (iterator.hasNext()) {
			notationParams.append(iterator.next());
			if (iterator.hasNext()) {
				notationParams.append(",");
			}
		}
		notationParams.append("\u00a6,");

		notationParams.append("lineFormatter:\u00a6").append(lineFormat).append("\u00a6,");
		notationParams.append("modelReturnVariables:\u00a6");

		// A null list, as after release, gives an empty modelReturnVariables value.
		if (modelVariables != null) {
			final Iterator<String> variablesIterator = modelVariables.iterator();
			while (variablesIterator.hasNext()) {
				notationParams.append(variablesIterator.next());
				if (variablesIterator.hasNext()) {
					notationParams.append(",");
				}
			}
		}
		notationParams.append("\u00a6,");
		notationParams.append("nbReturn:\u00a6");
		// Falls back to 20 unless the stored size passes both JadeNumericUtil checks.
		// setDefaultSearchSize stores values unchecked, so the filtering happens here.
		if (JadeNumericUtil.isEmptyOrZero(getDefaultSearchSize()) || !JadeNumericUtil.isInteger(defaultSearchSize)) {
			notationParams.append("20");
		} else {
			notationParams.append(getDefaultSearchSize());
		}
		notationParams.append("\u00a6,");
		notationParams.append("functionReturn:\u00a6").append(returnJSFunction).append("\u00a6,");
		notationParams.append("nbOfCharBeforeLaunch:\u00a6");
		// Falls back to 3 when the launch size is empty or not an integer.
		if (JadeStringUtil.isEmpty(defaultLaunchSize) || !JadeNumericUtil.isInteger(defaultLaunchSize)) {
			notationParams.append("3");
		} else {
			notationParams.append(defaultLaunchSize);
		}
		notationParams.append("\u00a6,");

		if (!JadeStringUtil.isBlank(searchDynamicCriterias)) {
			notationParams.append("dynamicCriterias:\u00a6").append(searchDynamicCriterias).append("\u00a6,");
		}

		return notationParams.toString();
	}

	public final String getDefaultLaunchSize() {
		return defaultLaunchSize;
	}

	public final String getDefaultSearchSize() {
		return defaultSearchSize;
	}

	@Override
	public BrisarenWidgetTag getParent() {
		return (BrisarenWidgetTag) super.getParent();
	}

	public final Class<?> getSearchModelClass() {
		return searchModelClass;
	}

	protected final void registerLineFormat(final String format) {
		lineFormat = format;
	}

	protected final void registerReturnJSFunction(final String returnFunction) {
		returnJSFunction = returnFunction;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up in the next
	 * getCommonNotationParams.
	 */
	protected final void registerReturnModelVariables(final List<String> modelVariables) {
		this.modelVariables = modelVariables;
	}

	protected final void registerSearchDynamicCriterias(final String searchDynamicCriteria) {
		searchDynamicCriterias = searchDynamicCriteria;
	}

	/**
	 * Gives fresh empty lists rather than null, so the add methods work even before the next
	 * doStartTag.
	 */
	@Override
	public void release() {
		super.release();
		lineFormat = null;
		defaultSearchSize = null;
		cstSearchCriterias = new ArrayList<String>();
		hintLabels = new ArrayList<String>();
		returnJSFunction = null;
		searchCriterias = new ArrayList<String>();
		modelVariables = null;
		searchModelClass = null;
		searchDynamicCriterias = null;
		defaultLaunchSize = null;
	}

	public final void setDefaultLaunchSize(final String defaultLaunchSize) {
		// A value that is not an integer is ignored, and the previous value stays.
		if (JadeNumericUtil.isInteger(defaultLaunchSize)) {
			this.defaultLaunchSize = defaultLaunchSize;
		}
	}

	public final void setDefaultSearchSize(final String defaultSearchSize) {
		this.defaultSearchSize = defaultSearchSize;
	}

	protected final void setSearchModelClass(final Class<?> searchModelClass) {
		this.searchModelClass = searchModelClass;
	}

}
