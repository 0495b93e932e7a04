// Stand-in for Baidu search SDK (v2): a result type of MKSearchListener that the app never asks for.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
