// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): how the auth page
// reacts to a login tap while the agreement is unchecked.
package com.rich.oauth.util;

public class AuthConstants {
    public static final String AUTHUNCHECKWAY_TOAST = "toast";
    public static final String AUTHUNCHECKWAY_SHAKE = "shake";
    public static final String AUTHUNCHECKWAY_SECONDAUTHDIALOG = "secondAuthDialog";
}
