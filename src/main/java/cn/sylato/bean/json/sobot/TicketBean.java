/*
 * Describes a support ticket both as the request body for creating one and as one element of the
 * ticket list reply. TicketListFragment parses ListResp with Gson, which fills the private fields
 * by name, so the snake_case field names are the JSON keys. Only ticket_title and create_time have
 * getters, and these are the two values the list shows. ExtendFieldsBean pairs a field id with its
 * value for the extra fields.
 */
package cn.sylato.bean.json.sobot;

import java.util.List;

/**
 * A support ticket: title, content, the attached files (file_str, "url;url;") and the extra
 * fields (camera UID, LED state).
 */
public class TicketBean {
    private String companyid;
    private String partnerid;
    private String ticket_typeid;
    private String ticket_from;
    private String ticket_title;
    private String ticket_content;
    /**
     * Attachment addresses each end with ';', so two uploads give "a;b;"; with no attachments the
     * field stays null.
     */
    private String file_str;
    /**
     * create_time is a plain string and is displayed as received, without parsing.
     */
    private String create_time;
    /**
     * ticket_status has neither getter nor setter, so it stays 0 unless a reply fills it.
     */
    private int ticket_status;
    private List<ExtendFieldsBean> extend_fields;

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setTicket_typeid(String ticket_typeid) {
        this.ticket_typeid = ticket_typeid;
    }

    public void setTicket_from(String ticket_from) {
        this.ticket_from = ticket_from;
    }

    public String getTicket_title() {
        return ticket_title;
    }

    public void setTicket_title(String ticket_title) {
        this.ticket_title = ticket_title;
    }

    public void setTicket_content(String ticket_content) {
        this.ticket_content = ticket_content;
    }

    public void setFile_str(String file_str) {
        this.file_str = file_str;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setExtend_fields(List<ExtendFieldsBean> extend_fields) {
        this.extend_fields = extend_fields;
    }

    /**
     * Static, so entries can be created without a TicketBean instance.
     */
    public static class ExtendFieldsBean {
        private String fieldid;
        private String field_value;

        public void setFieldid(String fieldid) {
            this.fieldid = fieldid;
        }

        public void setField_value(String field_value) {
            this.field_value = field_value;
        }
    }

    // reply of the ticket list: ret_code "000000", items newest first
    public static class ListResp {
        /**
         * ret_code is text, compared as a string rather than as a number, so its leading zeros
         * count.
         */
        private String ret_code;
        private List<TicketBean> items;

        public String getRet_code() {
            return ret_code;
        }

        public List<TicketBean> getItems() {
            return items;
        }
    }
}
