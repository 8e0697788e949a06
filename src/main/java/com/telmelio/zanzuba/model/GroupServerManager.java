/*
 * Wraps the server calls for clubs, activities and school lookup, all on one lazily created shared
 * instance. Schools can be reached step by step (provinces, then the cities of a provinceId, then
 * the schools of a cityId), or directly by province and city names or by a name keyword. The paged
 * activity and club lists of a school are parsed into ActivityInfo and Group items. Every other
 * call returns the raw result text, which is empty on failure after an error broadcast.
 */
package com.telmelio.zanzuba.model;

import android.content.Context;

import com.telmelio.tools.Paging;
import com.telmelio.zanzuba.bean.activity.ActivityInfo;
import com.telmelio.zanzuba.bean.group.Group;

/***
 * @Description 类描述：社团、活动、地区、学校相关接口
 */
public class GroupServerManager extends BaseServerManager {

	private static GroupServerManager groupServerManager = null;

	public static GroupServerManager CreateGroupServerManager() {
		if (groupServerManager == null) {
			synchronized (GroupServerManager.class) {
				if (groupServerManager == null) {
					groupServerManager = new GroupServerManager();
				}
			}
		}
		return groupServerManager;
	}

	/***
	 * @Description 功能描述：学校的活动列表（分页，失败返回null）
	 */
	public Paging getMyCollegeActivityList(Context mContext, String collegeId, int pageNo, int pageSize, String keyword) {
		String www = "http://student.service.example:8180/college/activity/queryList";
		// collegeId limits both paged lists to one school. They share the pageNo, pageSize and
		// keyword parameters used across these classes.
		String param = getTokenString()+"&collegeId="+collegeId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&keyword="+keyword;

		return requestPaging(mContext, www, param, ActivityInfo.class);
	}

	/***
	 * @Description 功能描述：学校的社团列表（分页，失败返回null）
	 */
	public Paging getMyCollegeGroupList(Context mContext, String collegeId, int pageNo, int pageSize, String keyword) {
		String www = "http://student.service.example:8180/college/group/queryList";
		String param = getTokenString()+"&collegeId="+collegeId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&keyword="+keyword;

		return requestPaging(mContext, www, param, Group.class);
	}

	/***
	 * @Description 功能描述：创建社团，返回社团ID
	 */
	public String createGroup(Context mContext, String groupName, String collegeId, String collegeName, String headFid) {
		String www = "http://student.service.example:8180/group/add";
		// The school is sent both as an id and as a name. The reply text is the new club's id, or
		// empty when creation failed.
		String param = getTokenString()+"&groupName="+groupName+"&collegeId="+collegeId+"&collegeName="+collegeName+"&headFid="+headFid;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：我管理的社团
	 */
	public String getMyManageGroupList(Context mContext) {
		String www = "http://student.service.example:8180/group/queryManageList";
		// Only the token is sent, so the list depends only on the user the token identifies.
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：按省份、城市名称查询学校
	 */
	public String getCollegeListCityName(Context mContext, String provinceName, String cityName) {
		String www = "http://student.service.example:8180/college/queryListByCityName";
		// Looks schools up by names rather than ids, so no province or city list call is needed
		// first.
		String param = getTokenString()+"&provinceName="+provinceName+"&cityName="+cityName;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：按名称搜索学校
	 */
	public String getCollegeListFilter(Context mContext, String keyword) {
		String www = "http://student.service.example:8180/college/queryListByName";
		String param = getTokenString()+"&keyword="+keyword;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：省份列表
	 */
	public String getProvinceList(Context mContext) {
		String www = "http://student.service.example:8180/area/province/queryList";
		String param = getTokenString();

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：城市列表
	 */
	public String getCityList(Context mContext, String provinceId) {
		String www = "http://student.service.example:8180/area/city/queryList";
		// provinceId and cityId are passed as given. An unknown id does not fail locally; whatever
		// the server replies with comes back as text.
		String param = getTokenString()+"&provinceId="+provinceId;

		return requestServer(mContext, www, param);
	}

	/***
	 * @Description 功能描述：城市的学校列表
	 */
	public String getCollegeList(Context mContext, String cityId) {
		String www = "http://student.service.example:8180/college/queryListByCity";
		String param = getTokenString()+"&cityId="+cityId;

		return requestServer(mContext, www, param);
	}
}
