// Stand-in for the Baidu search SDK: a place-detail answer (the callers never ask for one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
