/*
 * Works out locally which variant of each A/B test this device gets. getTestType filters params by
 * app version and device country, keeps one scope per key, then hashes the distinct id into a
 * layer bucket to pick a tag and its group value. The result is stored as JSON under two keys, and
 * a key-to-tag map is merged into storage through TestSPUtil.
 */
package com.fenlazo.abtest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenlazo.AppUtil;
import com.fenlazo.DeviceUtil;
import com.fenlazo.Md5Util;
import com.fenlazo.RegexUtils;
import com.fenlazo.SpUtil;
import com.fenlazo.abtest.bean.TestConfigBean;
import com.fenlazo.abtest.bean.TestGroup;
import com.fenlazo.abtest.bean.TestInfo;
import com.fenlazo.log.LogUtil;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TestUtil {

    /**
     * Zero-pads each numeric dot segment to three digits so versions compare correctly as strings;
     * for example "1.2.10" becomes "001002010". Segments that fail the pattern are skipped, values
     * of 1000 or more are not padded, and a null or empty input gives null.
     */
    public static String getVersionNum(String version_name){
        if (TextUtils.isEmpty(version_name)) {
            return null;
        }
        StringBuilder  builder = new StringBuilder();
        String[] list = version_name.split("\\.");
        for (String  item : list) {
            if (RegexUtils.isMatch("^(-?[1-9]\\d*)|0$",item)) {
                 int number = Integer.parseInt(item);
                if (number < 10){
                    builder.append("00");
                }else  if (number < 100){
                    builder.append("0");
                }
                builder.append( number );
            }
        }



        return builder.toString();
    }

    /**
     * Returns early on a missing config or params; otherwise the computed TestInfo is written to
     * both the latest and the current keys, so getTestInfo reads this result.
     */
    public static void getTestType(Context context ,  String distinctId , TestConfigBean.TestConfig data ) {
        TestInfo testInfo = new TestInfo();
        if (  data == null ||  data.params == null) {
            return;
        }
        ArrayList<TestConfigBean.TestParam>    filterTestParamArray = filterTestParams(context, data.params);
        ArrayList<TestConfigBean.TestParam> targetParams = getMinScopeMap(filterTestParamArray);
        LogUtil.d("abtest---", "目标param = " + targetParams);
        getTag(distinctId,data, targetParams, testInfo);

        String resultStr = new Gson().toJson(testInfo);
        if (TextUtils.isEmpty(resultStr)) {
            return;
        }
        SpUtil.Companion.getIntance().putString("sp_latest_ab_test_key", resultStr);
        SpUtil.Companion.getIntance().putString("sp_curr_ab_test_key", resultStr);
        LogUtil.d("abtest---", "本地计算数据为：" + resultStr);
        // Inverts TestInfo's tag-to-keys lists into key-to-tag entries; for example tag "B" with
        // keys ["color","size"] yields color->B and size->B.
        HashMap<String, String> tags = new HashMap<>();

        if (testInfo.getTags() != null && testInfo.getTags().size() > 0) {
            Iterator<Map.Entry<String, ArrayList<String>>> entries = testInfo.getTags().entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, ArrayList<String>> next = entries.next();
                for (String str : next.getValue()) {
                    tags.put(str, next.getKey());
                }
            }
            TestSPUtil.setTagsMap2SP(tags);
        }
    }

    /**
     * For each chosen param, fills info's data with the group value for the tag in this user's
     * bucket, or with the first group when no tag is found, and then records the param's key under
     * that tag.
     */
    private static void getTag(String distinctId,TestConfigBean.TestConfig data , ArrayList<TestConfigBean.TestParam> testParam , TestInfo info){

        for (TestConfigBean.TestParam item : testParam) {
            int bucket = getBucket(distinctId,item.layer_id);
            String  value = "";
                // An expired param skips the layer lookup, so value stays empty and it falls
                // through to the first group.
                if (item.expired == null) {
                    for (TestConfigBean.TestLayer layer : data.layers) {
                        if (layer.id.equals(item.layer_id)) {
                            // A bucket index past the end of the layer's list also leaves value
                            // empty, which selects the default first group.
                            if (!layer.buckets.isEmpty() &&  layer.buckets.size() > bucket)
                                value = layer.buckets.get(bucket);
                            break;
                        }
                    }
                }
            if (!TextUtils.isEmpty(value)){
                // If no group carries the bucket's tag, no data entry is written for this key,
                // though the key is still recorded under the tag below.
                for (TestGroup group :  item.value  ) {
                    if (group.tag.equals(value)) {
                        info.getData().put(item.key, group.value);
                        break;
                    }
                }
            }else {
                if ( item.value != null && item.value.size() > 0  ) {
                    TestGroup    group = item.value.get(0);
                    info.getData().put(item.key, group.value);
                }
            }
           if (!TextUtils.isEmpty(value)){
                ArrayList<String> keys = info.getTags().get(value);
               if (keys == null) {
                   keys = new ArrayList<>();
               }
                keys.add(item.key);
                info.getTags().put(value, keys);
            }
        }
    }

    /**
     * Hashes layerId followed by distinctId, takes the MD5 hex from the 17th character on as an
     * unsigned number, and reduces it mod 100, so the same user always lands in the same bucket
     * 0..99 for a layer while different layers split users independently.
     */
    private static int getBucket(String distinctId ,String layerId){
        String key = layerId + distinctId;
        String hexStr = Md5Util.md5(key);
        String  md5Sub = hexStr.substring(16);
        BigInteger hexNumber = new BigInteger(md5Sub, 16);
        BigInteger mod = hexNumber.mod(new BigInteger("100"));
        int bucket = mod.intValue();
        return bucket;
    }
    /**
     * Keeps a param only if it has a boundary, its version_num is not above the app's padded
     * version (string compare), and its country list is empty or contains the device's upper-cased
     * country code; a null country list or an unreadable app version excludes it.
     */
    private static ArrayList<TestConfigBean.TestParam> filterTestParams(Context context, ArrayList<TestConfigBean.TestParam> params) {
        String appVersionName  = AppUtil.INSTANCE.getAppVersionName(context);
        String appversion = TestUtil.getVersionNum(appVersionName);
        ArrayList<TestConfigBean.TestParam> filterParams = new ArrayList<>();
        for (TestConfigBean.TestParam testParam : params) {
            if (testParam.boundary == null) {
                continue;
            }
            //参数的版本需要小于或等于本地版本
            if (appversion == null ) {

                continue;
            }else if(testParam.boundary.version_num.compareTo(appversion) > 0){
                continue;
            }

            String country = DeviceUtil.getDeviceCountryCode(context);
            if (testParam.boundary.country == null ) {
                continue;
            } else if (testParam.boundary.country.isEmpty()) {

            } else if (testParam.boundary.country.contains(country.toUpperCase())) {

            } else {
                continue;
            }
            filterParams.add(testParam);


        }
        return filterParams;
    }


    /**
     * For each distinct key keeps the params with the highest version_num and, among those, the
     * smallest country list; ties keep all of them. For example, with [US] and [US,CA] at the same
     * top version, only the [US] param is returned.
     */
    private static ArrayList<TestConfigBean.TestParam> getMinScopeMap(ArrayList<TestConfigBean.TestParam> data) {
        ArrayList<TestConfigBean.TestParam> resultArrays = new ArrayList<>();
        HashSet<String> doneKeys = new HashSet<>();
        for (TestConfigBean.TestParam testParamOri : data) {
            ArrayList<TestConfigBean.TestParam> currentList = new ArrayList<>();
            String   currentKey  = testParamOri.key;
            // Each key is chosen once, however many params it has.
            if (!doneKeys.add(currentKey)) {
                continue;
            }
            // Starting from an empty string lets any non-empty version_num become the maximum.
            String    maxVersion = "";
            for (TestConfigBean.TestParam testParam : data) {
                if (currentKey.equals(testParam.key)) {
                    if ( testParam.boundary.version_num.compareTo(maxVersion)  > 0) {
                        maxVersion = testParam.boundary.version_num;
                    }
                }
            }
            for (TestConfigBean.TestParam testParam : data) {
                if (currentKey.equals(testParam.key) && testParam.boundary.version_num.equals(maxVersion)) {
                    currentList.add(testParam);
                }
            }
            if (currentList.size() <= 1) {
                resultArrays.addAll(currentList);
            } else {
                // The start value sits above the 10000 that getCountrySize reports for an empty
                // list, so params without a country restriction can still be picked when they are
                // the only ones.
                int min = 100000;
                for (TestConfigBean.TestParam testParam : currentList) {
                    if (currentKey.equals(testParam.key) && testParam.boundary.getCountrySize() < min) {
                        min = testParam.boundary.getCountrySize();
                    }
                }
                for (TestConfigBean.TestParam testParam : currentList) {
                    if (testParam.boundary.getCountrySize() == min) {
                        resultArrays.add(testParam);
                    }
                }
            }
        }
        return resultArrays;
    }
}
