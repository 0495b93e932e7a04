/*
 * Plain review record with private fields behind getter and setter pairs that store and return
 * values unchanged. Every field is a String, including level, insert_time and status, so turning
 * them into numbers or dates falls to whoever reads them.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

/** A customer's review of a driver. */
public class EvaluateInfo implements Serializable {
    private String name;
    private String level;
    private String comments;
    /**
     * Kept as the raw text given to the setter; no date format is checked here.
     */
    private String insert_time;
    private String employee_id;
    private String status;
    private String uuid;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public String getInsert_time() { return insert_time; }
    public void setInsert_time(String insert_time) { this.insert_time = insert_time; }
    public String getEmployee_id() { return employee_id; }
    public void setEmployee_id(String employee_id) { this.employee_id = employee_id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
