// Stand-in for NoHttp's RequestMethod (not served): the methods this app sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
