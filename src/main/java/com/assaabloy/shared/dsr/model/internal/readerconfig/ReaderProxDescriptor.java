/*
 * Stores eight descriptor strings and three reader option flags for one access point. The access
 * point's id is passed to the superclass constructor as this record's id. Each field is
 * independent and has its own getter and setter. Descriptors start null and flags start false
 * until set.
 */
package com.assaabloy.shared.dsr.model.internal.readerconfig;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * The prox descriptors and reader options of an access point, stored under the access point's id.
 */
public class ReaderProxDescriptor extends PersistenceBase {

    /**
     * Eight numbered slots are kept as separate fields rather than an array, so each has its own
     * property name. Adding a slot means adding a new field with its getter and setter.
     */
    private String descriptor0;
    private String descriptor1;
    private String descriptor2;
    private String descriptor3;
    private String descriptor4;
    private String descriptor5;
    private String descriptor6;
    private String descriptor7;
    /**
     * These flags default to false, so a record built and never updated reports none of these
     * options as on.
     */
    private boolean blesupported;
    private boolean activityindicator;
    private boolean twistandgo;

    protected ReaderProxDescriptor() {
    }

    /**
     * Sets only the id; all descriptors remain null and all flags false.
     */
    public ReaderProxDescriptor(String accessPointId) {
        super(accessPointId);
    }

    public String getDescriptor0() {
        return descriptor0;
    }

    public void setDescriptor0(String descriptor0) {
        this.descriptor0 = descriptor0;
    }

    public String getDescriptor1() {
        return descriptor1;
    }

    public void setDescriptor1(String descriptor1) {
        this.descriptor1 = descriptor1;
    }

    public String getDescriptor2() {
        return descriptor2;
    }

    public void setDescriptor2(String descriptor2) {
        this.descriptor2 = descriptor2;
    }

    public String getDescriptor3() {
        return descriptor3;
    }

    public void setDescriptor3(String descriptor3) {
        this.descriptor3 = descriptor3;
    }

    public String getDescriptor4() {
        return descriptor4;
    }

    public void setDescriptor4(String descriptor4) {
        this.descriptor4 = descriptor4;
    }

    public String getDescriptor5() {
        return descriptor5;
    }

    public void setDescriptor5(String descriptor5) {
        this.descriptor5 = descriptor5;
    }

    public String getDescriptor6() {
        return descriptor6;
    }

    public void setDescriptor6(String descriptor6) {
        this.descriptor6 = descriptor6;
    }

    public String getDescriptor7() {
        return descriptor7;
    }

    public void setDescriptor7(String descriptor7) {
        this.descriptor7 = descriptor7;
    }

    public boolean isBlesupported() {
        return blesupported;
    }

    public void setBlesupported(boolean blesupported) {
        this.blesupported = blesupported;
    }

    public boolean isActivityindicator() {
        return activityindicator;
    }

    public void setActivityindicator(boolean activityindicator) {
        this.activityindicator = activityindicator;
    }

    public boolean isTwistandgo() {
        return twistandgo;
    }

    public void setTwistandgo(boolean twistandgo) {
        this.twistandgo = twistandgo;
    }
}
