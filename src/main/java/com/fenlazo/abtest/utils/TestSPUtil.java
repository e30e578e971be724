/*
 * Persists A/B test state through SpUtil as JSON or delimited strings under fixed keys: a map from
 * param key to tag, the current TestInfo, and a sorted tag list where each tag ends with ';'.
 * saveAppTags2Sp ties these together, using the key-to-tag map written by TestUtil.getTestType to
 * know which tag to drop when a key no longer has one.
 */
package com.fenlazo.abtest.utils;

import android.text.TextUtils;

import com.fenlazo.SpUtil;
import com.fenlazo.abtest.bean.TestInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TestSPUtil {



    /**
     * Merges the given entries into the stored map rather than replacing it, so entries absent
     * from this call survive; on a duplicate key the new value wins, and any parse or write error
     * is only printed.
     */
    public static void setTagsMap2SP(HashMap<String, String> map) {
        try {
            String oldMap = SpUtil.Companion.getIntance().getString("sp_old_tags_map_key");
            Gson gson = new Gson();
            HashMap<String, String> tagsMap;
            if (TextUtils.isEmpty(oldMap)) {
                tagsMap = new HashMap<>();
            } else {
                tagsMap = gson.fromJson(oldMap, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }
            tagsMap.putAll(map);
            SpUtil.Companion.getIntance().putString("sp_old_tags_map_key", gson.toJson(tagsMap));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tag that was mapped to map_key (null if the key was absent) and rewrites the map
     * without it; if the stored map cannot be read or the remove throws, returns an empty string
     * and writes nothing.
     */
    public static String removeTagMap2SP(String map_key) {
        String oldMap = SpUtil.Companion.getIntance().getString("sp_old_tags_map_key");
        Gson gson = new Gson();
        try {
            HashMap<String, String> allTagsMap = gson.fromJson(oldMap, new TypeToken<HashMap<String, String>>() {
            }.getType());
            String tag = allTagsMap.remove(map_key);
            SpUtil.Companion.getIntance().putString("sp_old_tags_map_key", gson.toJson(allTagsMap));
            return tag;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Returns null both when nothing is stored and when the stored JSON fails to parse, so callers
     * cannot tell the two apart.
     */
    public static TestInfo getTestInfo() {
        String currTestInfo = SpUtil.Companion.getIntance().getString("sp_curr_ab_test_key");
        if (TextUtils.isEmpty(currTestInfo)) {
            return null;
        } else {
            try {
                return new Gson().fromJson(currTestInfo, TestInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Keeps the stored tag list in step with the tag TestInfo gives for key: a new tag is inserted
     * in sorted position, and a missing tag causes the one previously mapped to key to be removed
     * from the list.
     */
    public static void saveAppTags2Sp(String key, TestInfo testInfo) {
        String allTags = SpUtil.Companion.getIntance().getString("sp_test_tags_key", "");
        if (testInfo == null) {
            return;
        }
        String tag = testInfo.getTag(key);
        if (!TextUtils.isEmpty(tag)) {
            if (TextUtils.isEmpty(allTags)) {
                // The first tag is written bare, without the trailing ';' that sortAppTags adds.
                SpUtil.Companion.getIntance().putString("sp_test_tags_key", tag);
            } else if (!Arrays.asList(allTags.split(";")).contains(tag)) {
                String targetTags = TestSPUtil.sortAppTags(tag, allTags);
                SpUtil.Companion.getIntance().putString("sp_test_tags_key", targetTags);
            }

        } else {
            if (TextUtils.isEmpty(allTags)) {
                return;
            } else {
                String removeTag = TestSPUtil.removeTagMap2SP(key);
                if (!TextUtils.isEmpty(removeTag)) {
                    // Only the whole tag is removed, together with its separator.
                    List<String> tags = new ArrayList<String>(Arrays.asList(allTags.split(";")));
                    tags.remove(removeTag);
                    // Rejoining puts the trailing ';' back, and an emptied list is stored as an
                    // empty string rather than ";".
                    String replaceTags = tags.isEmpty() ? "" : TextUtils.join(";", tags) + ";";
                    SpUtil.Companion.getIntance().putString("sp_test_tags_key", replaceTags);
                }
            }
        }
    }

    /**
     * Splits on ';', drops empty pieces, strips any ';' inside the new tag, appends it and sorts
     * lexicographically; for example allTags "b;d;" with tag "c" gives "b;c;d;". Any exception
     * returns allTags unchanged.
     */
    private static String sortAppTags(String tag, String allTags) {
        try {
            String[] tagList = allTags.split(";");
            List<String> tags = new ArrayList<String>(tagList.length);
            for (String str : tagList) {
                if (!str.isEmpty()) {
                    tags.add(str);
                }
            }
            tag = tag.replace(";", "");
            tags.add(tag);
            Collections.sort(tags);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                return String.join(";", tags) + ";";
            } else {
                StringBuilder allTagsBuilder = new StringBuilder();
                for (String str : tags) {
                    if (!TextUtils.isEmpty(str)) {
                        allTagsBuilder.append(str);
                        allTagsBuilder.append(";");
                    }
                }
                return allTagsBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return allTags;
    }
}
