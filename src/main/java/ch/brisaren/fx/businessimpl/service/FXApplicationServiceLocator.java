/*
 * Static accessors for the template and tag services. Each one asks the
 * JadeApplicationServiceLocator singleton for the implementation registered under that interface
 * and casts the result to the interface type.
 */
package ch.brisaren.fx.businessimpl.service;

import ch.brisaren.fx.business.service.templates.FXTemplateTagService;
import ch.brisaren.fx.business.service.templates.FXTemplatesService;

import brisaren.jade.service.provider.JadeApplicationServiceLocator;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public final class FXApplicationServiceLocator {

	public static FXTemplatesService getTemplatesService() throws JadeApplicationServiceNotAvailableException {
		return (FXTemplatesService) JadeApplicationServiceLocator.getInstance()
				.getServiceImpl(FXTemplatesService.class);
	}

	/**
	 * If no implementation is available, the JadeApplicationServiceNotAvailableException reaches
	 * the caller.
	 */
	public static FXTemplateTagService getTemplateTagService() throws JadeApplicationServiceNotAvailableException {
		return (FXTemplateTagService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
				FXTemplateTagService.class);
	}

	/**
	 * The private constructor stops instances from being created.
	 */
	private FXApplicationServiceLocator() {
		super();
	}
}
