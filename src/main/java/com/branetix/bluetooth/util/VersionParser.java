/*
 * Turns a version response into a Version: when checkResponse yields non-empty text, the "version"
 * string field is parsed with fastjson, otherwise null is returned.
 */
package com.branetix.bluetooth.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本号信息
 */
public class VersionParser extends BaseParser<Version> {

	@Override
	public Version parseJSON(String json) throws JSONException {
		Version version = null;
		if (!TextUtils.isEmpty(checkResponse(json))) {
			JSONObject obj = new JSONObject(json);
			 json = obj.getString("version");
			 version = JSON.parseObject(json, Version.class);
		}
		return version;
	}
}
