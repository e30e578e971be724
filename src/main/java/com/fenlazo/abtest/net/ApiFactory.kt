/*
 * Lazily builds one Retrofit TestApi against a fixed A/B test host, using the builder inherited
 * from BaseApiFactory, and caches it for later calls.
 */
package com.fenlazo.abtest.net

import com.fenlazo.BaseApiFactory

class ApiFactory : BaseApiFactory() {

    private var _testApi: TestApi? = null

    /**
     * 专门获取AB测试信息的接口
     */
    val testApi: TestApi?
        get() {
            if (_testApi == null) {
                val elasticReportUrl = "https://abtest-api.example/"
                _testApi = mRetrofitBuilder.baseUrl(elasticReportUrl)
                    .build().create(TestApi::class.java)
            }
            return _testApi
        }
}
