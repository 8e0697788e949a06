/*
 * Turns group, area and college JSON arrays into lists of string maps by delegating to
 * ImManager.toMapList, which fills absent keys with "". Only getManagerGroupList rejects bad input
 * by throwing; the others quietly return an empty list.
 */
package com.telmelio.zanzuba.manager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;

/***
 * @Description 类描述：社团、地区、学校数据处理（JSON数组转成列表，错误数据返回空列表）
 */
public class GroupManager {

	/***
	 * @Description 功能描述：我管理的社团，键 groupId、groupName；请求失败（不是JSON数组）时抛出异常，调用方保留原列表
	 */
	public static List<HashMap<String, String>> getManagerGroupList(String json) throws JSONException {
		// Parses only to validate, and the result is discarded. A JSON object such as an error
		// reply throws JSONException here, while the other methods would return an empty list.
		new JSONArray(json);
		return ImManager.toMapList(json, "groupId", "groupName");
	}

	/***
	 * @Description 功能描述：省份列表，键 areaId、areaName
	 */
	public static List<HashMap<String, String>> getProvinceList(String json) {
		// Provinces and cities share the same keys, so both methods parse identically.
		return ImManager.toMapList(json, "areaId", "areaName");
	}

	/***
	 * @Description 功能描述：城市列表，键 areaId、areaName
	 */
	public static List<HashMap<String, String>> getCityList(String json) {
		return ImManager.toMapList(json, "areaId", "areaName");
	}

	/***
	 * @Description 功能描述：学校列表，键 collegeId、collegeName、logo
	 */
	public static List<HashMap<String, String>> getCollegeList(String json) {
		// Keys absent from an entry, for example a missing logo, are filled with "".
		return ImManager.toMapList(json, "collegeId", "collegeName", "logo");
	}
}
