/*
 * Gson-shaped model of an A/B test configuration response: a status block plus a data block
 * holding test params and layers. Each param carries candidate groups and a Boundary of targeting
 * rules, and each layer carries the bucket-to-tag list that TestUtil indexes into.
 */
package com.fenlazo.abtest.bean;

import java.util.ArrayList;

public class TestConfigBean {

    public TestStatus status;

    public TestConfig data;

    public class TestConfig {
            public ArrayList<TestParam> params;
            public ArrayList<TestLayer> layers;
    }

    public class TestParam implements Comparable<TestParam> {

        @Override
        public int compareTo(TestParam testParam) {
            // Compares version_num as plain strings, so ordering is lexicographic and matches
            // numeric order only when both values have the same length.
            return boundary.version_num.compareTo(testParam.boundary.version_num);
        }

        public ArrayList<TestGroup> value;
        public String event;
        public Boundary boundary;
        public String signature;
        public String  version;
        public String version_num;
        public String desc;
        public Long c_time;
        public String key;
        public Long last_time;
        public String exp_id;
        public String layer_id;
        public String expired;

        @Override
        public String toString() {
            return "TestParam{" +
                    "value=" + value +
                    ", event='" + event + '\'' +
                    ", boundary=" + boundary +
                    ", version='" + version + '\'' +
                    ", version_num='" + version_num + '\'' +
                    ", key='" + key + '\'' +
                    '}';
        }
    }

    public class Boundary {

        public ArrayList<Object> campaign_id; //应用投放计划
        public ArrayList<Object> media_source; //投放渠
        public ArrayList<Object> device_category; //设备种类
        public String  version_num;
        public ArrayList<String> country;

        /**
         * A null or empty country list means no country restriction, so it reports 10000, far
         * above any real list size; TestUtil.getMinScopeMap picks the smallest size, so such a
         * param ranks as the widest scope.
         */
        public int getCountrySize(){
            if ( country == null || country.isEmpty() ){
                return 10000;
            }

            return country.size();
        }


    }

    public class TestLayer{

       public String id;

       public ArrayList<String> buckets;
    }


    public class TestStatus {

        public int code;
        public String message;
    }


}
