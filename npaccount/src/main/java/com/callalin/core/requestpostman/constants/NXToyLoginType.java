/*
 * Login types with their int values, as stored in NXToySession's type; NPAccount.logout resets
 * that field to LoginTypeDefault's 0.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyLoginType {
    LoginTypeDefault(0),
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeFaceBook(3),
    LoginTypeTwitter(4),
    LoginTypeGameCenter(5),
    LoginTypeGoogle(6),
    LoginTypeNaverChannel(7),
    LoginTypeNaver(8),
    LoginTypeDaumChannel(9),
    LoginTypeVKontakte(10),
    LoginTypeEmail(11),
    LoginTypeNXNet(12);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * True for the value of a real login type; LoginTypeDefault only stands for "no choice".
     */
    public static boolean isValidLoginType(int value) {
        // Scans every value, so 6 gives true, while 0 and any unlisted number such as 13 give
        // false.
        for (NXToyLoginType type : values()) {
            if (type != LoginTypeDefault && type.value == value) {
                return true;
            }
        }
        return false;
    }
}
