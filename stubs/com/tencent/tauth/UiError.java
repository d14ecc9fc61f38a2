/*
 * Stand-in for the QQ SDK's UiError (closed library, see Tencent): the error an IUiListener gets.
 */
package com.tencent.tauth;

public class UiError {
}
