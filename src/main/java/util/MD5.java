/*
 * OK and SUCCESSFUL_RESPONSE share the value 200, so a status equal to either means success.
 */
package util;

/**
 * HTTP status codes that the reports put into their responses.
 */
public class MD5 {
    public static final int OK = 200;
    public static final int SUCCESSFUL_RESPONSE = 200;
    public static final int BAD_REQUEST = 400;
    public static final int METHOD_NOT_ALLOWED = 405;
    public static final int INTERNAL_SERVER_ERROR = 500;
}
