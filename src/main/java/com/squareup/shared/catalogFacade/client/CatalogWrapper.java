/*
 * Implements CatalogFacade over a Catalog. Each task runs through the catalog's own execute,
 * receives a new CatalogLocalWrapper around that call's local view, and its result goes to the
 * callback.
 */
package com.squareup.shared.catalogFacade.client;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.Catalog;
import com.squareup.shared.catalog.CatalogCallback;
import com.squareup.shared.catalogFacade.CatalogFacade;
import com.squareup.shared.catalogFacade.CatalogTaskFacade;

@ObjectiveCName("PECatalogWrapper")
public class CatalogWrapper implements CatalogFacade {
	
	private final Catalog catalog;
	public CatalogWrapper(Catalog catalog) {
		this.catalog = catalog;
	}
	
	@Override
	public <T> void execute(CatalogTaskFacade<T> task, CatalogCallback<T> callback) {
		// Once a close is enqueued, the task is dropped without running and the callback is never
		// called.
		if (catalog.isCloseEnqueued()) {
			return;
		}
		catalog.execute(l -> task.perform(new CatalogLocalWrapper(l)), callback);
	}
	
	@ObjectiveCName("getCTGCatalog")
	public Catalog getCatalog() {
		return catalog;
	}	

}
