/*
 * ActiveAndroid model for the api_record table; the constructor turns two traffic readings into
 * the amounts used between them, and toString gives a one-line log form.
 */
package cn.obbetor.android.client.apilog;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** One API call with the bytes the app sent and received during it. */
@Table(name = "api_record")
public class ApiRecord extends Model {
    @Column(name = "method")
    public String method;
    @Column(name = "url")
    public String url;
    @Column(name = "tx")
    public long tx;
    @Column(name = "rx")
    public long rx;
    @Column(name = "time")
    public long time;

    /**
     * ActiveAndroid builds rows through this empty constructor when loading them.
     */
    public ApiRecord() {
    }

    /**
     * tx0 and rx0 are the counters before the call, tx1 and rx1 after; e.g. tx0=1000, tx1=1500
     * stores tx=500. time is when this record is built.
     */
    public ApiRecord(String method, String url, long tx0, long rx0, long tx1, long rx1) {
        this.method = method;
        this.url = url;
        this.tx = tx1 - tx0;
        this.rx = rx1 - rx0;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return method + ",tx=" + tx + ",rx=" + rx + ",time=" + time + ",url=" + url;
    }
}
