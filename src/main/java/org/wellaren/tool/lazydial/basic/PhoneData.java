/*
 * Holds one contact button's data: name, number, count, dial time and a replied flag, plus the six
 * slot indexes used for each page's array. The two text placeholders are mutable statics, so an
 * instance built before they are replaced keeps the old text. Equality goes by phone number alone,
 * and the text view is the name, falling back to the no-event placeholder when the name is null.
 */
package org.wellaren.tool.lazydial.basic;

public class PhoneData implements CharSequence {

	/**
	 * Slot indexes 0 to 5; a page array has exactly six entries, one per constant.
	 */
	public static final int UP_LEFT = 0;

	public static final int UP_RIGHT = UP_LEFT + 1;

	public static final int CENTER_LEFT = UP_RIGHT + 1;

	public static final int CENTER_RIGHT = CENTER_LEFT + 1;

	public static final int FAV_LEFT = CENTER_RIGHT + 1;

	public static final int FAV_RIGHT = FAV_LEFT + 1;

	private String _phoneName;

	private String _phoneNumber;

	private int _count;

	private long _dialTime;

	private boolean replied;

	/**
	 * Replaced with localized text when the service starts; comparisons against it elsewhere use
	 * whatever value it holds at that moment.
	 */
	public static String NoEvent = "NoEvent";

	public static String WaitName = "WaitName";

	public PhoneData() {
		replied = false;
		set_phoneName(NoEvent);
		set_phoneNumber(NoEvent);
	}

	/**
	 * true gives a waiting name with a no-event number for a pending lookup; false matches the
	 * no-argument constructor.
	 */
	public PhoneData(boolean isUpdating) {
		if (isUpdating) {
			replied = false;
			set_phoneName(WaitName);
			set_phoneNumber(NoEvent);
		} else {
			replied = false;
			set_phoneName(NoEvent);
			set_phoneNumber(NoEvent);
		}
	}

	public int get_count() {
		return _count;
	}

	public void set_count(int _count) {
		this._count = _count;
	}

	public String get_phoneName() {
		return _phoneName;
	}

	public void set_phoneName(String phoneName) {
		this._phoneName = phoneName;
	}

	public String get_phoneNumber() {
		return _phoneNumber;
	}

	public void set_phoneNumber(String _phoneNumber) {
		this._phoneNumber = _phoneNumber;
	}

	public long get_dialTime() {
		return _dialTime;
	}

	public void set_dialTime(long time) {
		this._dialTime = time;
	}

	/**
	 * Names, counts and times are ignored, so two entries for the same number are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PhoneData) {
			PhoneData phonedata = (PhoneData) obj;
			return phonedata.get_phoneNumber().equals(this.get_phoneNumber());
		}
		return false;
	}

	@Override
	public String toString() {
		return (this.get_phoneName() == null) ? NoEvent : this.get_phoneName();
	}

	@Override
	public char charAt(int index) {
		return 0;
	}

	@Override
	public int length() {
		return (this.get_phoneName() == null) ? NoEvent.length() : this
				.get_phoneName().length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return null;
	}

	public void replied() {
		replied = true;
	}

	public boolean isReplied() {
		return replied;
	}
}
