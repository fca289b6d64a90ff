package cn.sylato.bean;

import java.io.Serializable;

/**
 * A camera event (alarm) record, as the server's event list sends it.
 */
public class EventResult implements Serializable {
    private int id;
    private String device_uid;
    // alarm type: 1 motion, 2 person, 3 doorbell, ...
    private int type;
    // UTC seconds
    private long event_time;

    public int getId() {
        return id;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public int getType() {
        return type;
    }

    public long getEvent_time() {
        return event_time;
    }
}
