/*
 * Builds the localized message shown when a connection attempt fails. It picks a string resource
 * by the kind of result and by what the server's JSON response contains, and fills in the
 * connection's name.
 */
package cn.renridex.screencast;

import android.content.Context;

import org.json.JSONObject;

import unnamed.ConnectResult;

public final class ErrorMessage {
    /**
     * responseJson is dereferenced for every result except CONN_FAIL, so it must be non-null for
     * those results.
     */
    public static String connectionErrorMsg(Context context, Connection connection, ConnectResult connectResult, JSONObject responseJson) {
        if (connectResult == ConnectResult.CONN_FAIL) {
            return String.format(context.getString(R.string.connection_status_fail), connection.name);
        }
        String msg;
        if (connectResult == ConnectResult.AUTH_FAIL) {
            String responseStr = responseJson.toString();
            String authStr;
            // This is a plain auth failure unless the response names authmod=adobe while auth is
            // neither 3 nor 4, or names authmod=llnw while auth is not 1; either mismatch gives
            // the unsupported-auth message.
            if ((!responseStr.contains("authmod=adobe") || connection.auth == 3 || connection.auth == 4) && (!responseStr.contains("authmod=llnw") || connection.auth == 1)) {
                authStr = context.getString(R.string.connection_status_auth_fail);
                msg = String.format(authStr, connection.name);
            } else {
                authStr = context.getString(R.string.unsupported_auth);
                msg = String.format(context.getString(R.string.connection_status), connection.name, authStr);
            }
        } else if (responseJson.length() == 0) {
            msg = String.format(context.getString(R.string.connection_status_unknown_fail), connection.name);
        } else {
            msg = String.format(context.getString(R.string.connection_status_fail_with_info), connection.name, responseJson.toString());
        }

        return msg;
    }
}
