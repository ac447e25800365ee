/*
 * Hands out TopClassify objects by key and reuses them. getClassify checks a per-provider cache
 * and builds a new one only when isSupported accepts the key, compared case-insensitively.
 * Unsupported keys return null and are never stored, so each request for them repeats the check.
 */
package com.manager.explorer.ui.topclassify;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ClassifyProvider {

	private Map<String, TopClassify> classifyCache = 
			new HashMap<String, TopClassify>();
	private Context context;
	
	public ClassifyProvider(Context context) {
		this.context = context;
	}
	
	public TopClassify getClassify(String classifyKey) {
		TopClassify tc = classifyCache.get(classifyKey);
		if (tc == null && isSupported(classifyKey)) {
			tc = createClassify(classifyKey);
			classifyCache.put(classifyKey, tc);
		}
		return tc;
	}
	
	public TopClassify createClassify(String classifyKey) {
		if ("video://".equalsIgnoreCase(classifyKey)) {
			return new VideoClassify(classifyKey, context);
		} else if ("music://".equalsIgnoreCase(classifyKey)) {
			return new MusicClassify(classifyKey, context);
		} else if ("book://".equalsIgnoreCase(classifyKey)) {
			return new BookClassify(classifyKey, context);
		} else if ("pic://".equalsIgnoreCase(classifyKey) 
				|| "gallery://local/buckets/".equalsIgnoreCase(classifyKey)) {
			// 图片的处理类
			return new PicClassify(classifyKey, context);
		}
		return null;
	}
	
	/**
	 * Must list the same keys createClassify handles, because getClassify only builds keys
	 * accepted here.
	 */
	public static boolean isSupported(String classifyKey) {
		return "book://".equalsIgnoreCase(classifyKey)
				|| "video://".equalsIgnoreCase(classifyKey)
				|| "music://".equalsIgnoreCase(classifyKey)
				|| "pic://".equalsIgnoreCase(classifyKey)
				|| "gallery://local/buckets/".equalsIgnoreCase(classifyKey);
	}

}
