/*
 * ActiveAndroid model of running totals for one method: the constructor counts the first call, and
 * update folds in each later one.
 */
package cn.obbetor.android.client.apilog;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** The calls of one API method added up: how often, and the bytes sent and received. */
@Table(name = "api_summary")
public class ApiSummary extends Model {
    @Column(name = "method")
    public String method;
    @Column(name = "url")
    public String url;
    @Column(name = "count")
    public int count;
    @Column(name = "tx")
    public long tx;
    @Column(name = "rx")
    public long rx;

    public ApiSummary() {
    }

    public ApiSummary(String method, long tx, long rx, String url) {
        this.method = method;
        this.url = url;
        this.count = 1;
        this.tx = tx;
        this.rx = rx;
    }

    /**
     * Adds one call: count 1 with tx 500, then update(300, ...), gives count 2 and tx 800. The url
     * is replaced by the latest one. Only fields change here; nothing is written until save is
     * called.
     */
    public void update(long tx, long rx, String url) {
        this.count++;
        this.tx += tx;
        this.rx += rx;
        this.url = url;
    }

    @Override
    public String toString() {
        return method + ",count=" + count + ",tx=" + tx + ",rx=" + rx + ",url=" + url;
    }
}
