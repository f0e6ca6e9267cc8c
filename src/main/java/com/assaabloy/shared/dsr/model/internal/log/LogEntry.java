/*
 * Records one log event: where it came from, its family and code, and when it happened, with room
 * for a user id, a cardholder and a read flag. The public constructor fills the origin and event
 * fields. logId has a getter but no setter here, and userId can be set but not read back.
 */
package com.assaabloy.shared.dsr.model.internal.log;

import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

import java.util.Calendar;

/**
 * An entry of the log of an access point or of the DSR itself.
 */
public class LogEntry extends PersistenceBase {

    /**
     * Stays null for entries built with the public constructor, since nothing in this class
     * assigns it.
     */
    private Long logId;
    private String tempPrimaryKey;
    /**
     * Created with the entry so the constructor can write its fields directly. The outer class may
     * access the nested class's private fields.
     */
    private Origin origin = new Origin();
    private LogFamily family;
    private String code;
    private Calendar timeStamp;
    private String userId;
    private Cardholder cardholder;
    private boolean read;

    protected LogEntry() {
    }

    public LogEntry(String originId, LogOriginType logOriginType, LogFamily family, String code, Calendar timeStamp) {
        this.origin.originId = originId;
        this.origin.logOriginType = logOriginType;
        this.family = family;
        this.code = code;
        this.timeStamp = timeStamp;
    }

    public Long getLogId() {
        return logId;
    }

    public String getTempPrimaryKey() {
        return tempPrimaryKey;
    }

    public void setTempPrimaryKey(String tempPrimaryKey) {
        this.tempPrimaryKey = tempPrimaryKey;
    }

    public LogFamily getFamily() {
        return family;
    }

    public String getCode() {
        return code;
    }

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The origin of a log entry.
     */
    public static class Origin {

        /**
         * Written only by the LogEntry constructor. Origin has no accessors, so these values are
         * readable only from code inside LogEntry.
         */
        private String originId;
        private LogOriginType logOriginType;
    }
}
