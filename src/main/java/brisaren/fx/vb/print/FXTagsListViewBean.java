/*
 * Lists template tags: find sends the search model to the template tag service, keeps the returned
 * model and copies its first getSize results into a typed array, while an output-type code,
 * OUTPUT_TABLE by default, is held for the view.
 */
package brisaren.fx.vb.print;

import ch.brisaren.fx.business.service.templates.FXTemplateTag;
import ch.brisaren.fx.business.service.templates.FXTemplateTagSearch;
import ch.brisaren.fx.businessimpl.service.FXApplicationServiceLocator;

import brisaren.globall.vb.BJadePersistentObjectListViewBean;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public final class FXTagsListViewBean extends BJadePersistentObjectListViewBean {

	public static final String OUTPUT_MULTISELECT = "ms";

	public static final String OUTPUT_TABLE = "ta";

	private String outType = OUTPUT_TABLE;
	/**
	 * Empty rather than null, so getTags can be iterated before find has run.
	 */
	private FXTemplateTag[] tags = new FXTemplateTag[0];

	private FXTemplateTagSearch tagSearch = new FXTemplateTagSearch();

	@Override
	public void find() throws Exception {
		// The returned search replaces the field, so getManagerModel exposes the model that holds
		// these results.
		tagSearch = FXApplicationServiceLocator.getTemplateTagService().search(tagSearch);
		tags = new FXTemplateTag[tagSearch.getSize()];
		System.arraycopy(tagSearch.getSearchResults(), 0, tags, 0, tagSearch.getSize());
	}

	@Override
	protected JadeAbstractSearchModel getManagerModel() {
		return tagSearch;
	}

	public String getOutputType() {
		return outType;
	}

	public FXTemplateTag[] getTags() {
		return tags;
	}

	public void setOutputType(String aType) {
		// Blank input leaves the current type unchanged, e.g. "" keeps "ta" while "ms" replaces
		// it.
		if (!JadeStringUtil.isBlank(aType)) {
			outType = aType;
		}
	}

}
