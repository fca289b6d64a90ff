package cn.sylato.bean.json;

/**
 * The days of a month that hold cloud files of a camera (request, and its reply Result).
 */
public class CalendarJsonBean {
    private String token;
    private String device_uid;
    // "yyyy-MM"
    private String date;
    private int time_diff;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }

    public static class Result {
        private int code;
        private String msg;
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String date;
            // "dd" of the days with files
            private String[] days;

            public String getDate() {
                return date;
            }

            public String[] getDays() {
                return days;
            }
        }
    }
}
