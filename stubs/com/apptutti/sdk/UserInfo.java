// Stand-in for the Apptutti publisher SDK's UserInfo: the logged-in user (type only).
package com.apptutti.sdk;

public class UserInfo {
}
