/*
 * Holds one command queued for an access point: its type, phase, text payload and two flags, plus
 * a message id, an index and a retry count. The public constructor sets only the access point,
 * type, phase and message. So messageId starts null, messageIndex and retryCount start at 0, and
 * houseKeeping and ota start false. messageId and the inherited id have no public setter here.
 */
package com.assaabloy.shared.dsr.model.internal.commandqueue;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * A command queued for an access point.
 */
public class CommandQueueMessage extends PersistenceBase {

    private Long messageId;
    private long messageIndex;
    private String accessPointId;
    private CommandType commandType;
    private Phase phase;
    private String message;
    private boolean houseKeeping;
    private boolean ota;
    private int retryCount;

    protected CommandQueueMessage() {
    }

    public CommandQueueMessage(String accessPointId, CommandType commandType, Phase phase, String message) {
        this.accessPointId = accessPointId;
        this.commandType = commandType;
        this.phase = phase;
        this.message = message;
    }

    public Long getMessageId() {
        return messageId;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(long messageIndex) {
        this.messageIndex = messageIndex;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public Phase getPhase() {
        return phase;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * houseKeeping and ota can be set, but this class has no getter to read them back.
     */
    public void setHouseKeeping(boolean houseKeeping) {
        this.houseKeeping = houseKeeping;
    }

    public void setOta(boolean ota) {
        this.ota = ota;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
