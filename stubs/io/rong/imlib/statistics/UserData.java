// Stand-in for the RongCloud IM SDK's statistics user data: the app uses its name field as scratch.
package io.rong.imlib.statistics;

public class UserData {
    public static String name;
}
