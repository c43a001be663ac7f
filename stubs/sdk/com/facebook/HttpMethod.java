// Stand-in for the Facebook SDK's HTTP method of a Graph request (only the method the app uses).
package com.facebook;

public enum HttpMethod {
    GET
}
