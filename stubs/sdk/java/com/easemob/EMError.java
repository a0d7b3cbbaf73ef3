// Stand-in for the EaseMob chat SDK: the error codes this stand-in reports (its own numbers).
package com.easemob;

public final class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int INVALID_PASSWORD_USERNAME = 2;
    public static final int USER_ALREADY_EXISTS = 3;
    public static final int NOT_LOGGED_IN = 4;
    /** The signed-in account was deleted on the server. */
    public static final int USER_REMOVED = 5;
    /** The signed-in account logged in on another device. */
    public static final int CONNECTION_CONFLICT = 6;
}
