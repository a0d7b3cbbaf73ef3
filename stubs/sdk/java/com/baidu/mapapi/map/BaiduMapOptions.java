// Stand-in for the Baidu map SDK: map creation options (none are set by the callers).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
