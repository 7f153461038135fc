package mn.btgt.smssender.database;

/**
 * One message of the server queue (sms_send), under the id that the server gave it.
 */
public class SmsSendTable {
    //private variables
    private int id;
    private String to;
    private String smsdata;
    private long time;
    private int status;

    // Empty constructor
    public SmsSendTable(){

    }
    // constructor
    public SmsSendTable(int id, String to, String smsdata){
        this.id = id;
        this.to = to;
        this.smsdata = smsdata;
        this.time = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSmsdata() {
        return smsdata;
    }

    public void setSmsdata(String smsdata) {
        this.smsdata = smsdata;
    }

    public long getTime() {
        return time;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
