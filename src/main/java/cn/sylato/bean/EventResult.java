package cn.sylato.bean;

/**
 * A camera event (alarm) record.
 */
public class EventResult {
}
