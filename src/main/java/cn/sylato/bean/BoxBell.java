package cn.sylato.bean;

/**
 * A doorbell attached to a relay box, as the box lists it (IOCTRL 35). An entry with a null
 * uid and name is the "add a bell" row.
 */
public class BoxBell {
    public String bellUid;
    public String bellName;
    // the box's state for the bell: 0 and 1 are bound, others are bind error codes, -1 unknown
    public int state;
    // 1 for a bell, 0 for the add row
    public int type;

    public BoxBell(String bellUid, String bellName, int state, int type) {
        this.bellUid = bellUid;
        this.bellName = bellName;
        this.state = state;
        this.type = type;
    }
}
