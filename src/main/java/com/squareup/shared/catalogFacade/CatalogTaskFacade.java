/*
 * One unit of catalog read work that execute runs against a Local.
 */
package com.squareup.shared.catalogFacade;

import com.google.j2objc.annotations.ObjectiveCName;

@ObjectiveCName("PECatalogTaskFacade")
public interface CatalogTaskFacade<T> {

	 T perform(CatalogFacade.Local local);
}
