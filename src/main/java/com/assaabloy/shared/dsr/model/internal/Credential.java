/*
 * Stores a credential's format and a value made of an integer, a facility code and a string; any
 * of the three may be null.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * A credential of a user: its format and its value.
 */
public class Credential {

    private String format;
    /**
     * value is never null, because it is created with the credential. The constructor fills its
     * fields directly since Value has no setters.
     */
    private Value value = new Value();

    protected Credential() {
    }

    public Credential(String format, Long intValue, Long facilityCode, String stringValue) {
        this.format = format;
        this.value.intValue = intValue;
        this.value.facilityCode = facilityCode;
        this.value.stringValue = stringValue;
    }

    public String getFormat() {
        return format;
    }

    public Value getValue() {
        return value;
    }

    /**
     * The value of a credential.
     */
    public static class Value {

        /**
         * Only intValue has a getter here.
         */
        private Long intValue;
        private Long facilityCode;
        private String stringValue;

        public Long getIntValue() {
            return intValue;
        }
    }
}
