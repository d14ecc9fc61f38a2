/*
 * Stand-in for the QQ SDK's QQToken (closed library, see com.tencent.tauth.Tencent): the signed-in
 * user's token that UserInfo asks QQ's user server with; nothing here reads it.
 */
package com.tencent.connect.auth;

public class QQToken {
}
