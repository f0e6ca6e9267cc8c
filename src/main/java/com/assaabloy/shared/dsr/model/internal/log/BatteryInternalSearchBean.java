package com.assaabloy.shared.dsr.model.internal.log;

/**
 * Search of battery readings: all battery access points, or those of the serial numbers in the search list.
 */
public class BatteryInternalSearchBean extends InternalSearchBean {

    private boolean allBatteryEndPointSelected;

    public boolean isAllBatteryEndPointSelected() {
        return allBatteryEndPointSelected;
    }

    public void setAllBatteryEndPointSelected(boolean allBatteryEndPointSelected) {
        this.allBatteryEndPointSelected = allBatteryEndPointSelected;
    }
}
