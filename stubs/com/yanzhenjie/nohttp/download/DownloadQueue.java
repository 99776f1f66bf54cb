// Stand-in for NoHttp's DownloadQueue (not served): the app creates one but downloads nothing.
package com.yanzhenjie.nohttp.download;

public class DownloadQueue {
}
