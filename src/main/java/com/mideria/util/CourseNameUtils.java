/*
 * Maps a course name to a short subject label by substring, checked in a fixed order. A name
 * matching none comes back unchanged, and a null or empty name becomes an empty string.
 */
package com.mideria.util;

import android.text.TextUtils;

public class CourseNameUtils {
	
	public static String getShortName(String name){
		
		if (TextUtils.isEmpty(name)) {
			name = "";
		} else if (name.contains("数学")) {
			
			name = "数学";
		} else if (name.contains("语文")) {
			name = "语文";
		}else if (name.contains("英语")) {
			name = "英语";
		} else if (name.contains("跆拳道")) {
			name = "跆拳道";
		}else if (name.contains("舞蹈")) {
			name = "舞蹈";
		}
		return name;
	}
}
