/*
 * Turns each row of a Hibernate query result into a Battery by reading voltage, log timestamp and
 * lock id by position; the list step passes the rows through unchanged.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.model.internal.Battery;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.transform.ResultTransformer;

class SimpleResultTransformer implements ResultTransformer {

	public SimpleResultTransformer() {
	}

	private static final long serialVersionUID = 1L;
	private boolean reverseOrder = false;

	@Override
	public Object transformTuple(Object[] rowData, String[] aliasNames) {
		// The query must select these types in this column order; alias names are ignored, and a
		// type mismatch raises ClassCastException.
		String voltage = (String) rowData[0];
		Timestamp timestamp = (Timestamp) rowData[1];
		String lockid = (String) rowData[2];
		Battery battery = new Battery();
		battery.setVoltage(voltage);
		battery.setLog_timestamp(timestamp);
		battery.setLock_id(lockid);
		return battery;

	}

	@Override
	public List transformList(
	        List list) {
	    return list;
	}

}
