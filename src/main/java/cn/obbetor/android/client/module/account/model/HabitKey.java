package cn.obbetor.android.client.module.account.model;

/** The keys of the customer's habits (c.config.save_habit). */
public enum HabitKey {
    PushFlag("push_flag"), AskStatus("ask_status"), AutoPay("auto_pay");

    private final String value;

    HabitKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
