/*
 * Models the A/B test response as free-form data plus tag groups, where each tag name maps to its
 * possible values, with a reverse lookup from a value to its tag name.
 */
package com.fenlazo.abtest.bean

class TestInfo {
    var data: HashMap<String, Any>? = hashMapOf()

    //key值是标签名称，value值是标签的value。例如：标签名AB，其中一组标签值有A和B两种，那tags就是一个key为AB的hashMap，hashMap的value值是[ A , B ], 即标签值的集合
    var tags: HashMap<String, ArrayList<String>>? = hashMapOf()

    constructor()

    constructor(data: HashMap<String, Any>?, tags: HashMap<String, ArrayList<String>>?) {
        this.data = data
        this.tags = tags
    }

    override fun toString(): String {
        return "TestInfo{" +
                "data=" + data +
                ", tags=" + tags +
                '}'
    }

    /**
     * 查找给定标签值所对应的标签名
     * @param key String 标签值
     * @return String
     */
    fun getTag(key: String): String {
        // Stays empty when no group holds the value; if several do, the first hit in HashMap order
        // wins, and tags must be non-null.
        var tag = ""
        for ((tagName, tagValues) in tags!!.entries) {
            if (tagValues.contains(key)) {
                tag = tagName
                break
            }
        }
        return tag
    }
}
