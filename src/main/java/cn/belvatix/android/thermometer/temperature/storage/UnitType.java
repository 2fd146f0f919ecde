/*
 * Temperature units with stored integer codes, and fromInt turns a code back into a unit.
 */
package cn.belvatix.android.thermometer.temperature.storage;

public enum UnitType {
	UNKNOWN(0),
	FAHRENHEIT(1), // 华氏
	CENTIGRADE(2); // 摄氏

	private int type;

	private UnitType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public static UnitType fromInt(int type) {
		for (UnitType t : values()) {
			if (type == t.getType()) {
				return t;
			}
		}
		// Unmatched codes such as 3 become CENTIGRADE, while 0 still maps to UNKNOWN.
		return CENTIGRADE;
	}
}
