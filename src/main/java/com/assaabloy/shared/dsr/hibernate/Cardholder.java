/*
 * Subtype of PersistenceBase that only forwards its id to it.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

public class Cardholder extends PersistenceBase{

	protected Cardholder(String id) {
		super(id);
	}

}
