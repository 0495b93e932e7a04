package cn.obbetor.android.client.tracking;

/**
 * getCode returns the string form, e.g. Click gives "1" and Null gives "0".
 */
public enum ActionType {
    Null("0"),
    Click("1"), // 单击
    DoubleClick("2"), // 双击
    Open("3"), // 打开
    Close("4"), // 关闭
    Show("5"), // 展示
    StayTime("6"), // 停留时间
    Success("7"), // 成功
    Failed("8");// 失败

    private String code;

    ActionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
