/*
 * Holds one public integer constant, SCAN_OID, equal to 1.
 */
package cn.renridex.screencast.contanst;

/*
 * 请求码常量
 */
public class RequestCode {
    public final static int SCAN_OID = 1;
}
