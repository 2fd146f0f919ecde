/*
 * Maps reminder kinds to stored integer codes and back, and turns unknown codes into the daily
 * kind.
 */
package cn.belvatix.android.thermometer.model;

public enum ReminderFrequencyType {
    EVERY_DAY(0),
    EVERY_WEEK(1),

    TAKE_FOLIC_ACID(99),
    NEXT_MENSTRUATION(100),
    NEXT_FERTILE_PHASE(101);
    private int type;

    private ReminderFrequencyType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ReminderFrequencyType fromInt(int type) {
        for (ReminderFrequencyType t : values()) {
            if (type == t.getType()) {
                return t;
            }
        }
        // Any code that matches no constant, such as 2 or 98, falls back to EVERY_DAY.
        return EVERY_DAY;
    }

}
