package mn.btgt.smssender.database;

/**
 * One received SMS for sms_recive. It is stamped with the time it was made and status 0, not yet
 * reported to the server.
 */
public class SmsReciveTable {
    //private variables
    private String fnumber;
    private String smsdata;
    private long time;
    private int status;

    // constructor
    public SmsReciveTable(String fnumber, String smsdata){
        this.fnumber = fnumber;
        this.smsdata = smsdata;
        this.time = System.currentTimeMillis();
        this.status = 0;
    }

    public String getFnumber() {
        return fnumber;
    }

    public String getSmsdata() {
        return smsdata;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
