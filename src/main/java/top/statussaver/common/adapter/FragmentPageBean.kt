package top.statussaver.common.adapter

import android.os.Bundle

/**
 *@Desc 生成Fragment的页面类
 * @property routePath String?
 * @property routeData Bundle?
 * @property pageTitle String?
 * @constructor 具体使用参考FragmentPagerAdapter
 */
class FragmentPageBean(var routePath: String?, var routeData: Bundle?, var pageTitle: String?)
