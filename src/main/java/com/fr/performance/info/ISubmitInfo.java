/*
 * Records one submit as its duration and creation time, convertible to JSON.
 */
package com.fr.performance.info;

import com.fr.json.JSONString;
import com.fr.json.JSONTransform;

/**
 * 提交信息: 提交耗时
 */
public interface ISubmitInfo extends JSONTransform, JSONString {

    long getSubmitTime();

    void setSubmitTime(long s);

    long getCreateTime();

    void setCreateTime(long s);
}
